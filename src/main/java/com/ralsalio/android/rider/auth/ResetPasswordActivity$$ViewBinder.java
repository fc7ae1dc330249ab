/*
 * Connects the new-password screen's views to its activity using Butter Knife. bind finds each
 * required view by id, casts it into the matching field on the target, and attaches a debounced
 * click listener to the reset button that calls onResetPassword. unbind nulls the same four
 * fields, so they are valid only between bind and unbind.
 */
package com.ralsalio.android.rider.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralsalio.android.common.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target,  final Object source) {
    View view;
    // If the id is missing from the layout, the lookup fails and the quoted text names the field.
    view = finder.findRequiredView(source, R.id.textInputLayout_newPassword, "field 'mTextInputNewPassword'");
    target.mTextInputNewPassword = finder.castView(view, R.id.textInputLayout_newPassword, "field 'mTextInputNewPassword'");
    view = finder.findRequiredView(source, R.id.editText_newPassword, "field 'mEditTextNewPassword'");
    target.mEditTextNewPassword = finder.castView(view, R.id.editText_newPassword, "field 'mEditTextNewPassword'");
    view = finder.findRequiredView(source, R.id.textInputLayout_verifyPassword, "field 'mTextInputVerifyPassword'");
    target.mTextInputVerifyPassword = finder.castView(view, R.id.textInputLayout_verifyPassword, "field 'mTextInputVerifyPassword'");
    view = finder.findRequiredView(source, R.id.editText_verifyPassword, "field 'mEditTextVerifyPassword'");
    target.mEditTextVerifyPassword = finder.castView(view, R.id.editText_verifyPassword, "field 'mEditTextVerifyPassword'");
    view = finder.findRequiredView(source, R.id.button_resetPassword, "method 'onResetPassword'");
    // Debouncing collapses quick repeated taps into one onResetPassword call, so a double tap does
    // not submit twice.
    view.setOnClickListener(new ResetPasswordClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    // The reset button keeps its listener after unbind; only the view fields are released.
    target.mTextInputNewPassword = null;
    target.mEditTextNewPassword = null;
    target.mTextInputVerifyPassword = null;
    target.mEditTextVerifyPassword = null;
  }

  static class ResetPasswordClickListener extends DebouncingOnClickListener {
    final ResetPasswordActivity$$ViewBinder binder;
    final ResetPasswordActivity target;
    ResetPasswordClickListener(ResetPasswordActivity$$ViewBinder binder, ResetPasswordActivity target) {
      this.binder = binder;
      this.target = target;
    }
    @Override
    public void doClick(View view) {
      // Calls the activity's package-private handler for each accepted click.
      target.onResetPassword();
    }
  }
}
