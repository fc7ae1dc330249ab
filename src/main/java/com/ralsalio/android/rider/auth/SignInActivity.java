/*
 * Signs a rider in with email and password or through Facebook, and on success stores the rider
 * and opens the dispatcher screen. Email sign-in chains login, token save and profile fetch, then
 * ends in one step on the UI thread that handles both success and failure. Facebook sign-in
 * reports through callbacks: a signed-in rider goes straight to the dispatcher, and a loaded
 * social profile is handed on to sign-up instead. Activity results are forwarded to the same
 * helper instance that started the Facebook login.
 */
package com.ralsalio.android.rider.auth;

import android.content.Context;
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
import com.ralsalio.android.common.api.DivvyUnauthorizedException;
import com.ralsalio.android.common.auth.AbsSignInActivity;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginResponse;
import com.facebook.FacebookSdk;

/**
 * A signIn screen that offers signIn via email/password.
 */
public class SignInActivity extends AbsSignInActivity {

    /**
     * A single instance is created per activity and used by both signInWithFacebook and
     * onActivityResult, so results reach the helper that began the login.
     */
    @NonNull
    private FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper();

    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the Facebook panel is built and before any Facebook login can be
        // started from it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Set up the signIn form.
        View facebookView = View.inflate(this, R.layout.layout_facebook_connect, null);
        // The connect button starts Facebook sign-in; the cancel button calls bindViews.
        facebookView.findViewById(R.id.connectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithFacebook();
            }
        });
        facebookView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindViews();
            }
        });
        // The panel was inflated with no parent, so the base class decides where it is placed.
        addSocialConnectView(facebookView);
    }

    @Override
    protected void onForgotPassword() {
        startActivity(RequestResetPasswordActivity.newIntent(SignInActivity.this));
    }

    void bindViews() {
    }

    /**
     * The token is stored before getProfile is called, so it is already in place when the profile
     * request goes out. The blocking dialog is hidden in the last step whatever the outcome.
     */
    @Override
    protected void signIn(String email, String password) {
        // Because onSuccessTask skips its body when the previous task failed, a failed login
        // passes its error straight into the final step, so that step always runs and always hides
        // this dialog.
        showBlockingDialog(R.string.dialog_signing_in);
        RalsaLioApiClient.login(new LoginRequestBody(email, password))
                .onSuccessTask(new Continuation<LoginResponse, Task<Rider>>() {
                    @Override
                    public Task<Rider> then(Task<LoginResponse> loginResponseTask) {
                        // Save the token.
                        Graph.currentRiderManager().saveToken(loginResponseTask.getResult().getToken());
                        // Fetch the profile via the API.
                        return RalsaLioApiClient.getProfile();
                    }
                })
                .continueWithTask(new Continuation<Rider, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Rider> riderTask) {
                        hideBlockingDialog();
                        // The fault may come from login or from getProfile; an unauthorized error
                        // is shown as invalid credentials, and any other error shows its own
                        // localized message.
                        if (riderTask.isFaulted()) {
                            Exception error = riderTask.getError();
                            new MaterialDialog.Builder(SignInActivity.this)
                                    .title(R.string.title_signInFailed)
                                    .content(error instanceof DivvyUnauthorizedException ?
                                            getString(R.string.error_invalidCredentials) :
                                            error.getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .build()
                                    .show();
                        } else if (riderTask.isCompleted()) {
                            // The rider is stored before the dispatcher starts, so the next screen
                            // can read it.
                            Graph.currentRiderManager().saveRider(riderTask.getResult());
                            startActivity(DispatcherActivity.newIntent(SignInActivity.this));
                        }
                        // makeVoid keeps the faulted or completed state of the profile task while
                        // dropping its result.
                        return riderTask.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    void signInWithFacebook() {
        // Only onSignInError hides this dialog; the other two callbacks leave for another screen
        // with it still shown.
        showBlockingDialog(R.string.dialog_signing_in);
        facebookLoginHelper.login(this, new SocialSignInCallback() {
            @Override
            public void onSignedIn(Rider rider) {
                Graph.currentRiderManager().saveRider(rider);
                startActivity(DispatcherActivity.newIntent(SignInActivity.this));
            }

            @Override
            public void onProfileLoaded(SocialProfile socialProfile) {
                // When the helper reports a social profile rather than a rider, sign-up opens with
                // that profile attached and this screen finishes after its transition.
                startActivity(SignUpActivity.createIntentWithProfile(SignInActivity.this, socialProfile));
                ActivityCompat.finishAfterTransition(SignInActivity.this);
            }

            @Override
            public void onSignInError(@Nullable Exception error) {
                hideBlockingDialog();
                // A null error only hides the dialog, with no message shown.
                if (error != null) {
                    new MaterialDialog.Builder(SignInActivity.this)
                            .title(R.string.title_signInFailed)
                            .content(error.getLocalizedMessage())
                            .positiveText(android.R.string.ok)
                            .build()
                            .show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the base class so Facebook can process the result of the login screen it
        // launched.
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
    }
}
