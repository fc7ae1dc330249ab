/*
 * Robolectric tests of the rider's rewards screens: the points balance, promotion codes and
 * sharing the referral code. Each test builds a signed-in app with `signedInOnMap`, opens a screen
 * through the drawer menu and acts on it with taps and typing. It checks the result both on screen
 * and through direct server calls made with the rider's token. The failure tests first log the
 * rider out on the server while the app keeps its token, so the screens' loads are refused.
 */
package com.ralsalio.android.rider.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Each test gets its own driver: signed in, placed in central London and started. The chained
     * builder calls all come before `start`.
     */
    private static AppDriver signedInOnMap() {
        return new AppDriver().signedIn("sam@example.com", "secret12", "2015550100").at(51.5074, -0.1278).start();
    }


    /**
     * Resolves a string resource through the Robolectric application, so assertions compare
     * against the text the screens themselves show.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the balance from the server, not from a screen, so a test can check what was actually
     * stored after a UI action.
     */
    private static int points(AppDriver app) {
        return app.call("GET", "/riders/mypoints", null, app.token).get("balance").getAsInt();
    }

    @Test
    public void pointsShowTheBalance() {
        AppDriver app = signedInOnMap();
        // The code is applied through the API before the screen opens, so the 25 checked below can
        // only come from the screen's own balance load.
        app.call("POST", "/riders/promotions/applyCode/RIDE25", null, app.token);
        app.menu("nav_divvy_points");
        app.current(DivvyPointsActivity.class);
        assertEquals("25", app.text("textview_divvy_points"));
    }

    @Test
    public void promotionCodeIsAppliedAndTheMessageClosesTheScreen() {
        AppDriver app = signedInOnMap();
        app.menu("nav_promotion");
        // Padded, lower-case input still earns the 10 points checked below, so the apply step
        // copes with the surrounding spaces.
        app.type("edittext_promo_code", " welcome10 ");
        app.tap("button_apply");
        assertEquals(string(R.string.label_congratulations), app.text("title"));
        assertEquals("Welcome! 10 points were added to your balance.", app.text("content"));
        // Confirming the success dialog closes the promotions screen itself and lands back on the
        // map screen.
        app.tap("buttonDefaultPositive");
        app.current(CreateRideActivity.class);
        assertEquals(10, points(app));
    }

    @Test
    public void emptyOrUnknownPromotionCode() {
        AppDriver app = signedInOnMap();
        app.menu("nav_promotion");
        // Whitespace-only input opens no dialog at all, unlike the unknown code tried next on the
        // same screen.
        app.type("edittext_promo_code", "  ");
        app.tap("button_apply");
        assertNull(app.dialog());

        app.type("edittext_promo_code", "NOPE");
        app.tap("button_apply");
        assertEquals("The code NOPE is not valid", app.text("content"));
        app.tap("buttonDefaultPositive");
        // After an error the rider stays on the promotions screen, and the balance is still 0
        // because neither attempt added points.
        app.current(PromotionsActivity.class);
        assertEquals(0, points(app));
    }

    @Test
    public void referralCodeIsSharedAsText() {
        AppDriver app = signedInOnMap();
        String code = app.call("GET", "/riders/referralCode", null, app.token).get("code").getAsString();
        app.menu("nav_referral");
        assertEquals(code, app.text("textview_referral_code"));
        app.tap("button_share_code");
        // `outside` collects the intents that leave the app; the last one must be the share sheet
        // request.
        Intent share = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(code, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedLoadsShowTheServerErrorAndNothingIsShared() {
        AppDriver app = signedInOnMap();
        // The server session ends but `app.token` stays with the app, so every screen load below
        // fails with the unauthorized message.
        app.call("POST", "/riders/logout", null, app.token);
        String unauthorized = string(R.string.error_serverAccessUnauthorized);
        for (String item : new String[] {"nav_divvy_points", "nav_history"}) {
            app.menu(item);
            assertEquals(unauthorized, app.text("content"));
            // Two backs per item bring the app back to the map before the next menu entry is
            // opened.
            app.back().back();
        }
        app.menu("nav_referral");
        assertEquals(unauthorized, app.text("content"));
        // A single back leaves the referral screen open so its share button can be tapped; with no
        // code loaded, the tap must send no intent out.
        app.back().tap("button_share_code");
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void aPointsLoadFailingAfterTheScreenWasLeftShowsNoError() {
        AppDriver app = signedInOnMap();
        app.call("POST", "/riders/logout", null, app.token);
        // The screen is opened and left while its points request is still pending, so the refusal
        // arrives only after the activity is gone.
        synchronized (app.server) { // the backend replacement answers nothing while it is held
            app.menu("nav_divvy_points");
            app.back();
        }
        // Once the lock is released, `settle` lets the delayed answer land; the map must still be
        // current, with no error dialog.
        app.settle();
        app.current(CreateRideActivity.class);
        assertNull(app.dialog());
    }
}
