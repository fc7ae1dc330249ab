// Stand-in for Google Play services (the on-device host these machines lack); no real implementation.
// Always answers that the services are available; an error dialog is a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Shows a dialog for errorCode; returns false (and shows nothing) for SUCCESS.
     */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS || activity == null) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        return true;
    }
}
