package com.ralsalio.android.rider.auth;

import android.text.Editable;

import com.ralsalio.android.common.helper.text.TextWatcherAdapter;

/**
 * Clears both password errors on any edit to the verify field. A mismatch can be resolved by
 * editing either field.
 */
class ResetPasswordActivity$2 extends TextWatcherAdapter {
	final ResetPasswordActivity activity;
	ResetPasswordActivity$2(ResetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		activity.mTextInputNewPassword.setErrorEnabled(false);
		activity.mTextInputVerifyPassword.setErrorEnabled(false);
	}
}
