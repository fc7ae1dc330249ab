package com.ralsalio.android.rider;

import static org.junit.Assert.assertTrue;

import com.ralsalio.android.rider.auth.WelcomeActivity;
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
        assertTrue(app.current() == null || app.current().isFinishing());
    }
}
