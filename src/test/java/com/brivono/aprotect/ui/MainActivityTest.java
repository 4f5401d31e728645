/*
 * Checks that the main screen switches among its four tab fragments and ties the map's refresh
 * timer to both the map tab and the activity lifecycle. It also checks that the location service
 * starts only when every entry in the permission result is granted. The test walks the tab buttons
 * in a fixed order, then answers the recorded permission request twice.
 */
package com.brivono.aprotect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.server.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends BackendTest {
    @Test
    public void startShowsTheTabsAndStartsTheLocationService() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Paired by index: tab_emergency shows fragments[1], tab_map fragments[2], tab_me
        // fragments[3] and tab_care fragments[0], and exactly one fragment is visible after each
        // click.
        int[] buttons = {R.id.tab_emergency, R.id.tab_map, R.id.tab_me, R.id.tab_care};
        int[] tabs = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            waitFor(() -> true);
            for (int tab = 0; tab < 4; tab++) {
                assertEquals(tab == tabs[i], activity.fragments[tab].isVisible());
            }
            // the map's refresh timer runs only while the map shows, and not while paused
            assertEquals(tabs[i] == 2, activity.mapFragment.refreshTimer != null);
            // Pausing clears the timer and resuming creates a new one.
            if (tabs[i] == 2) {
                controller.pause();
                assertNull(activity.mapFragment.refreshTimer);
                controller.resume();
                assertNotNull(activity.mapFragment.refreshTimer);
            }
        }

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The location permission is the first one requested.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // A single denied entry is enough to keep the service from starting.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, denied});
        assertNull(shadowOf(activity).getNextStartedService());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, granted});
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }
}
