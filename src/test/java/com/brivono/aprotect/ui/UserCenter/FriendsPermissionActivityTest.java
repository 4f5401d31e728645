/*
 * Checks the friends screen opened from Me row 2: toggling a friend's hide switch, renaming a
 * friend through the nickname screen, and deleting a friend behind a confirm dialog. Each action
 * is checked on the backend's relation record and then on the reloaded list. The Relation fetched
 * after loading is read again after later steps, so the checks rely on the backend changing that
 * same object.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class FriendsPermissionActivityTest extends BackendTest {

    /**
     * Reads the name shown in the given list row.
     */
    private String name(FriendsPermissionActivity screen, int position) {
        return ((TextView) row(screen.recyclerView, position).findViewById(R.id.care_list_name)).getText().toString();
    }

    @Test
    public void friendsAreHiddenRenamedAndDeleted() throws Exception {
        login("13800000001", "123456");
        Intent intent = openMeRow(2);
        assertEquals(FriendsPermissionActivity.class.getName(), intent.getComponent().getClassName());
        FriendsPermissionActivity screen = Robolectric.buildActivity(FriendsPermissionActivity.class, intent).setup().get();
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);
        assertEquals("Wife", name(screen, 0));
        // Relation between the user and the first listed friend, held to watch the backend's hide
        // and nickname changes directly.
        State.Relation wife = state().relation(state().byPhone("13800000001").cid, screen.careList.get(0).getCid());

        // hide flips on the backend, then the reloaded list shows it
        row(screen.recyclerView, 0).findViewById(R.id.care_list_hide).performClick();
        // The list item shows the hide flag only after the list reloads, hence the wait before the
        // backend check.
        waitFor(() -> screen.careList.get(0).getHide() == 1);
        assertEquals(1, wife.hide);
        assertEquals(screen.getString(R.string.theme_permission_change_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) row(screen.recyclerView, 0).findViewById(R.id.care_list_hide)).isChecked());

        // the row opens the rename screen for that friend; the list shows the new name once it closes
        row(screen.recyclerView, 0).findViewById(R.id.content).performClick();
        Intent rename = shadowOf(screen).getNextStartedActivity();
        assertEquals(NickNameActivity.class.getName(), rename.getComponent().getClassName());
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, rename).setup().get();
        ((EditText) nick.findViewById(R.id.nick_name)).setText("Honey");
        nick.findViewById(R.id.ok_button).performClick();
        // Saving closes the nickname screen; the list shows the new name later, so it has its own
        // wait.
        waitFor(nick::isFinishing);
        assertEquals("Honey", wife.nickname);
        waitFor(() -> name(screen, 0).equals("Honey"));

        // delete asks first: no keeps the friend, yes removes it
        for (int button : new int[]{R.id.confirm_negative, R.id.confirm_positive}) {
            row(screen.recyclerView, 1).findViewById(R.id.care_list_delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.nick_name_delete_friend_title),
                    ((TextView) confirm.findViewById(R.id.confirm_title)).getText().toString());
            confirm.findViewById(button).performClick();
            // Either button closes the dialog.
            assertFalse(confirm.isShowing());
        }
        waitFor(() -> screen.adapter.getItemCount() == 1);
        assertEquals(1, state().relationsOf(state().byPhone("13800000001").cid).size());
        // The renamed friend is the one left.
        assertEquals("Honey", name(screen, 0));
    }
}
