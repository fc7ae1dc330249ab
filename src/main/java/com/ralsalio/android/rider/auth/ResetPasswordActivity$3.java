package com.ralsalio.android.rider.auth;

import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.api.DivvyDefaultResponse;

/**
 * Runs after the reset request. It always hides the updating dialog, then either shows a localized
 * message or toasts the response message and closes.
 */
class ResetPasswordActivity$3 implements Continuation<DivvyDefaultResponse, Task<Void>> {
	final ResetPasswordActivity activity;
	ResetPasswordActivity$3(ResetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override
	public Task<Void> then(Task<DivvyDefaultResponse> task) {
		activity.hideBlockingDialog();

		if(task.isFaulted()) {
			new MaterialDialog.Builder(activity).content(task.getError().getLocalizedMessage()).positiveText(android.R.string.ok).build().show();
		} else if(task.isCompleted()) {

			// The toast uses the activity context, so it is created before the activity finishes.
			Toast.makeText(activity, task.getResult().getMessage(), Toast.LENGTH_SHORT).show();
			ActivityCompat.finishAfterTransition(activity);
		}
		return task.makeVoid();
	}
}
