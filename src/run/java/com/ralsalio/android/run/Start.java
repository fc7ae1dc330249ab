package com.ralsalio.android.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start: runs the app under Robolectric (its Android host) with the backend replacement of stubs/,
 * from the launcher activity, then the steps given as one argument, separated by ';':
 * {@code tap ID-or-text}, {@code hold ID-or-text}, {@code type ID TEXT}, {@code menu ID-or-title}, {@code pick TEXT},
 * {@code slide ID}, {@code drag LAT LNG}, {@code photo FILE}, {@code rate ID STARS}, {@code back}, {@code wait SECONDS},
 * {@code push}, {@code driver accept|arrived|start|end|no_driver}, {@code account EMAIL PASSWORD MOBILE},
 * {@code sms ID MOBILE}.
 * After the start and after each step it prints what the screen shows (with its maps), the intents for other apps
 * and the notifications since the last step, and saves a PNG under target/screens.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        System.setProperty("steps", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(StartScreens.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
