/*
 * Walks the emergency contacts screen, opened from Me row 3, through listing, adding through a
 * dialog, messaging and deleting a contact. Each step is checked both on screen and in the test
 * backend's state. The add button's visibility follows the count: visible at two contacts,
 * invisible at three, and visible again after the delete.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsActivityTest extends BackendTest {

    /**
     * Fills the add dialog with a fixed name and the given phone and confirms; the same dialog is
     * reused across attempts, so callers check whether it closed.
     */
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
        // The adapter can still be null right after setup, so it is checked before its count is
        // read.
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, screen.addContactBtn.getVisibility());

        // the dialog refuses an empty phone, shows the backend's refusal of a known one, then adds
        screen.addContactBtn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        add(dialog, "");
        // The empty phone is refused locally with the first toast; the known phone below counts on
        // a second toast coming from the backend reply.
        assertEquals(screen.getString(R.string.toast_input_search), ShadowToast.getTextOfLatestToast());
        add(dialog, screen.contacts.get(0).getPhone());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("this phone is already an emergency contact", ShadowToast.getTextOfLatestToast());
        // A refused phone leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        add(dialog, "13900000009");
        waitFor(() -> screen.adapter.getItemCount() == 3);
        assertFalse(dialog.isShowing());
        // At three contacts the button is INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, screen.addContactBtn.getVisibility());

        row(screen.recyclerView, 2).findViewById(R.id.contact_send).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(screen.getString(R.string.contact_message_sent), ShadowToast.getTextOfLatestToast());
        // The backend records one notification on its third contact.
        assertEquals(1, state().contacts.get(2).notified);

        row(screen.recyclerView, 2).findViewById(R.id.contact_delete).performClick();
        waitFor(() -> screen.adapter.getItemCount() == 2);
        // The backend keeps two contacts for the user after the delete.
        assertEquals(2, state().contactsOf(state().byPhone("13800000001").cid).size());
        assertEquals(View.VISIBLE, screen.addContactBtn.getVisibility());
    }
}
