/*
 * Sets a new password using the email, mobile number and verification token passed in through
 * newIntent's extras. The entered password must match its confirmation and pass
 * ValidationHelper.isValidPassword before resetPassword is called with the body, the mobile number
 * and the token. On success it shows the server's message as a toast and finishes; on failure it
 * shows the error in a dialog.
 */
package com.ralsalio.android.rider.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.app.BaseActivity;
import com.ralsalio.android.common.helper.text.TextWatcherAdapter;
import com.ralsalio.android.common.helper.text.ValidationHelper;
import com.ralsalio.android.common.widget.DivvyTextInputLayout;
import com.ralsalio.android.common.widget.IconifiedEditText;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.PasswordResetBody;

public class ResetPasswordActivity extends BaseActivity {

  @Bind(R.id.textInputLayout_newPassword) DivvyTextInputLayout mTextInputNewPassword;
  @Bind(R.id.editText_newPassword) IconifiedEditText mEditTextNewPassword;
  @Bind(R.id.textInputLayout_verifyPassword) DivvyTextInputLayout mTextInputVerifyPassword;
  @Bind(R.id.editText_verifyPassword) IconifiedEditText mEditTextVerifyPassword;

  String email;
  String mobile;
  String token;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);
    ButterKnife.bind(this);

    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

    // The extra keys must match those written by newIntent; without them these fields stay null.
    Intent intent = getIntent();
    email = intent.getStringExtra("ExtraEmail");
    mobile = intent.getStringExtra("ExtraMobile");
    token = intent.getStringExtra("ExtraToken");

    mEditTextNewPassword.addTextChangedListener(new PasswordErrorClearer(this));
    mEditTextVerifyPassword.addTextChangedListener(new PasswordErrorClearer(this));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        ActivityCompat.finishAfterTransition(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.button_resetPassword) void onResetPassword() {
    // The text is not trimmed, so leading and trailing spaces count as part of the password.
    String password = mEditTextNewPassword.getText().toString();
    String verifyPassword = mEditTextVerifyPassword.getText().toString();

    // Matching is checked first. For example, "abc1" against "abd1" shows only the mismatch error
    // on the verify field, and the validity check is skipped.
    if (!TextUtils.equals(password, verifyPassword)) {
      mTextInputVerifyPassword.setError(getString(R.string.error_requiredVerifyPasswordMatch));
      mEditTextVerifyPassword.requestFocus();
    } else if (!ValidationHelper.isValidPassword(password)) {
      mTextInputNewPassword.setError(getString(R.string.error_invalidPassword));
      mEditTextNewPassword.requestFocus();
    } else {

      // The dialog stays up until ResetPasswordResult hides it.
      showBlockingDialog(R.string.dialog_updating);

      PasswordResetBody body = new PasswordResetBody(password);
      RalsaLioApiClient.resetPassword(body, mobile, token).continueWithTask(
          new ResetPasswordResult(this), Task.UI_THREAD_EXECUTOR);
    }
  }

  /**
   * Packs the values from the verify step under the keys onCreate reads back.
   */
  public static Intent newIntent(Context context, String email, String mobile, String token) {
    Intent i = new Intent(context, ResetPasswordActivity.class);
    i.putExtra("ExtraEmail", email);
    i.putExtra("ExtraMobile", mobile);
    i.putExtra("ExtraToken", token);
    return i;
  }

  /**
   * Clears both password errors on any edit to the new password or to the verify field, each of
   * which has its own watcher. A mismatch can be resolved by editing either field.
   */
  static class PasswordErrorClearer extends TextWatcherAdapter {
    final ResetPasswordActivity activity;
    PasswordErrorClearer(ResetPasswordActivity activity) {
      this.activity = activity;
    }
    @Override
    public void afterTextChanged(Editable s) {
      activity.mTextInputNewPassword.setErrorEnabled(false);
      activity.mTextInputVerifyPassword.setErrorEnabled(false);
    }
  }

  /**
   * Hides the updating dialog, then shows either the error dialog or a short toast with the server
   * message before finishing with the transition.
   */
  static class ResetPasswordResult implements Continuation<DivvyDefaultResponse, Task<Void>> {
    final ResetPasswordActivity activity;
    ResetPasswordResult(ResetPasswordActivity activity) {
      this.activity = activity;
    }
    @Override
    public Task<Void> then(Task<DivvyDefaultResponse> task) {
      activity.hideBlockingDialog();

      if(task.isFaulted()) {
        new MaterialDialog.Builder(activity).content(task.getError().getLocalizedMessage()).positiveText(android.R.string.ok).build().show();
      } else if(task.isCompleted()) {

        Toast.makeText(activity, task.getResult().getMessage(), Toast.LENGTH_SHORT).show();
        ActivityCompat.finishAfterTransition(activity);
      }
      return task.makeVoid();
    }
  }
}
