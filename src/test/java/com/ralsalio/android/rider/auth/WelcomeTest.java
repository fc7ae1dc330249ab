/*
 * Checks the welcome screen under Robolectric. The tests cover the background video's raw-resource
 * URI, its state after start and resume, and looping set in its prepared listener. They also cover
 * the navigation to sign-in, sign-up and the terms page, and back to the welcome screen each time.
 */
package com.ralsalio.android.rider.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ralsalio.android.common.R;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomePlaysTheLoopingVideoAndOpensSignInAndSignUp() {
        AppDriver app = new AppDriver().start();
        WelcomeActivity welcome = app.current(WelcomeActivity.class);
        ShadowVideoView video = shadowOf((VideoView) app.view("videoview_background"));
        assertEquals("android.resource://" + welcome.getPackageName() + "/" + R.raw.rider_metareel_v6,
                video.getVideoURIString());
        // started in onStart, resumed in onResume
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        // A fresh MediaPlayer is passed to the listener directly, so the test only checks that the
        // listener turns looping on.
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        app.tap("button_signIn").current(SignInActivity.class);
        // back() returns to the welcome screen before the second button is tapped, so both buttons
        // are checked from the same screen.
        app.back().tap("button_signUp").current(SignUpActivity.class);
        app.back().current(WelcomeActivity.class);
    }

    @Test
    public void termsOfServiceShowTheTermsPage() {
        AppDriver app = new AppDriver().start().tap("textView_termsAndConditions");
        TermsOfServiceActivity terms = app.current(TermsOfServiceActivity.class);
        // The terms page is loaded from the web_url string resource.
        assertEquals(terms.getString(R.string.web_url), shadowOf((WebView) app.view("webView_terms")).getLastLoadedUrl());
        app.back().current(WelcomeActivity.class);
    }
}
