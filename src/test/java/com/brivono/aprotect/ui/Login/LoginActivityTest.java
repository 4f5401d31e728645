/*
 * Drives the login screen through Robolectric against the test backend that BackendTest supplies,
 * covering both the route in from the map tab and the local input checks. The openLogin helper
 * builds the screen from an intent, fills the phone and password fields and taps login. Each test
 * then reads the backend's state() and the UserManager singleton to see whether a session was
 * stored.
 */
package com.brivono.aprotect.ui.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTest {
    /**
     * Returns the screen right after the tap, so callers wait for any backend reply themselves.
     */
    private LoginActivity openLogin(Intent intent, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.phoneInput.setText(phone);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginFromTheMapStoresTheSessionAndReloadsTheTabs() throws Exception {
        makeVip("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_map).performClick();
        // Drops activities started while switching tabs, so the next started activity read below
        // is the one the list button opens.
        shadowOf(main).clearNextStartedActivities();
        // a logged-out tap on the map opens the login screen
        main.findViewById(R.id.btn_list).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = openLogin(intent, "13800000001", "123456");
        waitFor(login::isFinishing);
        String token = UserManager.getInstance().getToken();
        // The token still reads the same after clear(), so the session was kept beyond the
        // in-memory fields.
        UserManager.getInstance().clear();
        assertEquals(token, UserManager.getInstance().getToken());
        // The backend binds the issued token to cid 1, and the same cid is stored locally.
        assertEquals("1", state().tokens.get(token));
        assertEquals("1", UserManager.getInstance().getCid());
        assertEquals(state().byPhone("13800000001").vipUntil, UserManager.getInstance().getVip_expired_at());
        // the tabs reload: the map's header list gets the placeholder, oneself and the two friends
        waitFor(() -> main.mapFragment.friendItems.size() == 4);
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        // A phone of one space counts as empty, and the phone is checked before the password.
        openLogin(null, " ", "123456");
        assertEquals(app.getString(R.string.toast_input_phone), ShadowToast.getTextOfLatestToast());
        openLogin(null, "13800000001", "");
        assertEquals(app.getString(R.string.toast_input_password), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // No token was issued, so neither empty-field attempt reached the backend.
        assertTrue(state().tokens.isEmpty());

        LoginActivity login = openLogin(null, "13800000001", "654321");
        // The toast carries the backend's own error text, and the screen stays open without a
        // session.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
