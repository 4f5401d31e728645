/*
 * Drives the me tab: the header's nickname and phone, the nine menu rows and the screens they
 * open, the membership text, reloads by pull and by the eb_load_user_info event, and the share
 * chooser. meTab opens the tab through openMeTab and keeps its activity in main, which tap() then
 * reads: it clicks a row and returns the class name of the next started activity. Backend changes
 * made through state() and makeVip are followed by a reload before the tab is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;
import com.brivono.aprotect.ui.UserCenter.FriendsPermissionActivity;
import com.brivono.aprotect.ui.UserCenter.LocationSettingActivity;
import com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.brivono.aprotect.ui.UserCenter.SettingsActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;
import com.brivono.aprotect.ui.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserCenterFragmentTest extends BackendTest {
    private MainActivity main;

    /** Starts the app on the me tab, once its menu is built. */
    private UserCenterFragment meTab() {
        UserCenterFragment me = openMeTab();
        main = (MainActivity) me.getActivity();
        return me;
    }

    private static String text(UserCenterFragment me, int position, int id) {
        return ((TextView) row(me.recyclerView, position).findViewById(id)).getText().toString();
    }

    /** Taps the menu row and answers the screen it started. */
    private String tap(UserCenterFragment me, int position) {
        row(me.recyclerView, position).performClick();
        // getNextStartedActivity() gives null when nothing was started, so tap() suits only rows
        // that open a screen at once.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMeTabShowsTheUserOpensItsEntriesAndReloads() throws Exception {
        login("13800000001", "123456");
        UserCenterFragment me = meTab();
        assertEquals("Dad", me.nicknameText.getText().toString());
        assertEquals("13800000001", me.phoneText.getText().toString());
        assertEquals("Not a member", text(me, 0, R.id.user_item_vip));
        String[] names = {"Membership", "Location reminders", "Friend permissions", "Emergency contacts", "User guide",
                "Share the app", "Terms of service", "Settings", "Location settings"};
        // Parallel to names. Row 1 opens the unlock screen for a non-member; row 5, share, has
        // null and is skipped here, as shareOpensTheChooserWithTheBackendsTextAndLink tests it.
        Class<?>[] screens = {UnlockActivity.class, UnlockActivity.class, FriendsPermissionActivity.class, ContactsActivity.class,
                WebActivity.class, null, WebActivity.class, SettingsActivity.class, LocationSettingActivity.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(me, i, R.id.user_item_name));
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), tap(me, i));
            }
        }
        // reminders need a membership
        assertTrue(ShadowToast.showedToast("This feature needs a membership"));
        // a membership that the care tab's reload brings shows here too
        makeVip("13800000001");
        main.findViewById(R.id.tab_care).performClick();
        // The care tab's pull reload is what brings the new membership; the me tab is then
        // expected to show it without its own reload.
        pull(((MyCarePeopleFragment) main.fragments[0]).refreshLayout);
        main.findViewById(R.id.tab_me).performClick();
        waitFor(() -> text(me, 0, R.id.user_item_vip).startsWith("Member until"));

        state().byPhone("13800000001").nickname = "Papa";
        // A pull on the me tab picks up the backend's new nickname; the event below does the same
        // without a pull.
        pull(me.refreshLayout);
        waitFor(() -> me.nicknameText.getText().toString().equals("Papa"));
        state().byPhone("13800000001").nickname = "Father";
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
        waitFor(() -> me.nicknameText.getText().toString().equals("Father"));
    }

    @Test
    public void loggedOutTapsLogInAndAnEmptyNameOrAVipShowAsSuch() throws Exception {
        UserCenterFragment me = meTab();
        // With no one logged in the header shows the placeholder name.
        assertEquals("No nickname", me.nicknameText.getText().toString());
        // Row 7 is Settings; logged out it opens login instead.
        assertEquals(LoginActivity.class.getName(), tap(me, 7));
        main.findViewById(R.id.user_top_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        makeVip("13800000003");
        login("13800000003", "345678");
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
        waitFor(() -> me.phoneText.getText().toString().equals("13800000003"));
        assertEquals("No nickname", me.nicknameText.getText().toString());
        // vipUntil is in seconds, so it is multiplied by 1000 for the millisecond formatter; the
        // row shows the result after its label.
        String until = DateUtils.format(state().byPhone("13800000003").vipUntil * 1000, "yyyy-MM-dd HH:mm:ss");
        assertEquals("Member until " + until, text(me, 0, R.id.user_item_vip));
        // With a membership, the reminders row opens the reminder list instead of the unlock
        // screen.
        assertEquals(RemindCoordinateListActivity.class.getName(), tap(me, 1));

        // a failed reload tells why and keeps what the tab showed
        state().tokens.clear();
        pull(me.refreshLayout);
        waitFor(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000003", me.phoneText.getText().toString());
        assertEquals(9, me.adapter.getItemCount());
    }

    @Test
    public void shareOpensTheChooserWithTheBackendsTextAndLink() throws Exception {
        login("13800000001", "123456");
        UserCenterFragment me = meTab();
        // Row 5 is share; its chooser may start later, hence the wait.
        row(me.recyclerView, 5).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Dad invites you to share locations with aProtect, install it here: https://app.example/download?inviter=13800000001",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // With the tokens cleared, share fails with the backend's message shown as a toast.
        state().tokens.clear();
        row(me.recyclerView, 5).performClick();
        waitFor(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
    }
}
