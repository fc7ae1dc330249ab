/*
 * Credentials step of sign-up. When its arguments carry a social profile, the email is filled in
 * and locked, and the password is hidden and taken from that profile, with validation turned off
 * for both; otherwise a Facebook connect panel is offered. A submit first checks whether the email
 * or mobile is already registered. Only when neither is taken are the values sent to the hosting
 * activity as a Bundle through notifyStepCompleted; otherwise the taken fields are marked with
 * errors. Activity results are forwarded to the same FacebookLoginHelper that started a login.
 */
package com.ralsalio.android.rider.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.auth.AbsSignUpCredentialsFragment;
import com.ralsalio.android.common.auth.CredentialsForm;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckResponse;

public class SignUpCredentialsFragment extends AbsSignUpCredentialsFragment {

    /**
     * Read from the arguments in onCreate; it selects the form setup in onViewCreated and the
     * answer from skipEmailPrefill.
     */
    @Nullable
    private SocialProfile socialProfile;

    @NonNull
    private FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            socialProfile = arguments.getParcelable("SocialProfile");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the credentials form.
        if (socialProfile != null) {
            CredentialsForm credentialsForm = getCredentialsForm();
            credentialsForm.getEditTextEmail().setEnabled(false);
            credentialsForm.setEmail(socialProfile.email);
            credentialsForm.setEmailValidationEnabled(false);
            credentialsForm.setPasswordInputVisible(View.GONE);
            // The password field is hidden and not validated, so its value comes only from the
            // social profile.
            credentialsForm.setPassword(socialProfile.password);
            credentialsForm.setPasswordValidationEnabled(false);
        } else {
            View facebookView = View.inflate(getActivity(), R.layout.layout_facebook_connect, null);
            facebookView.findViewById(R.id.connectBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signUpWithFacebook();
                }
            });
            facebookView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked();
                }
            });
            addSocialConnectView(facebookView);
        }
    }

    @Override
    protected boolean skipEmailPrefill() {
        // True exactly when a social profile is present, which is the case where the email has
        // been set from that profile.
        return socialProfile != null;
    }

    void signUpWithFacebook() {
        // Only onSignInError hides this dialog; the other callbacks leave for another screen.
        showBlockingDialog(R.string.dialog_signing_up);
        facebookLoginHelper.login(this, new SocialSignInCallback() {
            @Override
            public void onSignedIn(Rider rider) {
                Graph.currentRiderManager().saveRider(rider);
                startActivity(DispatcherActivity.newIntent(getActivity()));
            }

            @Override
            public void onProfileLoaded(SocialProfile socialProfile) {
                startActivity(SignUpActivity.createIntentWithProfile(getActivity(), socialProfile));
                // Finishes the hosting activity, so the new sign-up screen with the profile
                // replaces the current one.
                ActivityCompat.finishAfterTransition(getActivity());
            }

            @Override
            public void onSignInError(@Nullable Exception error) {
                hideBlockingDialog();
                if (error != null) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.title_signUpFailed)
                            .content(error.getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                }
            }
        });
    }

    void onCancelClicked() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCredentialsUpdated(String email, String password, String mobile) {
        // These keys must match the ones read in SignUpActivity.onStepCompleted for the
        // credentials step.
        Bundle data = new Bundle();
        data.putString("email", email);
        data.putString("password", password);
        data.putString("mobile", mobile);
        notifyStepCompleted(data);
    }

    @Override
    protected void onCredentialsSubmit(final String email, final String mobile, final String password) {
        showBlockingDialog(R.string.dialog_validating);
        RalsaLioApiClient.checkAccountExists(new AccountExistsCheckRequestBody(email, mobile))
                .continueWith(new Continuation<AccountExistsCheckResponse, Object>() {
                    @Override
                    public Object then(Task<AccountExistsCheckResponse> task) {
                        hideBlockingDialog();
                        // A failed check only shows the error; the step is not completed.
                        if (task.isFaulted()) {
                            new MaterialDialog.Builder(getActivity())
                                    .content(task.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else if (task.isCompleted()) {
                            AccountExistsCheckResponse accountExistsCheckResponse = task.getResult();
                            // Both fields can be marked in one pass, and the step completes only
                            // when neither is taken.
                            if (accountExistsCheckResponse.isEmailTaken() || accountExistsCheckResponse.isMobileTaken()) {
                                if (accountExistsCheckResponse.isEmailTaken()) {
                                    getCredentialsForm().setEmailError(getString(R.string.error_emailTaken));
                                }
                                if (accountExistsCheckResponse.isMobileTaken()) {
                                    getCredentialsForm().setMobileError(getString(R.string.error_mobileTaken));
                                }
                            } else {
                                onCredentialsUpdated(email, password, mobile);
                            }
                        }
                        return task.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
