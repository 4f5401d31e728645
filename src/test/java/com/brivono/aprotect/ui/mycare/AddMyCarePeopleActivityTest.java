/*
 * Tests the screen that invites people into the user's care list, opened by the add button on the
 * first main tab. Row 0 of its list holds a phone field and an invite button, and the invites fill
 * the later rows. The backend's applies list in state() holds the same invites. A phone unknown to
 * the backend leads to an SMS intent instead of a recorded invite. The backend refuses
 * self-invites and phones already in the care list.
 */
package com.brivono.aprotect.ui.mycare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddMyCarePeopleActivityTest extends BackendTest {
    /**
     * Set by tapAdd, which builds a new MainActivity on each call.
     */
    private MainActivity main;

    /** Taps the care list's "+" and returns the screen it opens. */
    private Intent tapAdd() {
        // A fresh MainActivity means the started-activity queue holds only what its startup and
        // this tap produced.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.fragments[0].getView().findViewById(R.id.btn_add_care_people).performClick();
        // Taken before the queue is cleared, so the screen opened by the add button is kept.
        Intent next = shadowOf(main).getNextStartedActivity();
        // and the location permission request of MainActivity
        shadowOf(main).clearNextStartedActivities();
        return next;
    }

    private static View row(AddMyCarePeopleActivity screen, int position) {
        return row(screen.recyclerView, position);
    }

    /**
     * Types the phone into row 0 and taps invite; the backend answers later, so callers wait on
     * the list size, a toast or a started activity.
     */
    private static void invite(AddMyCarePeopleActivity screen, String phone) {
        ((EditText) row(screen, 0).findViewById(R.id.apply_phone_input)).setText(phone);
        row(screen, 0).findViewById(R.id.apply_invite).performClick();
    }

    @Test
    public void invitesAreRecordedSentBySmsAndDeleted() throws Exception {
        login("13800000002", "234567");
        Intent intent = tapAdd();
        assertEquals(AddMyCarePeopleActivity.class.getName(), intent.getComponent().getClassName());
        AddMyCarePeopleActivity screen = Robolectric.buildActivity(AddMyCarePeopleActivity.class, intent).setup().get();
        waitFor(() -> screen.adapter != null);
        // applyItems grows by one for each recorded invite and shrinks by one on delete.
        assertEquals(1, screen.applyItems.size());

        invite(screen, "13800000003");
        waitFor(() -> screen.applyItems.size() == 2);
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", state().applies.get(1).toPhone);

        invite(screen, "13900000099");
        // No invite is recorded for 13900000099; the screen starts an SMS compose intent whose
        // body carries the inviter's phone in the download link.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000099", sms.getDataString());
        assertEquals("Mom invites you to share locations with aProtect, install it here: https://app.example/download?inviter=13800000002",
                sms.getStringExtra("sms_body"));

        // Deleting row 1, the invite just recorded, removes it from both the list and the backend.
        row(screen, 1).findViewById(R.id.apply_delete).performClick();
        waitFor(() -> screen.applyItems.size() == 1);
        assertEquals(1, state().applies.size());
    }

    @Test
    public void invitingOneselfOrSomeoneCaredForIsRefusedAndLoggedOutAddLeadsToLogin() throws Exception {
        // Before any login the add button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), tapAdd().getComponent().getClassName());
        login("13800000001", "123456");
        AddMyCarePeopleActivity screen = Robolectric.buildActivity(AddMyCarePeopleActivity.class).setup().get();
        // This user's list starts with two rows.
        waitFor(() -> screen.applyItems.size() == 2);
        invite(screen, "13800000001");
        waitFor(() -> "you cannot invite yourself".equals(ShadowToast.getTextOfLatestToast()));
        invite(screen, "13800000003");
        waitFor(() -> "already in your care list".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused invite adds to the backend's one existing record.
        assertEquals(1, state().applies.size());
    }
}
