/*
 * Checks the location settings screen opened from Me row 8. Its battery button asks the system to
 * exempt the app from battery optimization; once the app is exempt, it only reports success. Its
 * app settings button opens the app's details page, and both system intents carry the app's own
 * package URI.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.brivono.aprotect.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LocationSettingActivityTest extends BackendTest {

    @Test
    public void batteryExemptionAndAppSettings() {
        login("13800000001", "123456");
        Intent intent = openMeRow(8);
        assertEquals(LocationSettingActivity.class.getName(), intent.getComponent().getClassName());
        LocationSettingActivity screen = Robolectric.buildActivity(LocationSettingActivity.class, intent).setup().get();
        // Data URI that both settings intents must carry.
        String packageUri = "package:" + screen.getPackageName();

        screen.batteryOptimizationButton.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals(packageUri, ask.getDataString());

        // Marks the app exempt in the shadow power manager, so the second click takes the
        // already-exempt path.
        shadowOf((PowerManager) screen.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        screen.batteryOptimizationButton.performClick();
        // Once exempt, no settings screen starts and a toast reports success instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("成功开启", ShadowToast.getTextOfLatestToast());

        screen.appSettingButton.performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(packageUri, settings.getDataString());
    }
}
