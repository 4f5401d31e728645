/*
 * Opens the system's details screen for this app from a given activity.
 */
package com.brivono.aprotect.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingUtil {
    /**
     * The system's settings page of this app.
     */
    public static void openAppSetting(Activity activity) {
        // The URI has the scheme package and the app's own package name, with no fragment.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
