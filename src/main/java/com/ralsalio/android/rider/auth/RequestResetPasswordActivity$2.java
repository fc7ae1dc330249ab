package com.ralsalio.android.rider.auth;

import android.text.Editable;

import com.ralsalio.android.common.helper.text.TextWatcherAdapter;

/**
 * Clears the mobile error on every edit, so the next submit validates the mobile again instead of
 * rejecting it outright.
 */
class RequestResetPasswordActivity$2 extends TextWatcherAdapter {
	final RequestResetPasswordActivity activity;
	RequestResetPasswordActivity$2(RequestResetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		activity.mTextInputLayoutMobile.setErrorEnabled(false);
	}
}
