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

/**
 * Facebook sign-in. It gets a token, fetches the profile, then checks the email. An unknown email
 * reports the profile for sign-up. A known email signs that account in. Results go to callback
 * through onProfileLoaded, onSignedIn or onSignInError.
 */
class FacebookLoginHelper implements FacebookCallback<LoginResult> {

    private CallbackManager callbackManager = CallbackManager.Factory.a();

    /**
     * Only the latest callback is kept. A second login replaces it, and results of an earlier flow
     * still running then reach the new callback.
     */
    SocialSignInCallback callback;

    public void login(Fragment fragment, SocialSignInCallback callback) {
        startLogin(fragment, callback);
    }

    public void login(Activity activity, SocialSignInCallback callback) {
        startLogin(activity, callback);
    }

    /**
     * A null callback makes login a no-op. o must be an Activity or Fragment; any other type
     * configures LoginManager but starts nothing.
     */
    private void startLogin(Object o, SocialSignInCallback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;

        AccessToken currentToken = AccessToken.a();
        // With a token already present, the LoginManager branch is skipped and the token goes
        // straight to handleToken.
        if (currentToken != null) {
            handleToken(currentToken);
        } else {
            LoginManager loginManager = LoginManager.a();
            loginManager.a(callbackManager, this);
            loginManager.a(DefaultAudience.FRIENDS);
            loginManager.a(LoginBehavior.SSO_WITH_FALLBACK);
            // Only email is requested, because fetchProfile fails when the profile has no email.
            List<String> permissions = new LinkedList<>();
            permissions.add("email");
            if (o instanceof Activity) {
                loginManager.a((Activity) o, permissions);
            } else if (o instanceof Fragment) {
                loginManager.a((Fragment) o, permissions);
            }
        }

    }

    private Task<Void> handleToken(final AccessToken token) {
        // Holds the profile from the first step so a later continuation can pass it to
        // onProfileLoaded.
        final Capture<SocialProfile> profile = new Capture<>();
        return fetchProfile(token)
                .c(new Continuation<SocialProfile, Task<AccountExistsCheckResponse>>() {
                    @Override
                    public Task<AccountExistsCheckResponse> a(Task<SocialProfile> task) throws Exception {
                        SocialProfile socialProfile = task.e();
                        // The Facebook id is put into the path in place of %s. For example, id 123
                        // gives a picture URL ending in /123/picture?type=large.
                        socialProfile.pictureUrl = String.format("https://graph.facebook.com/%s/picture?type=large", socialProfile.id);
                        profile.a(socialProfile);

                        // Only the email is checked; the mobile is sent as an empty string.
                        AccountExistsCheckRequestBody body = new AccountExistsCheckRequestBody(socialProfile.email, "");
                        return RalsaLioApiClient.checkAccountExists3(body);
                    }
                })
                .c(new Continuation<AccountExistsCheckResponse, Task<Void>>() {
                    @Override
                    public Task<Void> a(Task<AccountExistsCheckResponse> task) throws Exception {
                        AccountExistsCheckResponse check = task.e();
                        // No account with this email: the profile is handed over for sign-up, and
                        // no token is stored.
                        if (!check.isEmailTaken())
                            return Task.a(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    if (callback != null) {
                                        callback.onProfileLoaded(profile.a());
                                    }
                                    return null;
                                }
                            }, Task.b);

                        // Existing account. setToken runs before getProfile3, and the stored token
                        // stays even if getProfile3 then fails.
                        return RalsaLioApiClient.facebookConnect(new FacebookConnectBody(token.h(), token.b()))
                                .c(new Continuation<LoginResponse, Task<Void>>() {
                                    @Override
                                    public Task<Void> a(Task<LoginResponse> task) throws Exception {
                                        Graph.currentRiderManager().setToken(task.e().getToken());

                                        return RalsaLioApiClient.getProfile3()
                                                .b(new Continuation<Rider, Task<Void>>() {
                                                    @Override
                                                    public Task<Void> a(Task<Rider> task) throws Exception {
                                                        if (task.d()) {
                                                            // The callback is checked at every use because the
                                                            // field is package-visible and is replaced on each
                                                            // login.
                                                            if (callback != null) {
                                                                callback.onSignInError(task.f());
                                                            }
                                                        } else if (task.b()) {
                                                            if (callback != null) {
                                                                callback.onSignedIn(task.e());
                                                            }
                                                        }
                                                        return task.i();
                                                    }
                                                }, Task.b);


                                    }
                                });

                    }
                })
                .b(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> a(Task<Void> task) throws Exception {
                        if (task.d() && callback != null) {
                            callback.onSignInError(task.f());
                        }
                        return task.i();
                    }
                });
    }

    /**
     * Turns the callback-based Graph request into a Task that is completed from that callback.
     * Missing id or email fails the task with a readable message. Name, age range and birthday are
     * optional and stay null when absent.
     */
    private Task<SocialProfile> fetchProfile(final AccessToken token) {
        final Task.TaskCompletionSource source = Task.a();
        GraphRequest request = GraphRequest.a(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void a(JSONObject object, GraphResponse response) {
                if (response.a() != null) {
                    source.b(new FacebookException(response.a().e()));
                } else if (object != null) {

                    SocialProfile profile = new SocialProfile();
                    profile.accessToken = token.b();
                    try {
                        profile.id = object.getString("id");
                    } catch (JSONException ignore) {
                        source.b(new RuntimeException("We didn't received your Facebook Id."));
                        return;
                    }
                    try {
                        profile.email = object.getString("email");
                    } catch (JSONException ignore) {
                        source.b(new RuntimeException("Email is required for sign up."));
                        return;
                    }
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

                    source.b(profile);
                }
            }
        });

        Bundle parameters = new Bundle();
        // These field names must cover every key read in the callback above; id and email in
        // particular must stay.
        parameters.putString("fields", "id, email, first_name, last_name, age_range, birthday");
        request.a(parameters);
        request.h();

        return source.a();
    }


    /**
     * The host Activity or Fragment must forward its onActivityResult here. It goes to
     * callbackManager, which was handed to LoginManager together with this helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public void a(LoginResult loginResult) {
        handleToken(loginResult.a());
    }

    /**
     * Passes a null exception, so onSignInError implementations must accept null.
     */
    @Override
    public void a() {
        if (callback != null) {
            callback.onSignInError((Exception) null);
        }
    }

    @Override
    public void a(FacebookException e) {
        notifyError(e);
    }

    /**
     * Lets callers report their own errors through the same callback, with the same null guard.
     */
    public void notifyError(Exception e) {
        if (callback != null) {
            callback.onSignInError(e);
        }
    }


}
