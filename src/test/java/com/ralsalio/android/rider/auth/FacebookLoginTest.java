/*
 * Runs sign-up through Facebook login end to end. The flow prefills and locks the email, verifies
 * the mobile with the SMS code from the server, registers the rider, and skips payment. It then
 * checks the stored Facebook id and signs in again with Facebook after the session is cleared.
 */
package com.ralsalio.android.rider.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.payment.AddPaymentActivity;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** The local Facebook account of the stand-in (stubs/resources/facebook-account.properties). */
    private static final String FACEBOOK_ID = "100000000000001", FACEBOOK_EMAIL = "jamie.rivera@example.com";

    @Test
    public void facebookSignUpRegistersTheFacebookIdAndLaterSignsInWithFacebook() {
        // Clearing the token makes connectBtn go through the login flow instead of reusing an
        // earlier session.
        AccessToken.setCurrentAccessToken(null);
        AppDriver app = new AppDriver().at(51.5074, -0.1278).start().tap("button_signIn").tap("connectBtn");
        app.current(SignUpActivity.class);
        assertEquals(FACEBOOK_EMAIL, ((TextView) app.view("editText_email")).getText().toString());
        // The email comes from Facebook and cannot be edited.
        assertFalse(app.view("editText_email").isEnabled());

        app.type("editText_mobile", "2015550144").tap("button_next")
                .type("mobile_verification_code_input", app.server.lastSmsCode("2015550144"))
                .tap("mobile_verification_code_done").later(0.3);
        // The last name is filled in from the Facebook account.
        assertEquals("Rivera", ((TextView) app.view("editText_lastName")).getText().toString());
        app.tap("button_signUp");
        app.current(AddPaymentActivity.class);
        app.tap("button_skip").current(CreateRideActivity.class);
        // The backend profile, read with the new session token, shows the Facebook id was stored.
        JsonObject profile = app.call("GET", "/riders/profile", null, Graph.currentRiderManager().getToken());
        assertEquals(FACEBOOK_ID, profile.get("facebookId").getAsString());

        Graph.currentRiderManager().clearSession();
        // With the account already registered, a second Facebook login skips sign-up and goes
        // straight to the map.
        app.start().tap("button_signIn").tap("connectBtn").current(CreateRideActivity.class);
        assertNotNull(Graph.currentRiderManager().getToken());
        assertEquals(FACEBOOK_EMAIL, Graph.currentRiderManager().getRider().getEmail());
    }
}
