/*
 * Launches the whole app through AppDriver. A signed-out start ends on the welcome screen, and a
 * start with a signed-in rider and a known position ends on the ride map.
 */
package com.ralsalio.android.rider;

import static org.junit.Assert.assertTrue;

import com.ralsalio.android.rider.auth.WelcomeActivity;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsWelcomeAndBackLeavesTheApp() {
        AppDriver app = new AppDriver().start();
        app.current(WelcomeActivity.class);

        app.back();
        // After back, either no activity remains or the remaining one is finishing; both mean the
        // app has been left.
        assertTrue(app.current() == null || app.current().isFinishing());
    }

    @Test
    public void signedInStartGoesThroughSplashToTheMap() {
        // The rider and the position are set up before start(), so the launch already sees a
        // signed-in rider.
        AppDriver app = new AppDriver().signedIn("kim@example.com", "secret1", "2015550111").at(51.5074, -0.1278).start();
        app.current(CreateRideActivity.class);
    }
}
