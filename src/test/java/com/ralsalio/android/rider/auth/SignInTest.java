/*
 * Checks email-and-password sign-in. The sign-in screen suggests the device owner's email from a
 * contacts provider registered for the test, and correct credentials open the ride map. Missing
 * fields, a malformed email and a wrong password are refused, with no token stored.
 */
package com.ralsalio.android.rider.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;
import com.ralsalio.android.rider.Graph;
import com.ralsalio.android.rider.ride.CreateRideActivity;
import com.ralsalio.android.run.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The device owner's contact profile, with one e-mail address. */
    public static class DeviceOwner extends ContentProvider {
        /**
         * Returning true marks the provider as loaded so its queries are answered.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or selection, gets the same single row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor requires each row to have as many values as the projection has columns,
            // so the caller's projection must have eight columns in the order the row assumes.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The first value is the email address and the last is the MIME type marking the row
            // as an email entry.
            cursor.addRow(new Object[] {"kim@example.com", 1, null, null, null, 0, null, Email.CONTENT_ITEM_TYPE});
            return cursor;
        }
        /**
         * Writes and type lookups do nothing; the test only reads.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void signInWithEmailAndPasswordSuggestsTheDeviceEmailAndOpensTheMap() {
        // The provider is registered before the app starts, so the sign-in screen can query it.
        Robolectric.setupContentProvider(DeviceOwner.class, ContactsContract.AUTHORITY);
        AppDriver app = new AppDriver().signedIn("kim@example.com", "secret1", "2015550111");
        Graph.currentRiderManager().clearSession();
        app.at(51.5074, -0.1278).start().tap("button_signIn");
        assertEquals("kim@example.com",
                ((AutoCompleteTextView) app.view("editText_email")).getAdapter().getItem(0));

        app.type("editText_email", "kim@example.com").type("editText_password", "secret1").tap("button_signIn");
        app.current(CreateRideActivity.class);
        assertEquals("kim@example.com", Graph.currentRiderManager().getRider().getEmail());
    }

    @Test
    public void missingOrInvalidFieldsAndAWrongPasswordAreRefused() {
        AppDriver app = new AppDriver().signedIn("kim@example.com", "secret1", "2015550111");
        Graph.currentRiderManager().clearSession();
        // Tapping sign-in on the empty form shows both missing-field errors.
        SignInActivity signIn = app.start().tap("button_signIn").tap("button_signIn").current(SignInActivity.class);
        assertEquals(signIn.getString(R.string.error_emailMissing), SignUpTest.error(app, "textInputLayout_email"));
        assertEquals(signIn.getString(R.string.error_passwordMissing), SignUpTest.error(app, "textInputLayout_password"));

        // "kim@example" has no dot-suffix; the six-character password is accepted, so only the
        // email error is checked.
        app.type("editText_email", "kim@example").type("editText_password", "secret").tap("button_signIn");
        assertEquals(signIn.getString(R.string.error_invalidEmail), SignUpTest.error(app, "textInputLayout_email"));

        app.type("editText_email", "kim@example.com").type("editText_password", "secret2").tap("button_signIn");
        // A wrong password reaches the server and is refused with a dialog rather than a field
        // error.
        MaterialDialog dialog = (MaterialDialog) app.dialog();
        assertEquals(signIn.getString(R.string.title_signInFailed), dialog.getTitleView().getText().toString());
        assertEquals(signIn.getString(R.string.error_invalidCredentials), dialog.getContentView().getText().toString());
        // A failed sign-in leaves no session token.
        assertNull(Graph.currentRiderManager().getToken());
    }
}
