/*
 * Runs a two-step sign-up, first credentials and then personal information, copying each step's
 * Bundle into the rider field as the step completes. After the credentials step the mobile number
 * must be verified: a code is requested, MobileVerificationActivity opens with request code 2, and
 * the returned code is exchanged for a registration token that is cached by mobile number before
 * the next step. Completing the personal information step calls submitRegistration, which uploads
 * the picture, registers with the cached token, logs in, stores the token and profile, and opens
 * the payment screen with request code 1. Any result from that screen leads to the dispatcher.
 */
package com.ralsalio.android.rider.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cloudinary.Cloudinary;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyDefaultResponse;
import com.ralsalio.android.common.auth.AbsSignUpActivity;
import com.ralsalio.android.common.model.FullName;
import com.ralsalio.android.common.model.Referral;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.VerificationTokenResponse;
import com.ralsalio.android.rider.payment.AddPaymentActivity;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A sign-up screen that collects credentials and personal information in steps.
 */
public class SignUpActivity extends AbsSignUpActivity {

    /**
     * The order in getStepClasses sets the step order, and getStepTitle and onStepCompleted tell
     * the steps apart by comparing against these two classes.
     */
    private static final Class credentialsFragmentClass = SignUpCredentialsFragment.class;
    private static final Class personalInfoFragmentClass = SignUpPersonalInfoFragment.class;

    /**
     * Set from the "SocialProfile" extra in onCreate; stays null when the activity is started
     * through createIntent.
     */
    @Nullable
    SocialProfile socialProfile;
    /**
     * Filled in step by step; created in onCreate when still null.
     */
    Rider rider;

    /**
     * Maps a mobile number to its registration token. A number that is already here skips
     * verification, for example when the user returns to the first step and resubmits the same
     * number, while a changed number has no entry and must be verified again.
     */
    HashMap<String,String> verificationTokens = new HashMap<>();

    @NonNull
    public static Intent createIntent(Context context) {
        return new Intent(context, SignUpActivity.class);
    }

    public static Intent createIntentWithProfile(Context context, SocialProfile profile) {
        Intent intent = createIntent(context);
        // The key must match the one read back in onCreate.
        intent.putExtra("SocialProfile", profile);
        return  intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Extras are null when started without any, so socialProfile is left null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            socialProfile = extras.getParcelable("SocialProfile");
        }

        if (rider == null) {
            rider = new Rider();
        }
    }

    @Override
    public Class[] getStepClasses() {
        return new Class[] {
                credentialsFragmentClass,
                personalInfoFragmentClass
        };
    }

    @Override
    public String getStepTitle(@NonNull Class stepClass) {
        if (credentialsFragmentClass.equals(stepClass)) {
            return getString(R.string.title_singUp);
        } else if (personalInfoFragmentClass.equals(stepClass)) {
            return getString(R.string.title_personalInformation);
        } else {
            // Only the two classes above are valid steps; any other class throws.
            throw new RuntimeException();
        }
    }

    @Override
    public void onStepCompleted(@NonNull Class stepClass, Bundle data) {
        if (credentialsFragmentClass.equals(stepClass)) {
            rider.setEmail(data.getString("email"));
            rider.setPassword(data.getString("password"));
            rider.setMobile(data.getString("mobile"));
            // The Facebook id is copied only when the profile carries a non-empty one.
            if (socialProfile != null && !TextUtils.isEmpty(socialProfile.facebookId)) {
                rider.setFacebookId(socialProfile.facebookId);
            }

            // With no token cached for this number, verification is requested and the step does
            // not advance here; nextStep is called later from onActivityResult once the code has
            // been exchanged.
            if (verificationTokens.get(rider.getMobile()) == null) {
                showBlockingDialog(R.string.dialog_please_wait);
                RalsaLioApiClient.requestMobileVerification(rider.getMobile())
                        .continueWithTask(new Continuation<DivvyDefaultResponse, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<DivvyDefaultResponse> divvyDefaultResponseTask) {
                                hideBlockingDialog();
                                if (divvyDefaultResponseTask.isFaulted()) {
                                    new MaterialDialog.Builder(SignUpActivity.this)
                                            .content(divvyDefaultResponseTask.getError().getLocalizedMessage())
                                            .positiveText(android.R.string.ok)
                                            .build()
                                            .show();
                                } else if (divvyDefaultResponseTask.isCompleted()) {
                                    // Request code 2 is matched by the second case in
                                    // onActivityResult.
                                    startActivityForResult(MobileVerificationActivity.newIntent(SignUpActivity.this), 2);
                                }
                                return divvyDefaultResponseTask.makeVoid();
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            } else {
                // The number was verified earlier, so the step advances at once.
                nextStep();
            }
        } else if (personalInfoFragmentClass.equals(stepClass)) {
            rider.setFullName(new FullName(data.getString("firstName"), data.getString("lastName")));
            rider.setProfilePic(data.getString("profilePic"));
            rider.setPostalCode(data.getString("postalCode"));

            // A referral is attached only when a non-empty code was entered.
            String referralCode = data.getString("referral");
            if (!TextUtils.isEmpty(referralCode)) {
                Referral referral = new Referral();
                referral.setCode(referralCode);
                rider.setReferral(referral);
            }

            submitRegistration();
        }
    }

    private void submitRegistration() {
        // Keeps the picture source as the user picked it, because the first step below overwrites
        // it with the uploaded URL; on failure it is put back so a retry starts from the same
        // source.
        final Capture<String> profilePicCapture = new Capture<>(rider.getProfilePic());
        showBlockingDialog(R.string.dialog_signing_up);
        // Each onSuccessTask step runs only if the one before succeeded; any failure skips ahead
        // to the final continueWithTask, which hides the dialog.
        uploadProfilePicture(profilePicCapture.get())
                .onSuccessTask(new Continuation<String, Task<Object>>() {
                    @Override
                    public Task<Object> then(Task<String> stringTask) {
                        rider.setProfilePic(stringTask.getResult());
                        String verificationToken = verificationTokens.get(rider.getMobile());
                        // The token is looked up by the rider's current mobile number, which is
                        // the key that onActivityResult used to store it.
                        return RalsaLioApiClient.register(rider, verificationToken);
                    }
                })
                .onSuccessTask(new Continuation<Object, Task<LoginResponse>>() {
                    @Override
                    public Task<LoginResponse> then(Task<Object> registrationTask) {
                        // Logs in with the email and password just registered; the registration
                        // response itself is not used.
                        return RalsaLioApiClient.login(new LoginRequestBody(rider.getEmail(), rider.getPassword()));
                    }
                })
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
                        if (riderTask.isFaulted()) {
                            // Restores the original picture source from the capture, since the
                            // upload step may already have replaced it.
                            rider.setProfilePic(profilePicCapture.get());
                            new MaterialDialog.Builder(SignUpActivity.this)
                                    .title(R.string.title_signUpFailed)
                                    .content(riderTask.getError().getLocalizedMessage())
                                    .positiveText(android.R.string.ok)
                                    .show();
                        } else if (riderTask.isCompleted()) {
                            Graph.currentRiderManager().saveRider(riderTask.getResult());
                            // Request code 1 is matched by the first case in onActivityResult.
                            startActivityForResult(AddPaymentActivity.newIntent(SignUpActivity.this, true), 1);
                        }
                        return riderTask.makeVoid();
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uploads on a background thread because the upload does network I/O. A null or empty source
     * is returned unchanged, so a rider with no picture is registered without one. A string that
     * matches WEB_URL is given to Cloudinary as is; anything else is parsed as a content URI and
     * opened as a stream. The random UUID in public_id gives each upload its own name, and the
     * returned value is the result map's "secure_url". An IOException fails the task, which fails
     * registration.
     */
    private Task<String> uploadProfilePicture(final String picSource) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws IOException {
                String urlString;
                if (TextUtils.isEmpty(picSource)) {
                    urlString = picSource;
                } else {
                    Map<String, String> options = new HashMap<>();
                    options.put("public_id", "rider/profile/" + UUID.randomUUID().toString() + ".jpeg");
                    Object uploadSource;
                    if (Patterns.WEB_URL.matcher(picSource).matches()) {
                        uploadSource = picSource;
                    } else {
                        uploadSource = getContentResolver().openInputStream(Uri.parse(picSource));
                    }
                    Cloudinary cloudinary = new Cloudinary(Graph.currentEnvironmentManager().getCloudinaryConfig());
                    Map<String, Object> resultMap = cloudinary.uploader().upload(uploadSource, options);
                    urlString = (String) resultMap.get("secure_url");
                }
                return urlString;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                // Any result from the payment screen, whatever its result code, continues to the
                // dispatcher.
                startActivity(DispatcherActivity.newIntent(this));
                break;
            }
            case 2: {
                // This is an activity result for 'MobileVerificationActivity'
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String verificationCode = data.getStringExtra("ExtraCode");
                    postDelayed(100, new Runnable() {
                        @Override
                        public void run() {
                            showBlockingDialog(R.string.dialog_verifying);
                            RalsaLioApiClient.getRegistrationToken(rider.getMobile(), verificationCode)
                                    .continueWithTask(new Continuation<VerificationTokenResponse, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<VerificationTokenResponse> verificationTokenResponseTask) {
                                            hideBlockingDialog();
                                            if (verificationTokenResponseTask.isFaulted()) {
                                                // The dialog is skipped once the activity has begun
                                                // finishing.
                                                if (!isFinishing()) {// Still attached
                                                    new MaterialDialog.Builder(SignUpActivity.this)
                                                            .content(R.string.error_incorrectVerificationCode)
                                                            .build()
                                                            .show();
                                                }
                                            } else if (verificationTokenResponseTask.isCompleted()) {
                                                if (!isFinishing()) {// Still attached
                                                    // The token is cached under the current mobile
                                                    // number before advancing, so submitRegistration can
                                                    // find it and resubmitting the same number skips
                                                    // verification.
                                                    verificationTokens.put(rider.getMobile(), verificationTokenResponseTask.getResult().token);
                                                    nextStep();
                                                }
                                            }
                                            return verificationTokenResponseTask.makeVoid();
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);
                        }
                    });
                }
                break;
            }
            default: {
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
}
