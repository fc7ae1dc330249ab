/*
 * Runs a password reset by mobile verification end to end. The request screen is recreated while
 * the code is being entered, a mismatched confirmation is refused, and a successful reset returns
 * to sign-in with a toast. The new password is then used for a direct server login.
 */
package com.ralsalio.android.rider.auth;

import static org.junit.Assert.assertEquals;

import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void passwordResetByMobileSetsTheNewPassword() {
        AppDriver app = new AppDriver().signedIn("kim@example.com", "secret1", "2015550111");
        // The account exists but the session is cleared, so start() shows the signed-out screens.
        Graph.currentRiderManager().clearSession();
        app.start().tap("button_signIn").tap("textView_forgotPassword")
                .type("editText_email", "kim@example.com").type("editText_mobile", "2015550111")
                .tap("button_requestResetPassword");
        // Recreating here checks that the pending reset request survives, so the code entered next
        // still completes it.
        app.recreate(RequestResetPasswordActivity.class); // rotated, or its process reclaimed, under the code screen
        app.type("mobile_verification_code_input", app.server.lastSmsCode("2015550111"))
                .tap("mobile_verification_code_done").later(0.3);

        ResetPasswordActivity reset = app.current(ResetPasswordActivity.class);
        app.type("editText_newPassword", "secret2").type("editText_verifyPassword", "secret3").tap("button_resetPassword");
        // The passwords differ, so the reset stays on this screen with the mismatch error.
        assertEquals(reset.getString(R.string.error_requiredVerifyPasswordMatch),
                SignUpTest.error(app, "textInputLayout_verifyPassword"));

        app.type("editText_verifyPassword", "secret2").tap("button_resetPassword");
        app.current(SignInActivity.class);
        assertEquals("Your password was reset. Please sign in with the new password.", app.toast());
        // This logs in on the server with the new password, outside the app.
        app.call("POST", "/riders/login", "{\"email\":\"kim@example.com\",\"password\":\"secret2\"}", null);
    }
}
