/*
 * Connects the reset-request screen's views to its activity using Butter Knife. bind looks up each
 * required view by id in the source, casts it into the matching field on the target, and puts a
 * click listener on the request button that calls onResetRequest. unbind nulls the four view
 * fields again, so the fields can be used only between the two calls.
 */
package com.ralsalio.android.rider.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class RequestResetPasswordActivity$$ViewBinder<T extends RequestResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target,  final Object source) {
    View view;
    // Each lookup is required: if the id is absent from the layout, the quoted text names the
    // field in the failure.
    view = finder.findRequiredView(source, R.id.textInputLayout_email, "field 'mTextInputLayoutEmail'");
    target.mTextInputLayoutEmail = finder.castView(view, R.id.textInputLayout_email, "field 'mTextInputLayoutEmail'");
    view = finder.findRequiredView(source, R.id.editText_email, "field 'mEditTextEmail'");
    target.mEditTextEmail = finder.castView(view, R.id.editText_email, "field 'mEditTextEmail'");
    view = finder.findRequiredView(source, R.id.textInputLayout_mobile, "field 'mTextInputLayoutMobile'");
    target.mTextInputLayoutMobile = finder.castView(view, R.id.textInputLayout_mobile, "field 'mTextInputLayoutMobile'");
    view = finder.findRequiredView(source, R.id.editText_mobile, "field 'mEditTextMobile'");
    target.mEditTextMobile = finder.castView(view, R.id.editText_mobile, "field 'mEditTextMobile'");
    view = finder.findRequiredView(source, R.id.button_requestResetPassword, "method 'onResetRequest'");
    // The debouncing listener drops taps that arrive before the previous tap has been handled, so
    // quick double taps give one reset request.
    view.setOnClickListener(new ResetRequestClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays on the button and keeps its own
    // reference to the target.
    target.mTextInputLayoutEmail = null;
    target.mEditTextEmail = null;
    target.mTextInputLayoutMobile = null;
    target.mEditTextMobile = null;
  }

  static class ResetRequestClickListener extends DebouncingOnClickListener {
    final RequestResetPasswordActivity$$ViewBinder binder;
    final RequestResetPasswordActivity target;
    ResetRequestClickListener(RequestResetPasswordActivity$$ViewBinder binder, RequestResetPasswordActivity target) {
      this.binder = binder;
      this.target = target;
    }
    @Override
    public void doClick(View view) {
      // Forwards every accepted click to the activity's package-private handler.
      target.onResetRequest();
    }
  }
}
