package com.ralsalio.android.rider.auth;

import android.text.Editable;

import com.ralsalio.android.common.helper.text.TextWatcherAdapter;

/**
 * Clears the email error on every edit, so the next submit validates the email again instead of
 * rejecting it outright.
 */
class RequestResetPasswordActivity$1 extends TextWatcherAdapter {
	final RequestResetPasswordActivity activity;
	RequestResetPasswordActivity$1(RequestResetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		activity.mTextInputLayoutEmail.setErrorEnabled(false);
	}
}
