/*
 * Drives the settings screen against the backend harness. The screen is reached from row 7 of the
 * Me tab or built directly. Its version label shows a longer build string only after five quick
 * taps. Row 2 logs out through a confirm dialog and the backend, while row 3 logs out locally at
 * once. Each test logs in first, then checks both the app's session in UserManager and the
 * backend's token map in state(), so the order of login, taps and dialog answers matters.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import unnamed.UserCenterFragment;

public class SettingsActivityTest extends BackendTest {
    /** Taps the settings row. */
    private static void tap(SettingsActivity settings, int position) {
        row(settings.recyclerView, position).performClick();
    }

    /**
     * Consumes the next started activity and returns its class name, or null when the screen
     * started nothing; the tests use it to see whether a logout sent the user to LoginActivity.
     */
    private static String loggedOutTo(SettingsActivity settings) {
        Intent next = shadowOf(settings).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsShowTheVersionAndLogOutAfterAsking() throws Exception {
        login("13800000001", "123456");
        String token = UserManager.getInstance().getToken();
        UserCenterFragment me = openMeTab();
        MainActivity main = (MainActivity) me.getActivity();
        row(me.recyclerView, 7).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        TextView version = settings.findViewById(R.id.tv_version);
        assertEquals("Version 1.0.0", version.getText().toString());
        // The clock moves a minute ahead before tapping, and the taps that follow have no time
        // passing between them.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        // Four quick taps leave the label as it was; the fifth swaps in the full build string.
        assertEquals("Version 1.0.0", version.getText().toString());
        version.performClick();
        assertEquals("Version 1.0.0_android04_0(2021/06/08 10:45:39)", version.getText().toString());

        tap(settings, 2);
        assertEquals("Do you want to log out?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message)).getText().toString());
        // Opening the dialog alone starts nothing: the logout waits for the positive button.
        assertNull(loggedOutTo(settings));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        // The logout goes through the backend and finishes later, so the test peeks without
        // consuming until an activity has started.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), loggedOutTo(settings));
        // The token read before logout must be gone from the backend's token map.
        assertFalse(state().tokens.containsKey(token));
        assertFalse(UserManager.getInstance().isLogin());
        // The Me tab, still alive behind settings, resets to the logged-out labels: the
        // no-nickname text and an empty phone.
        waitFor(() -> me.nicknameText.getText().toString().equals("No nickname"));
        assertEquals("", me.phoneText.getText().toString());
    }

    @Test
    public void fiveSlowTapsCancelAFailedBackendAndTheLastEntry() throws Exception {
        login("13800000001", "123456");
        String token = UserManager.getInstance().getToken();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = settings.findViewById(R.id.tv_version);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        for (int i = 0; i < 5; i++) {
            version.performClick();
            // With 300 ms between taps, five taps span 1.2 s and leave the label unchanged, unlike
            // the five instant taps of the first test.
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        }
        assertEquals("Version 1.0.0", version.getText().toString());

        tap(settings, 2);
        // The negative button dismisses the dialog with no logout and no started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        assertNull(loggedOutTo(settings));
        assertTrue(UserManager.getInstance().isLogin());

        // the last entry signs out here at once, without the backend
        tap(settings, 3);
        assertEquals(LoginActivity.class.getName(), loggedOutTo(settings));
        assertFalse(UserManager.getInstance().isLogin());
        // The backend still holds the token, so row 3 never asked it to log out.
        assertTrue(state().tokens.containsKey(token));

        // a backend that refuses the logout still leaves the app logged out
        login("13800000001", "123456");
        // Emptying the token map makes the backend reject this fresh session's logout request.
        state().tokens.clear();
        tap(settings, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), loggedOutTo(settings));
        assertFalse(UserManager.getInstance().isLogin());
    }
}
