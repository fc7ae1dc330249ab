package com.ralsalio.android.rider.auth;

import bolts.Task;

import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

/**
 * Checks the code from MobileVerificationActivity against the digits-only mobile stored by
 * onResetRequest. It is posted from onActivityResult with a delay of 100.
 */
class RequestResetPasswordActivity$4 implements Runnable {
	final String code;
	final RequestResetPasswordActivity activity;
	RequestResetPasswordActivity$4(RequestResetPasswordActivity activity, String code) {
		this.activity = activity;
		this.code = code;
	}
	@Override
	public void run() {
		activity.showBlockingDialog(R.string.dialog_verifying);

		RalsaLioApiClient.verifyMobileForPasswordReset(activity.mobile, code).continueWithTask(new RequestResetPasswordActivity$4$1(this), Task.UI_THREAD_EXECUTOR);
	}
}
