/* Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): the
 * dialog that tells the user Play services is missing, out of date or disabled, with a button
 * that opens the screen which fixes it, started for result with the caller's request code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Null for a code that the user cannot fix. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        String message;
        String button;
        final Intent intent;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = errorCode == ConnectionResult.SERVICE_MISSING ? "This game needs Google Play services, which is not installed." : "This game needs a newer version of Google Play services.";
                button = errorCode == ConnectionResult.SERVICE_MISSING ? "Install" : "Update";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This game needs Google Play services, which is disabled.";
                button = "Enable";
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE));
                break;
            default:
                return null;
        }
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivityForResult(intent, requestCode);
            }
        }).create();
    }
}
