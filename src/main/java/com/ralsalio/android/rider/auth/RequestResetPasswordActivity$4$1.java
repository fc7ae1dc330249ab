package com.ralsalio.android.rider.auth;

import android.support.v4.app.ActivityCompat;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.api.ralsalio.riders.VerificationTokenResponse;

/**
 * Handles the code check. It always hides the dialog, then either reports an incorrect code or
 * opens ResetPasswordActivity with the received token.
 */
class RequestResetPasswordActivity$4$1 implements Continuation<VerificationTokenResponse, Task<Void>> {
	final RequestResetPasswordActivity$4 runnable;
	RequestResetPasswordActivity$4$1(RequestResetPasswordActivity$4 runnable) {
		this.runnable = runnable;
	}
	@Override
	public Task<Void> then(Task<VerificationTokenResponse> task) {
		runnable.activity.hideBlockingDialog();
		// Neither branch acts on a finishing activity, so no dialog or new screen appears over one
		// that is closing.
		if(task.isFaulted() && !runnable.activity.isFinishing()) {
			new MaterialDialog.Builder(runnable.activity).content(R.string.error_incorrectVerificationCode).positiveText(android.R.string.ok).build().show();
		} else if(task.isCompleted() && !runnable.activity.isFinishing()) {
			String token = task.getResult().getToken();
			runnable.activity.startActivity(ResetPasswordActivity.newIntent(runnable.activity, runnable.activity.email, runnable.activity.mobile, token));
			// Finishing after the start keeps back navigation from returning to the request form.
			ActivityCompat.finishAfterTransition(runnable.activity);
		}
		return task.makeVoid();
	}
}
