/*
 * Tests the profile screen under Robolectric: viewing, editing and saving. Every save first asks
 * for a password confirmation, and a mobile change also goes through SMS verification. Refusals
 * come from the field checks or the server. The final test uses a Facebook rider and covers the
 * photo from a camera, from a gallery pick that returns several items, and removal. The
 * openProfile overloads sign in, set the location, start the app and open nav_account. Results are
 * checked on the screen, on the server through app.call, and in the rider stored by Graph's rider
 * manager.
 */
package com.ralsalio.android.rider.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.support.design.widget.TextInputLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ralsalio.android.common.R;
import com.ralsalio.android.common.api.DivvyApiClient;
import com.ralsalio.android.common.model.Rider;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.auth.MobileVerificationActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Opens the profile for a single default rider whose stored first name is Alex.
     */
    private AppDriver openProfile() {
        return openProfile(new AppDriver().signedIn("sam@example.com", "secret12", "2015550100"));
    }

    private AppDriver openProfile(AppDriver app) {
        app.at(51.5074, -0.1278).start();
        app.menu("nav_account");
        app.current(ProfileActivity.class);
        return app;
    }


    /**
     * Fills the dialog's input and taps its positive button.
     */
    private static void confirm(AppDriver app, String input) {
        ((MaterialDialog) app.dialog()).getInputEditText().setText(input);
        app.tap("buttonDefaultPositive");
    }

    @Test
    public void editAndSaveProfileWithPhotoPasswordAndVerifiedMobile() {
        AppDriver app = openProfile();
        assertEquals("Alex", app.text("editText_firstName"));
        // The mobile is shown formatted, not as the raw digits it was registered with.
        assertEquals("(201) 555-0100", app.text("editText_mobile"));
        // The password field shows a fixed mask, not the password.
        assertEquals("**********", app.text("editText_password"));
        assertEquals(View.GONE, app.view("viewGroup_personalInfo").getVisibility());

        app.menu("menu_item_editProfile");
        app.type("editText_firstName", "Sam");
        app.type("editText_mobile", "");
        app.type("editText_mobile", "2015550123");
        app.type("editText_password", "newpass12");
        app.type("editText_age", "30");
        app.tap("imageView_profilePhoto");
        app.pick("Choose from gallery");
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers bytes for the gallery URI so the upload has content to read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
        app.answer(Activity.RESULT_OK, new Intent().setData(photo));

        app.menu("menu_item_saveProfile");
        // The confirmation repeats the password typed in the form; in the next test, abd is
        // refused while abc is accepted.
        confirm(app, "newpass12");
        // A changed mobile number must be verified by SMS before the save completes.
        app.current(MobileVerificationActivity.class);
        app.type("mobile_verification_code_input", app.server.lastSmsCode("2015550123"));
        app.tap("mobile_verification_code_done");

        assertEquals("Profile", app.current(ProfileActivity.class).getSupportActionBar().getTitle());
        JsonObject profile = app.call("GET", "/riders/profile", null, app.token);
        assertEquals("Sam", profile.getAsJsonObject("fullName").get("firstName").getAsString());
        assertEquals("(201) 555-0123", profile.get("mobile").getAsString());
        assertEquals(30, profile.get("age").getAsInt());
        assertTrue(profile.get("profilePic").getAsString().startsWith(app.server.baseUrl() + "/images/rider/profile/"));
        // Logging in with the new password shows that the password change reached the server.
        app.call("POST", "/riders/login", "{\"email\":\"sam@example.com\",\"password\":\"newpass12\"}", null);
        Rider stored = Graph.currentRiderManager().getRider();
        assertEquals("Sam", stored.getFullName().getFirstName());
        assertEquals(profile.get("profilePic").getAsString(), stored.getProfilePic());
        assertEquals("30", app.text("editText_age"));
    }

    @Test
    public void invalidFieldsShowErrorsAfterPasswordConfirmationAndDiscardRestores() {
        AppDriver app = openProfile();
        app.menu("menu_item_editProfile");
        app.type("editText_firstName", " ");
        app.type("editText_lastName", "");
        app.type("editText_mobile", "");
        app.type("editText_mobile", "123");
        app.type("editText_password", "abc");

        app.menu("menu_item_saveProfile");
        // The confirmation input is a masked password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((MaterialDialog) app.dialog()).getInputEditText().getInputType());
        confirm(app, "abd");
        // A mismatched confirmation keeps the dialog open.
        assertEquals(string(R.string.title_confirmPassword), app.text("title"));
        confirm(app, "abc");
        assertNull(app.dialog());
        // The errors show on the layouts with these id names, and the server's profile is
        // unchanged afterwards.
        assertEquals(string(R.string.error_firstNameRequired), error(app, "I_didntRegister"));
        assertEquals(string(R.string.error_lastNameRequired), error(app, "dealership"));
        assertEquals(string(R.string.error_invalidPhoneNumber), error(app, "send"));
        assertEquals(string(R.string.error_invalidPassword), error(app, "geek"));
        assertEquals("Alex", app.call("GET", "/riders/profile", null, app.token)
                .getAsJsonObject("fullName").get("firstName").getAsString());

        app.back();
        // Leaving with unsaved edits asks to discard them; accepting restores the stored values
        // and the Profile title.
        assertEquals(string(R.string.dialog_discardChanges), app.text("content"));
        app.tap("buttonDefaultPositive");
        assertEquals("Alex", app.text("editText_firstName"));
        assertEquals("(201) 555-0100", app.text("editText_mobile"));
        assertEquals("Profile", app.current(ProfileActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void unverifiedMobileAbortsAndServerRefusalShowsItsMessage() {
        // kim is registered first with 2015550199, and sam is the rider who ends up signed in, so
        // sam's new mobile collides with kim's.
        AppDriver app = openProfile(new AppDriver().signedIn("kim@example.com", "secret12", "2015550199")
                .signedIn("sam@example.com", "secret12", "2015550100"));
        app.menu("menu_item_editProfile");
        app.type("editText_mobile", "");
        app.type("editText_mobile", "2015550199");

        app.menu("menu_item_saveProfile");
        app.current(MobileVerificationActivity.class);
        // Backing out of verification aborts the save with a toast and sends nothing.
        app.back();
        assertEquals(string(R.string.toast_profileUpdateAborted), app.toast());

        // The second save verifies the number, and the server then refuses it with its own
        // message.
        app.menu("menu_item_saveProfile");
        app.type("mobile_verification_code_input", app.server.lastSmsCode("2015550199"));
        app.tap("mobile_verification_code_done");
        assertEquals(string(R.string.title_profileUpdateFailed), app.text("title"));
        assertEquals("Another account uses this e-mail or mobile", app.text("content"));
        // Both the server and the locally stored rider keep the old mobile.
        assertEquals("2015550100", app.call("GET", "/riders/profile", null, app.token).get("mobile").getAsString());
        assertEquals("2015550100", Graph.currentRiderManager().getRider().getMobile());
    }

    @Test
    public void facebookRiderViewAndPhotoFromCameraThenGalleryThenRemoved() throws Exception {
        AppDriver app = new AppDriver().signedIn("sam@example.com", "secret12", "2015550100");
        // Adding a facebookId makes this a Facebook rider. The server's reply is stored locally
        // through DivvyApiClient's Gson before the profile opens.
        JsonObject profile = app.call("POST", "/riders/update",
                "{\"email\":\"sam@example.com\",\"facebookId\":\"10001\",\"address\":\"1 Main St\"}", app.token);
        Graph.currentRiderManager().saveRider(DivvyApiClient.buildGson().fromJson(profile, Rider.class));
        openProfile(app);
        // For this rider, the geek view and the age field are hidden.
        assertEquals(View.GONE, app.view("geek").getVisibility());
        assertEquals(View.GONE, app.view("editText_age").getVisibility());
        assertEquals("1 Main St", app.text("editText_address"));

        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the Take a photo choice has an
        // app to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Makes sure the public pictures directory exists before the photo is taken.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        app.menu("menu_item_editProfile");
        app.tap("imageView_profilePhoto");
        app.pick("Take a photo");
        // The most recent outside intent carries EXTRA_OUTPUT; the test writes bytes to that file
        // as a camera app would.
        Uri output = app.outside.get(app.outside.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[] {1, 2, 3});
        // A camera app may answer with an empty intent: the photo file has no grant to persist.
        app.answer(Activity.RESULT_OK, new Intent());
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().getPersistedUriPermissions().isEmpty());
        app.menu("menu_item_saveProfile");
        String uploaded = app.call("GET", "/riders/profile", null, app.token).get("profilePic").getAsString();
        assertTrue(uploaded.startsWith(app.server.baseUrl() + "/images/rider/profile/"));

        // Several photos picked in the gallery arrive as clip data only: the first replaces the photo.
        app.menu("menu_item_editProfile");
        app.tap("imageView_profilePhoto");
        app.pick("Choose from gallery");
        Uri first = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(first, () -> new ByteArrayInputStream(new byte[] {4, 5, 6}));
        ClipData picked = ClipData.newRawUri(null, first);
        picked.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        Intent result = new Intent();
        result.setClipData(picked);
        app.answer(Activity.RESULT_OK, result);
        app.menu("menu_item_saveProfile");
        String replaced = app.call("GET", "/riders/profile", null, app.token).get("profilePic").getAsString();
        // The gallery photo gets a new picture URL that differs from the camera one.
        assertTrue(replaced, replaced.startsWith(app.server.baseUrl() + "/images/rider/profile/") && !replaced.equals(uploaded));

        app.menu("menu_item_editProfile");
        app.tap("imageView_profilePhoto");
        app.pick("Remove photo");
        app.menu("menu_item_saveProfile");
        // Removing the photo saves an empty profilePic both on the server and in the stored rider.
        assertEquals("", app.call("GET", "/riders/profile", null, app.token).get("profilePic").getAsString());
        assertEquals("", Graph.currentRiderManager().getRider().getProfilePic());
    }

    /**
     * Resolves a string resource from the test application.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Like PaymentsTest's helper, this yields "null" when no error is set, so a missing error
     * fails with a readable mismatch.
     */
    private static String error(AppDriver app, String idName) {
        return String.valueOf(((TextInputLayout) app.view(idName)).getError());
    }
}
