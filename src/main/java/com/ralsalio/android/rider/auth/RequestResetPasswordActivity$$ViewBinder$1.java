package com.ralsalio.android.rider.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Sends reset-button clicks to onResetRequest. The debouncing base drops a repeated tap that
 * arrives before the first one is handled.
 */
class RequestResetPasswordActivity$$ViewBinder$1 extends DebouncingOnClickListener {
	final RequestResetPasswordActivity$$ViewBinder binder;
	final RequestResetPasswordActivity target;
	RequestResetPasswordActivity$$ViewBinder$1(RequestResetPasswordActivity$$ViewBinder binder, RequestResetPasswordActivity target) {
		this.binder = binder;
		this.target = target;
	}
	@Override
	public void doClick(View view) {
		target.onResetRequest();
	}
}
