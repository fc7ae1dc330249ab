package com.ralsalio.android.rider.auth;

import com.ralsalio.android.common.model.Rider;

/**
 * Outcome of a social sign-in.
 */
public interface SocialSignInCallback {

    /**
     * An account already existed and the rider is now signed in.
     */
    void onSignedIn(Rider rider);

    /**
     * No account exists yet; the profile can prefill sign-up.
     */
    void onProfileLoaded(SocialProfile socialProfile);

    /**
     * Sign-in failed, or was cancelled, in which case error is null.
     */
    void onSignInError(Exception error);
}
