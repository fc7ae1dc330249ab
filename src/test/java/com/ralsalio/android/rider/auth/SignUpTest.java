/*
 * Drives the rider sign-up flow end to end through AppDriver under Robolectric. The first test
 * fills the account form and confirms the SMS code that app.server recorded. It then completes the
 * profile with a gallery photo, skips adding a card, and reads the new rider back through the API.
 * The second test checks each refusal in turn: an e-mail and mobile already registered, a
 * three-digit code, a wrong four-digit code and a photo file that cannot be read. Each chained
 * step assumes the screen that the step before it opened, so the order of calls matters.
 */
package com.ralsalio.android.rider.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.payment.AddPaymentActivity;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpInStepsRegistersTheRiderWithItsPhotoAndOpensTheMap() throws IOException {
        AppDriver app = new AppDriver().at(51.5074, -0.1278).start()
                .tap("button_signUp")
                .type("editText_email", "sam@example.com").type("editText_mobile", "2015550123")
                .type("editText_password", "secret1").tap("button_next");
        app.current(MobileVerificationActivity.class);
        // The code comes from app.server's record for this number, so the test never relies on a
        // fixed code value.
        app.type("mobile_verification_code_input", app.server.lastSmsCode("2015550123"))
                .tap("mobile_verification_code_done").later(0.3);

        app.type("editText_firstName", "Sam").type("editText_lastName", "Lee").type("editText_postalCode", "10001")
                .tap("imageView_profilePhoto").pick(app.current().getString(R.string.menu_item_choose_from_gallery));
        // A real temporary file with a few bytes gives the gallery result something that exists to
        // read; its content is not checked later.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        // answer() supplies the result for the gallery pick started just above, and it must come
        // before the final sign-up tap.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))).tap("button_signUp");

        app.current(AddPaymentActivity.class);
        app.tap("button_skip").current(CreateRideActivity.class);
        // Uses the token that Graph's rider manager holds after sign-up, so the profile read is
        // the one for the newly registered rider.
        JsonObject profile = app.call("GET", "/riders/profile", null, Graph.currentRiderManager().getToken());
        assertEquals("sam@example.com", profile.get("email").getAsString());
        assertEquals("Lee", profile.getAsJsonObject("fullName").get("lastName").getAsString());
        assertEquals("10001", profile.get("postalCode").getAsString());
        // Only a path fragment of the picture URL is checked, not the whole address.
        assertTrue(profile.get("profilePic").getAsString().contains("/rider/profile/"));
    }

    @Test
    public void takenEmailAndMobileWrongCodesAndAFailedUploadAreRefused() {
        AppDriver app = new AppDriver().signedIn("kim@example.com", "secret1", "2015550111");
        // The account made by signedIn stays on the server while the app starts signed out, so
        // kim's e-mail and mobile count as taken.
        Graph.currentRiderManager().clearSession();
        app.start().tap("button_signUp")
                .type("editText_email", "kim@example.com").type("editText_mobile", "2015550111")
                .type("editText_password", "secret1").tap("button_next");
        Activity signUp = app.current(SignUpActivity.class);
        // Both errors appear after the single tap on button_next, one on each layout.
        assertEquals(signUp.getString(R.string.error_emailTaken), error(app, "textInputLayout_email"));
        assertEquals(signUp.getString(R.string.error_mobileTaken), error(app, "textInputLayout_mobile"));

        app.type("editText_email", "lee@example.com").type("editText_mobile", "2015550122").tap("button_next");
        // A three-digit code is refused on the verification screen itself, with an error set on
        // its input layout.
        app.type("mobile_verification_code_input", "123").tap("mobile_verification_code_done");
        assertEquals(signUp.getString(R.string.ErrorMobileConfirmCodeMismatch),
                error(app, "mobile_verification_code_layout"));

        // Picks a four-digit code that is sure to differ from the real one: if the sent code is
        // 0000 the test types 1111, otherwise it types 0000.
        String wrong = "0000".equals(app.server.lastSmsCode("2015550122")) ? "1111" : "0000";
        app.type("mobile_verification_code_input", wrong).tap("mobile_verification_code_done").later(0.3);
        // A wrong code sends the rider back to SignUpActivity, and a dialog explains why.
        app.current(SignUpActivity.class);
        assertEquals(signUp.getString(R.string.error_incorrectVerificationCode),
                ((MaterialDialog) app.dialog()).getContentView().getText().toString());

        // A photo that cannot be read fails the upload: the error shows and nothing is registered.
        app.back().tap("button_next").type("mobile_verification_code_input", app.server.lastSmsCode("2015550122"))
                .tap("mobile_verification_code_done").later(0.3)
                .type("editText_firstName", "Lee").type("editText_lastName", "Park")
                .tap("imageView_profilePhoto").pick(signUp.getString(R.string.menu_item_choose_from_gallery))
                .answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent/photo.jpg"))))
                .tap("button_signUp");
        assertEquals(signUp.getString(R.string.title_signUpFailed),
                ((MaterialDialog) app.dialog()).getTitleView().getText().toString());
        assertFalse(app.call("POST", "/riders/test", "{\"email\":\"lee@example.com\",\"mobile\":\"\"}", null)
                .get("email").getAsBoolean());
    }

    /**
     * Returns the error text of the TextInputLayout with this id name, or null when no error is
     * set. This lets callers compare it straight against a string resource.
     */
    static String error(AppDriver app, String layoutIdName) {
        CharSequence error = ((TextInputLayout) app.view(layoutIdName)).getError();
        return error == null ? null : error.toString();
    }
}
