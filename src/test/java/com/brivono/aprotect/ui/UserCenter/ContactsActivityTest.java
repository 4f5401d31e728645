package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivono.aprotect.JobTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserCenterFragment;

public class ContactsActivityTest extends JobTest {

    /** Opens the me tab of a new main screen and taps its menu row; returns the screen the row starts. */
    public static Intent openMeRow(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        UserCenterFragment me = (UserCenterFragment) main.fragments[3];
        waitFor(() -> me.adapter != null && me.adapter.getItemCount() > position);
        shadowOf(main).clearNextStartedActivities();
        row(me.recyclerView, position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The laid-out row at an adapter position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void add(Dialog dialog, String phone) {
        ((EditText) dialog.findViewById(R.id.add_contact_name)).setText("Aunt");
        ((EditText) dialog.findViewById(R.id.add_contact_phone)).setText(phone);
        dialog.findViewById(R.id.add_contact_ok).performClick();
    }

    @Test
    public void contactsAreListedAddedMessagedAndDeleted() throws Exception {
        login("13800000001", "123456");
        Intent intent = openMeRow(3);
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());
        ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, screen.addContactBtn.getVisibility());

        // the dialog refuses an empty phone, shows the backend's refusal of a known one, then adds
        screen.addContactBtn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        add(dialog, "");
        assertEquals(screen.getString(R.string.toast_input_search), ShadowToast.getTextOfLatestToast());
        add(dialog, screen.contacts.get(0).getPhone());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("this phone is already an emergency contact", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        add(dialog, "13900000009");
        waitFor(() -> screen.adapter.getItemCount() == 3);
        assertFalse(dialog.isShowing());
        assertEquals(View.INVISIBLE, screen.addContactBtn.getVisibility());

        row(screen.recyclerView, 2).findViewById(R.id.contact_send).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(screen.getString(R.string.contact_message_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, state().contacts.get(2).notified);

        row(screen.recyclerView, 2).findViewById(R.id.contact_delete).performClick();
        waitFor(() -> screen.adapter.getItemCount() == 2);
        assertEquals(2, state().contactsOf(state().byPhone("13800000001").cid).size());
        assertEquals(View.VISIBLE, screen.addContactBtn.getVisibility());
    }
}
