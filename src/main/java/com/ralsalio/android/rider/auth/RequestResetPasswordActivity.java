/*
 * Collects an email and a mobile number, validates them, and asks the API to send a reset code. If
 * the request succeeds, MobileVerificationActivity is started for result with request code 1. The
 * code it returns is checked with the server, and on success ResetPasswordActivity opens with the
 * email, the mobile number and the returned token, and this screen finishes. Input errors are
 * shown on the text input layouts and cleared by text watchers on the next edit. All API
 * continuations run on the UI thread, so they can touch dialogs and views directly.
 */
package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.PhoneNumberFormattingTextWatcher;
import com.ralsalio.android.common.helper.text.PhoneNumberHelper;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.VerificationTokenResponse;

import icepick.State;

import java.util.Locale;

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

    mEditTextEmail.addTextChangedListener(new EmailErrorClearer(this));
    // The first watcher formats the number in US style as it is typed, and the second clears the
    // mobile error after any change, including one made by the formatter.
    mEditTextMobile.addTextChangedListener(
        new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
    mEditTextMobile.addTextChangedListener(new MobileErrorClearer(this));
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
    String formattedMobile = mEditTextMobile.getText().toString().trim();

    boolean validFields = true;
    View viewToFocus = null;

    // A field whose error is already showing counts as invalid without being checked again. The
    // error stays until the field is edited, so tapping again with unchanged text keeps failing.
    if (!mTextInputLayoutEmail.isErrorEnabled()) {
      if (email.isEmpty()) {
        mTextInputLayoutEmail.setError(getString(R.string.error_requiredEmail));
        validFields = false;
      } else if (!ValidationHelper.isValidEmail(email)) {
        mTextInputLayoutEmail.setError(getString(R.string.error_invalidEmail));
        validFields = false;
      }

      // Email is checked first, so when both fields fail, focus goes to the email layout.
      if (!validFields) {
        viewToFocus = mTextInputLayoutEmail;
      }
    } else {
      viewToFocus = mTextInputLayoutEmail;
      validFields = false;
    }

    if (!mTextInputLayoutMobile.isErrorEnabled()) {
      if (formattedMobile.isEmpty()) {
        mTextInputLayoutMobile.setError(getString(R.string.error_requiredMobile));
        validFields = false;
      } else if (!ValidationHelper.isValidMobile(formattedMobile)) {
        mTextInputLayoutMobile.setError(getString(R.string.error_invalidMobile));
        validFields = false;
      }

      // Mobile gets focus only if email did not already claim it. For example, a valid email with
      // an empty mobile sets viewToFocus to the mobile layout.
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
      // Only digits are stored and sent, so a typed "(555) 123-4567" becomes "5551234567".
      mobile = PhoneNumberHelper.stripNonDigits(formattedMobile);
      // The dialog blocks input until ResetRequestResult hides it.
      showBlockingDialog(R.string.dialog_please_wait);

      RalsaLioApiClient.requestResetPasswordByMobile(email, mobile).continueWithTask(
          new ResetRequestResult(this), Task.UI_THREAD_EXECUTOR);
    } else if (viewToFocus != null) {
      viewToFocus.requestFocus();
    }
  }

  @NonNull public static Intent newIntent(Context context) {
    return new Intent(context, RequestResetPasswordActivity.class);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one ResetRequestResult uses to start verification. If the user cancels
    // or no data comes back, nothing happens and the form stays as it was.
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK && data != null) {
          final String code = data.getStringExtra("ExtraCode");

          // Runs the server check 100 ms later through BaseActivity.postDelayed instead of inline.
          postDelayed(100, new VerificationCodeCheck(this, code));
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Turning the error off on every edit lets the next tap validate the email again.
   */
  static class EmailErrorClearer extends TextWatcherAdapter {
    final RequestResetPasswordActivity activity;
    EmailErrorClearer(RequestResetPasswordActivity activity) {
      this.activity = activity;
    }
    @Override
    public void afterTextChanged(Editable s) {
      activity.mTextInputLayoutEmail.setErrorEnabled(false);
    }
  }

  /**
   * Does the same for the mobile field, so a corrected number is validated again on the next tap.
   */
  static class MobileErrorClearer extends TextWatcherAdapter {
    final RequestResetPasswordActivity activity;
    MobileErrorClearer(RequestResetPasswordActivity activity) {
      this.activity = activity;
    }
    @Override
    public void afterTextChanged(Editable s) {
      activity.mTextInputLayoutMobile.setErrorEnabled(false);
    }
  }

  /**
   * Hides the wait dialog, then shows the server's error message if the task faulted. Otherwise it
   * starts code entry under request code 1.
   */
  static class ResetRequestResult implements Continuation<DivvyDefaultResponse, Task<Void>> {
    final RequestResetPasswordActivity activity;
    ResetRequestResult(RequestResetPasswordActivity activity) {
      this.activity = activity;
    }
    @Override
    public Task<Void> then(Task<DivvyDefaultResponse> task) {
      activity.hideBlockingDialog();
      if(task.isFaulted()) {
        new MaterialDialog.Builder(activity).content(task.getError().getLocalizedMessage()).positiveText(android.R.string.ok).build().show();
      } else if(task.isCompleted()) {

        activity.startActivityForResult(MobileVerificationActivity.newIntent(activity), 1);
      }
      // Returns a void task that ends the same way as the API task.
      return task.makeVoid();
    }
  }

  /**
   * Reads activity.mobile when it runs, which is the digits-only value stored by onResetRequest or
   * restored from saved state.
   */
  static class VerificationCodeCheck implements Runnable {
    final String code;
    final RequestResetPasswordActivity activity;
    VerificationCodeCheck(RequestResetPasswordActivity activity, String code) {
      this.activity = activity;
      this.code = code;
    }
    @Override
    public void run() {
      activity.showBlockingDialog(R.string.dialog_verifying);

      RalsaLioApiClient.verifyMobileForPasswordReset(activity.mobile, code).continueWithTask(new VerificationCodeResult(this), Task.UI_THREAD_EXECUTOR);
    }
  }

  /**
   * Neither branch acts if the activity is finishing. A failed check shows a fixed incorrect-code
   * message instead of the server text. Success passes the token on and finishes this screen with
   * its transition, so Back does not return to the form.
   */
  static class VerificationCodeResult implements Continuation<VerificationTokenResponse, Task<Void>> {
    final VerificationCodeCheck runnable;
    VerificationCodeResult(VerificationCodeCheck runnable) {
      this.runnable = runnable;
    }
    @Override
    public Task<Void> then(Task<VerificationTokenResponse> task) {
      runnable.activity.hideBlockingDialog();
      if(task.isFaulted() && !runnable.activity.isFinishing()) {
        new MaterialDialog.Builder(runnable.activity).content(R.string.error_incorrectVerificationCode).positiveText(android.R.string.ok).build().show();
      } else if(task.isCompleted() && !runnable.activity.isFinishing()) {
        String token = task.getResult().getToken();
        runnable.activity.startActivity(ResetPasswordActivity.newIntent(runnable.activity, runnable.activity.email, runnable.activity.mobile, token));
        ActivityCompat.finishAfterTransition(runnable.activity);
      }
      return task.makeVoid();
    }
  }
}
