/*
 * Drives the app through a scripted session under Robolectric: start places the device at a fixed
 * position with geocoding that names positions, shows the first screen, then reads the "steps"
 * system property, splits it on ';' and hands each step to the matching AppDriver call before
 * showing the screen again. The static fields intentsShown and notificationsShown carry over
 * between show calls, so each print lists only intents and notifications that are new since the
 * previous one. The account, driver and photo helpers cover steps that need more than one driver
 * call.
 */
package com.ralsalio.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsalio.android.rider.Graph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Not a test (surefire's includes skip it): the start of the app that {@link Start} runs, screen by screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceGeocoder.class)
public class StartScreens {
    /**
     * Index into app.outside up to which intents have already been printed; show moves it to the
     * list's size after printing.
     */
    private static int intentsShown;
    /**
     * Identity-based, so a notification counts as printed only when it is the very same object,
     * not merely an equal one.
     */
    private static final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        // With no answer set, every reverse geocode returns the coordinates as its address line,
        // for example "51.50740 -0.12780".
        DeviceGeocoder.namesPositions = true;
        AppDriver app = new AppDriver().at(51.5074, -0.1278).start();
        show(app, "00-start");
        // An empty property gives one empty step, which the check below skips, as it skips blank
        // steps between two ';'.
        String[] steps = System.getProperty("steps", "").split(";");
        int number = 0;
        for (String step : steps) {
            // The limit of 3 keeps everything after the second word together, so "type name Jane
            // Doe" gives ["type", "name", "Jane Doe"].
            String[] words = step.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("=== step: " + step.trim());
            switch (words[0]) {
                case "tap":
                    // Takes the whole rest of the step, keeping inner spaces, so "tap Sign in"
                    // taps "Sign in"; the offset is the command word's length plus one separator.
                    app.tap(step.trim().substring(4).trim());
                    break;
                case "hold":
                    app.hold(step.trim().substring(5).trim());
                    break;
                case "drag":
                    app.drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    break;
                case "photo":
                    photo(app, new File(step.trim().substring(6).trim()));
                    break;
                case "rate":
                    app.rate(words[1], Integer.parseInt(words[2]));
                    break;
                case "type":
                    // A type step with no TEXT passes an empty string.
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "menu":
                    app.menu(step.trim().substring(5).trim());
                    break;
                case "back":
                    app.back();
                    break;
                case "account":
                    account(app, step.trim().split("\\s+"));
                    break;
                case "sms":
                    // Types into field ID the latest SMS code the backend replacement holds for
                    // MOBILE.
                    app.type(words[1], app.server.lastSmsCode(words[2]));
                    break;
                case "pick":
                    app.pick(step.trim().substring(5).trim());
                    break;
                case "slide":
                    app.slide(words[1]);
                    break;
                case "push":
                    app.deliverPushes();
                    break;
                case "driver":
                    driver(app, words[1]);
                    break;
                case "wait":
                    app.later(Double.parseDouble(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            number++;
            // Only steps that ran are numbered, so a third step "tap Go" is shown under the name
            // "03-tap".
            show(app, String.format("%02d-%s", number, words[0]));
        }
    }

    /** Registers an account on the backend replacement, as a sign-up on another device would; the app stays signed out. */
    private static void account(AppDriver app, String[] words) {
        // Registering goes through a sign-in; clearing the session afterwards leaves the app
        // signed out while the account stays on the backend.
        app.signedIn(words[1], words[2], words[3]);
        Graph.currentRiderManager().clearSession();
    }

    /** The driver's side of the latest ride, as the backend replacement plays it; the pushes it sends are delivered. */
    private static void driver(AppDriver app, String action) {
        String ride = app.server.lastRideId();
        switch (action) {
            case "accept":
                app.server.acceptRide(ride);
                break;
            case "arrived":
                app.server.driverArrived(ride);
                break;
            case "start":
                app.server.startRide(ride);
                break;
            case "end":
                app.server.endRide(ride);
                break;
            case "no_driver":
                app.server.noDriver(ride);
                break;
            default:
                throw new IllegalArgumentException("unknown driver action: " + action);
        }
        // Delivered here so the next show already reflects the ride's new state.
        app.deliverPushes();
    }

    /** Answers the latest request to another app (gallery or camera) with this image file, as that app would. */
    private static void photo(AppDriver app, File image) throws IOException {
        // An empty app.outside makes this get throw; with EXTRA_OUTPUT set, the requester expects
        // the image written at that Uri, camera style, otherwise the result carries the file's Uri
        // as its data, gallery style.
        Uri output = app.outside.get(app.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
        } else {
            Files.copy(image.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            app.answer(Activity.RESULT_OK, null);
        }
    }

    /** Prints what the screen shows, the intents for other apps and the notifications since the last step. */
    private static void show(AppDriver app, String name) throws Exception {
        System.out.print(app.describe());
        for (Intent intent : app.outside.subList(intentsShown, app.outside.size())) {
            // Each intent prints its action, then its data if any, then its EXTRA_TEXT in quotes
            // if present.
            System.out.println("=== intent " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
        }
        intentsShown = app.outside.size();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notificationsShown.add(notification)) {
                System.out.println("=== notification \"" + notification.extras.getString(Notification.EXTRA_TITLE)
                        + "\" \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");
            }
        }
        // A screenshot needs a current activity, which there may not be, for example after back
        // closes the last one.
        if (app.current() != null) {
            System.out.println("=== screenshot: " + app.screenshot(name).getPath());
        }
    }
}
