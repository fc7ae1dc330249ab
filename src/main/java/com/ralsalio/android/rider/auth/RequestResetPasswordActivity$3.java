package com.ralsalio.android.rider.auth;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * Runs after the reset request. It always hides the wait dialog first, then either shows a
 * localized message or opens mobile verification.
 */
class RequestResetPasswordActivity$3 implements Continuation<DivvyDefaultResponse, Task<Void>> {
	final RequestResetPasswordActivity activity;
	RequestResetPasswordActivity$3(RequestResetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override
	public Task<Void> then(Task<DivvyDefaultResponse> task) {
		activity.hideBlockingDialog();
		if(task.isFaulted()) {
			new MaterialDialog.Builder(activity).content(task.getError().getLocalizedMessage()).positiveText(android.R.string.ok).build().show();
		} else if(task.isCompleted()) {

			// Request code 1 must match the case in onActivityResult that reads the returned code.
			activity.startActivityForResult(MobileVerificationActivity.newIntent(activity), 1);
		}
		return task.makeVoid();
	}
}
