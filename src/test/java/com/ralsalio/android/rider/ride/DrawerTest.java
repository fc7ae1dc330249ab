/*
 * One Robolectric test of the navigation drawer on the map screen. It checks the header's name and
 * photo, then opens each menu entry, checks the activity it starts and goes back to the map before
 * the next entry. Finally it signs out through a confirmation dialog, which must land on the
 * welcome screen with the stored token cleared.
 */
package com.ralsalio.android.rider.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.auth.WelcomeActivity;
import com.ralsalio.android.rider.payment.PaymentsActivity;
import com.ralsalio.android.rider.profile.DivvyPointsActivity;
import com.ralsalio.android.rider.profile.HistoryActivity;
import com.ralsalio.android.rider.profile.ProfileActivity;
import com.ralsalio.android.rider.profile.PromotionsActivity;
import com.ralsalio.android.rider.profile.ReferralActivity;
import com.ralsalio.android.run.AppDriver;
import com.ralsalio.android.run.DeviceGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class DrawerTest {

    @Test
    public void drawerShowsTheRiderOpensEachScreenAndSignsOut() {
        AppDriver app = Rides.startInLondon(true);
        assertEquals("Alex Rider", app.text("textView_fullName"));
        assertNotNull(((ImageView) app.view("imageView_profilePhoto")).getDrawable());

        // Pairs of menu item id and the activity it must open; each entry returns to the map, so
        // their order is free.
        Object[][] items = {{"nav_reservation", ReservationsActivity.class}, {"nav_history", HistoryActivity.class},
                {"nav_account", ProfileActivity.class}, {"nav_paymentmethod", PaymentsActivity.class},
                {"nav_promotion", PromotionsActivity.class}, {"nav_divvy_points", DivvyPointsActivity.class},
                {"nav_referral", ReferralActivity.class}};
        for (Object[] item : items) {
            app.menu((String) item[0]);
            // The unchecked cast is needed because the table holds plain objects.
            app.current((Class<? extends Activity>) item[1]);
            app.back();
            // Checked after every back so a screen that fails to return is caught at its own
            // entry.
            app.current(CreateRideActivity.class);
        }

        app.menu("nav_logout");
        // Sign-out needs the dialog's confirmation before it takes effect.
        app.tap("buttonDefaultPositive");
        app.current(WelcomeActivity.class);
        // The rider manager must hold no token after sign-out, not only show another screen.
        assertNull(Graph.currentRiderManager().getToken());
    }
}
