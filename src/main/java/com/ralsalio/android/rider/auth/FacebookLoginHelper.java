/*
 * Signs a rider in through Facebook. It reuses the current access token if one exists, and
 * otherwise starts LoginManager, whose result reaches onSuccess, onCancel or onError only if the
 * host forwards onActivityResult. With a token, handleToken fetches the Graph profile and then
 * checks by email whether an account exists. An unknown email goes to onProfileLoaded for sign-up.
 * A known one is connected, its server token saved and the rider profile loaded. The async stages
 * report through the callback field that the last login call set.
 */
package com.ralsalio.android.rider.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckRequestBody;
import com.ralsalio.android.rider.api.ralsalio.riders.AccountExistsCheckResponse;
import com.ralsalio.android.rider.api.ralsalio.riders.FacebookConnectBody;
import com.ralsalio.android.rider.api.ralsalio.riders.LoginResponse;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

class FacebookLoginHelper implements FacebookCallback<LoginResult> {

    /**
     * One manager per helper; it only receives results passed in through onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Shared with every async continuation, so a later login call redirects the reports of an
     * earlier one still in progress.
     */
    SocialSignInCallback callback;

    public void login(Fragment fragment, SocialSignInCallback callback) {
        startLogin(fragment, callback);
    }

    public void login(Activity activity, SocialSignInCallback callback) {
        startLogin(activity, callback);
    }

    /**
     * A null callback makes login a no-op. host must be an Activity or Fragment; any other type
     * configures LoginManager but starts nothing.
     */
    private void startLogin(Object host, SocialSignInCallback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;

        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // With a token already present, the login UI is skipped. The returned task is not kept
        // because every outcome is reported through the callback.
        if (currentToken != null) {
            handleToken(currentToken);
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, this);
            loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
            loginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
            List<String> permissions = new LinkedList<>();
            // Only email is requested, and fetchProfile fails when email is missing from the
            // profile.
            permissions.add("email");
            if (host instanceof Activity) {
                loginManager.logInWithReadPermissions((Activity) host, permissions);
            } else if (host instanceof Fragment) {
                loginManager.logInWithReadPermissions((Fragment) host, permissions);
            }
        }

    }

    /**
     * The chain has three stages: the Graph profile, the account check, and either sign-up handoff
     * or connect and sign-in. onSuccessTask skips the later stages once one faults, so any earlier
     * failure lands in the final continueWithTask and is reported once.
     */
    private Task<Void> handleToken(final AccessToken token) {
        // The second stage only receives the check response, so the profile is carried forward in
        // this Capture.
        final Capture<SocialProfile> profile = new Capture<>();
        return fetchProfile(token)
                .onSuccessTask(new Continuation<SocialProfile, Task<AccountExistsCheckResponse>>() {
                    @Override
                    public Task<AccountExistsCheckResponse> then(Task<SocialProfile> task) throws Exception {
                        SocialProfile socialProfile = task.getResult();
                        socialProfile.pictureUrl = String.format("https://graph.facebook.com/%s/picture?type=large", socialProfile.facebookId);
                        profile.set(socialProfile);

                        // Account existence is decided by the Facebook email alone.
                        AccountExistsCheckRequestBody body = new AccountExistsCheckRequestBody(socialProfile.email, "");
                        return RalsaLioApiClient.checkAccountExists(body);
                    }
                })
                .onSuccessTask(new Continuation<AccountExistsCheckResponse, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<AccountExistsCheckResponse> task) throws Exception {
                        AccountExistsCheckResponse check = task.getResult();
                        // A new email has no server account yet, so no token is saved; the profile
                        // is handed to the callback on the UI thread for sign-up.
                        if (!check.isEmailTaken())
                            return Task.call(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    if (callback != null) {
                                        callback.onProfileLoaded(profile.get());
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);

                        // Existing account. saveToken runs before getProfile, and the stored token
                        // stays even if getProfile then fails.
                        return RalsaLioApiClient.facebookConnect(new FacebookConnectBody(token.getUserId(), token.getToken()))
                                .onSuccessTask(new Continuation<LoginResponse, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<LoginResponse> task) throws Exception {
                                        Graph.currentRiderManager().saveToken(task.getResult().getToken());

                                        return RalsaLioApiClient.getProfile()
                                                .continueWithTask(new Continuation<Rider, Task<Void>>() {
                                                    @Override
                                                    public Task<Void> then(Task<Rider> task) throws Exception {
                                                        // Faults from getProfile are reported in this
                                                        // branch; the else-if covers tasks that completed
                                                        // without a fault.
                                                        if (task.isFaulted()) {
                                                            if (callback != null) {
                                                                callback.onSignInError(task.getError());
                                                            }
                                                            // Reported here, so the outer handler must not see the fault.
                                                            return Task.forResult(null);
                                                        } else if (task.isCompleted()) {
                                                            if (callback != null) {
                                                                callback.onSignedIn(task.getResult());
                                                            }
                                                        }
                                                        return task.makeVoid();
                                                    }
                                                }, Task.UI_THREAD_EXECUTOR);


                                    }
                                });

                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // Reports faults from the profile fetch, the account check,
                        // facebookConnect or saveToken. This continuation is not posted to the UI
                        // thread executor, unlike the other callbacks.
                        if (task.isFaulted() && callback != null) {
                            callback.onSignInError(task.getError());
                        }
                        return task.makeVoid();
                    }
                });
    }

    /**
     * Turns the callback-based Graph me request into a Bolts Task through a TaskCompletionSource.
     * The task fails on a Graph error, a missing id or a missing email; other fields that are
     * absent stay null.
     */
    private Task<SocialProfile> fetchProfile(final AccessToken token) {
        // A TaskCompletionSource may be completed only once, so each failure branch returns right
        // after setError instead of going on to setResult.
        final Task.TaskCompletionSource source = Task.create();
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    source.setError(new FacebookException(response.getError().getErrorMessage()));
                } else if (object != null) {

                    SocialProfile profile = new SocialProfile();
                    profile.accessToken = token.getToken();
                    // Sign-up hides the password field and registers, then signs in, with this one.
                    profile.password = token.getToken();
                    try {
                        // getString throws JSONException when the key is absent, which is how a
                        // missing id or email is detected.
                        profile.facebookId = object.getString("id");
                    } catch (JSONException ignore) {
                        source.setError(new RuntimeException("We didn't received your Facebook Id."));
                        return;
                    }
                    try {
                        profile.email = object.getString("email");
                    } catch (JSONException ignore) {
                        source.setError(new RuntimeException("Email is required for sign up."));
                        return;
                    }
                    // Optional fields: the empty catches leave the profile field null.
                    try {
                        profile.firstName = object.getString("first_name");
                    } catch (JSONException ignore) {
                    }
                    try {
                        profile.lastName = object.getString("last_name");
                    } catch (JSONException ignore) {
                    }
                    try {
                        profile.ageRange = object.getString("age_range");
                    } catch (JSONException ignore) {
                    }
                    try {
                        profile.birthday = object.getString("birthday");
                    } catch (JSONException ignore) {
                    }

                    source.setResult(profile);
                }
            }
        });

        Bundle parameters = new Bundle();
        // These are the keys the callback reads; the callback cannot fill a field that is not
        // requested here.
        parameters.putString("fields", "id, email, first_name, last_name, age_range, birthday");
        request.setParameters(parameters);
        // The callback runs later, and the returned task completes only when it does.
        request.executeAsync();

        return source.getTask();
    }


    /**
     * The host's onActivityResult must call this, or LoginManager never delivers a result to
     * onSuccess, onCancel or onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A fresh token from the login UI follows the same path as an existing one.
        handleToken(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            // Cancellation is reported as a sign-in error with a null exception, so callbacks must
            // accept null.
            callback.onSignInError(null);
        }
    }

    @Override
    public void onError(FacebookException e) {
        notifyError(e);
    }

    /**
     * Public so that callers can send their own errors to the same callback.
     */
    public void notifyError(Exception e) {
        if (callback != null) {
            callback.onSignInError(e);
        }
    }


}
