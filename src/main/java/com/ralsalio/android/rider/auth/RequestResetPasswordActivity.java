package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsalio.android.common.R;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.PhoneNumberFormattingTextWatcher;
import com.ralsalio.android.common.helper.text.PhoneNumberHelper;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.rider.api.RalsaLioApiClient;

import icepick.State;

import java.util.Locale;

/**
 * First step of the password reset. It collects email and mobile and sends the reset request. It
 * then checks the code returned under request code 1 by MobileVerificationActivity.
 */
public class RequestResetPasswordActivity extends BaseActivity {

  @Bind(R.id.textInputLayout_email) DivvyTextInputLayout mTextInputLayoutEmail;
  @Bind(R.id.editText_email) EditText mEditTextEmail;
  @Bind(R.id.textInputLayout_mobile) DivvyTextInputLayout mTextInputLayoutMobile;
  @Bind(R.id.editText_mobile) EditText mEditTextMobile;

  /**
   * These are set only after both fields pass validation and are kept with the saved state, so a
   * screen recreated while the code is entered still has them. The verify step and
   * ResetPasswordActivity read them.
   */
  @State String email;
  @State String mobile;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_request_password_reset);
    ButterKnife.bind(this);

    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

    mEditTextEmail.addTextChangedListener(new RequestResetPasswordActivity$1(this));
    // Input is formatted with US rules. onResetRequest strips it back to digits, so formatting
    // characters are never sent.
    mEditTextMobile.addTextChangedListener(
        new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
    // Added after the formatter. Any edit, including one made by the formatter, clears the mobile
    // error.
    mEditTextMobile.addTextChangedListener(new RequestResetPasswordActivity$2(this));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.button_requestResetPassword) void onResetRequest() {
    String email = mEditTextEmail.getText().toString().trim();
    String f_mobile = mEditTextMobile.getText().toString().trim();

    boolean validFields = true;
    View viewToFocus = null;

    // A field still showing an error counts as invalid without being checked again. Editing the
    // field clears the error, and the next tap re-checks it.
    if (!mTextInputLayoutEmail.isErrorEnabled()) {
      if (email.isEmpty()) {
        mTextInputLayoutEmail.setError(getString(R.string.error_requiredEmail));
        validFields = false;
      } else if (!ValidationHelper.isValidEmail(email)) {
        mTextInputLayoutEmail.setError(getString(R.string.error_invalidEmail));
        validFields = false;
      }

      if (!validFields) {
        viewToFocus = mTextInputLayoutEmail;
      }
    } else {
      viewToFocus = mTextInputLayoutEmail;
      validFields = false;
    }

    if (!mTextInputLayoutMobile.isErrorEnabled()) {
      if (f_mobile.isEmpty()) {
        mTextInputLayoutMobile.setError(getString(R.string.error_requiredMobile));
        validFields = false;
      } else if (!ValidationHelper.isValidMobile(f_mobile)) {
        mTextInputLayoutMobile.setError(getString(R.string.error_invalidMobile));
        validFields = false;
      }

      // Focus goes to the first invalid field, with email checked before mobile.
      if (!validFields && viewToFocus == null) {
        viewToFocus = mTextInputLayoutMobile;
      }
    } else {
      validFields = false;
      if (viewToFocus == null) {
        viewToFocus = mTextInputLayoutMobile;
      }
    }

    if (validFields) {

      this.email = email;
      // Only the stripNonDigits result is stored. The verify step and the reset screen both use
      // this stored value.
      mobile = PhoneNumberHelper.stripNonDigits((CharSequence) f_mobile);
      showBlockingDialog(R.string.dialog_please_wait);

      RalsaLioApiClient.requestResetPasswordByMobile(email, mobile).continueWithTask(
          new RequestResetPasswordActivity$3(this), Task.UI_THREAD_EXECUTOR);
    } else if (viewToFocus != null) {
      viewToFocus.requestFocus();
    }
  }

  @NonNull public static Intent newIntent(Context context) {
    return new Intent(context, RequestResetPasswordActivity.class);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        // Only request code 1 with RESULT_OK and non-null data goes on to verify. Any other result
        // on that code is dropped.
        if (resultCode == RESULT_OK && data != null) {
          final String code = data.getStringExtra("ExtraCode");

          // The verify step runs after a delay of 100 instead of inline.
          postDelayed(100, new RequestResetPasswordActivity$4(this, code));
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
