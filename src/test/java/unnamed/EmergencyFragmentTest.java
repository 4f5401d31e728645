/*
 * Tests the emergency tab of MainActivity. Its call-for-help dialog offers dialing the police or
 * sending an SOS, and its entries need a login. An SOS is recorded in the backend's sosLog unless
 * the user has no contacts. In that case ContactsActivity opens instead, even when MainActivity
 * was destroyed before the backend answered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EmergencyFragmentTest extends BackendTest {

    private MainActivity emergencyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_emergency).performClick();
        waitFor(() -> true);
        return main;
    }

    /** Opens the call-for-help list and taps a choice (the list's first row is its title). */
    private void choose(MainActivity main, int choice) {
        main.findViewById(R.id.call_police).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The adapter holds a title row plus two choices, so choice n sits at position n + 1:
        // choice 1, the SOS, is position 2.
        ListView list = dialog.findViewById(2131296443);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, choice + 1, choice + 1);
        // Picking a choice dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callForHelpDialsThePoliceOrSendsAnSos() throws Exception {
        login("13800000001", "123456");
        MainActivity main = emergencyTab();
        choose(main, 0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Choice 0 opens the dialer with 110 filled in rather than placing the call.
        assertEquals("tel:110", dial.getDataString());

        choose(main, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SOS sent to "));
        assertEquals(1, state().sosLog.size());
        // The SOS record carries the sender's cid.
        assertEquals(state().byPhone("13800000001").cid, state().sosLog.get(0).getString("cid"));
    }

    @Test
    public void loggedOutTapsOpenLoginAndAnSosWithoutContactsOpensTheContacts() throws Exception {
        MainActivity main = emergencyTab();
        // Drops whatever MainActivity started at startup, so each entry tap is checked alone.
        shadowOf(main).clearNextStartedActivities();
        for (int entry : new int[]{R.id.jingdi_layout, R.id.shoudian_layout, R.id.call_police}) {
            main.findViewById(entry).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Exactly one activity per tap.
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // This user has no emergency contacts, so the SOS choice opens ContactsActivity and
        // nothing is logged.
        login("13800000002", "234567");
        choose(main, 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(state().sosLog.isEmpty());

        // also when the answer comes after the app was left
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.tab_emergency).performClick();
        shadowOf(left.get()).clearNextStartedActivities();
        // The choice and the destroy both run while the test holds the monitor of state(), so a
        // backend that locks the same object cannot reply before the screen is gone.
        synchronized (state()) {
            choose(left.get(), 1);
            left.pause().stop().destroy();
        }
        waitFor(() -> shadowOf(left.get()).peekNextStartedActivity() != null);
        assertEquals(ContactsActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
