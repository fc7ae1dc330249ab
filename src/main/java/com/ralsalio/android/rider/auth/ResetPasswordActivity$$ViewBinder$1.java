package com.ralsalio.android.rider.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends reset-button clicks to onResetPassword. The debouncing base drops a repeated tap that
 * arrives before the first one is handled.
 */
class ResetPasswordActivity$$ViewBinder$1 extends DebouncingOnClickListener {
	final ResetPasswordActivity$$ViewBinder binder;
	final ResetPasswordActivity target;
	ResetPasswordActivity$$ViewBinder$1(ResetPasswordActivity$$ViewBinder binder, ResetPasswordActivity target) {
		this.binder = binder;
		this.target = target;
	}
	@Override
	public void doClick(View view) {
		target.onResetPassword();
	}
}
