/*
 * Covers the location reminder screens reached from Me row 1: a non-VIP user is sent to the unlock
 * screen, while a VIP user lists, adds, edits and deletes reminders. Results pass between screens
 * by hand: child builds the screen a parent started for a result, and back feeds that screen's
 * result code and intent to the parent. Adding runs list, edit, friend chooser, map place chooser
 * and back to edit, with the edit screen's save checks in between. Three reminders seeded on the
 * backend plus the added one reach the limit at which the add button hides.
 */
package com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.FriendsListManager;
import com.brivono.aprotect.server.LocationService;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.State;

public class RemindCoordinateTest extends BackendTest {

    /** Builds the screen the parent started for a result; the request is kept to hand the result back. */
    private static <T extends Activity> T child(Activity parent, Class<T> cls) {
        // Reads the intent the parent started for a result and checks that it targets cls before
        // building that screen from it.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Hands a closed screen's result back to the parent that started it. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own starting intent serves as the request, so the parent matches the result
        // to the request it made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps save and expects the given validation toast; used only where a check should fail.
     */
    private static void save(RemindCoordinateEditActivity edit, int toast) {
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(edit.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonVipUsersGetTheNoticeAndTheUnlockScreen() {
        login("13800000001", "123456");
        // Without VIP, row 1 starts the unlock screen and shows the needs-VIP notice.
        assertEquals(UnlockActivity.class.getName(), openMeRow(1).getComponent().getClassName());
        assertEquals(app.getString(R.string.noticemsg_needopenvip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindersAreAddedEditedAndDeletedUpToFive() throws Exception {
        makeVip("13800000001");
        login("13800000001", "123456");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.35);
        // A GPS location at 39.95, 116.35; together with the created location service, it is the
        // device position the map's locate button returns to below.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Robolectric.buildService(LocationService.class).create();
        String dad = state().byPhone("13800000001").cid;
        // Three seeded reminders plus the one added below make four reminders, and the add button
        // is GONE once the list counts five items.
        for (String title : Arrays.asList("School", "Park", "Shop")) {
            State.Geofence g = new State.Geofence();
            g.geoId = state().nextGeoId++;
            g.cid = dad;
            g.title = title;
            state().geofences.add(g);
        }
        Intent intent = openMeRow(1);
        waitFor(() -> FriendsListManager.getInstance().getFriends().size() == 2);
        RemindCoordinateListActivity list = Robolectric.buildActivity(RemindCoordinateListActivity.class, intent).setup().get();
        // The adapter counts one item more than the stored reminders: four for three, five after
        // the add, with the new reminder at row 4.
        waitFor(() -> list.adapter != null && list.adapter.getItemCount() == 4);
        assertEquals(View.VISIBLE, list.addButton.getVisibility());

        list.findViewById(R.id.help_btn).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // add: the save checks title, friends and place in that order
        list.addButton.performClick();
        RemindCoordinateEditActivity edit = child(list, RemindCoordinateEditActivity.class);
        save(edit, R.string.msg_input_title);
        ((EditText) edit.findViewById(R.id.title_view)).setText("Granny's");
        save(edit, R.string.msg_choose_friends);

        edit.findViewById(R.id.friends_view).performClick();
        ChooseFriendsActivity friends = child(edit, ChooseFriendsActivity.class);
        waitFor(() -> friends.adapter != null && friends.adapter.getItemCount() == 2);
        // A pull to refresh must end with the spinner stopped.
        pull(friends.refreshLayout);
        assertFalse(friends.refreshLayout.isRefreshing());
        friends.findViewById(R.id.btn_done).performClick();
        // After done, both friends are selected; tapping row 1 then unchecks it, leaving only the
        // first friend.
        waitFor(() -> friends.selectedIds.size() == 2);
        row(friends.recyclerView, 1).performClick();
        assertFalse(((CheckBox) row(friends.recyclerView, 1).findViewById(R.id.choose_friend_check)).isChecked());
        String wife = friends.friends.get(0).cid;
        assertEquals(List.of(wife), friends.selectedIds);
        friends.findViewById(R.id.btn_back).performClick();
        back(edit, friends);
        // The edit screen shows the chosen friend by nickname.
        assertEquals("Wife", text(edit, R.id.friends_view));
        save(edit, R.string.msg_choose_address);

        edit.findViewById(R.id.view_address).performClick();
        ChooseMapAddressActivity map = child(edit, ChooseMapAddressActivity.class);
        // a new reminder's map opens at the device's fix, and locate goes back there
        map.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.0, 116.0)));
        map.findViewById(R.id.btn_locate).performClick();
        // Locate brings the camera back to the simulated latitude after the manual move to 39.0.
        assertEquals(39.95, map.aMap.getCameraPosition().target.latitude, 1e-9);
        // the user drags the map to the square; places near the new centre are listed
        map.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9087, 116.3975)));
        // Moving the centre lists nearby places; the wait holds until five results arrive with the
        // bakery first.
        waitFor(() -> map.adapter != null && map.addresses.size() == 5
                && map.addresses.get(0).title.equals("Lantern Street Bakery"));
        // Row 1, the second place, becomes the reminder's place; its name and address fill the
        // edit screen.
        row(map.recyclerView, 1).performClick();
        map.findViewById(R.id.btn_done).performClick();
        back(edit, map);
        assertEquals("Willow Court Pharmacy", text(edit, R.id.view_desc));
        assertEquals("21 Willow Court", text(edit, R.id.view_address));

        edit.findViewById(R.id.save_btn).performClick();
        waitFor(edit::isFinishing);
        back(list, edit);
        waitFor(() -> list.adapter.getItemCount() == 5);
        // The new reminder is the last geofence in the backend, with only the chosen friend.
        State.Geofence saved = state().geofences.get(state().geofences.size() - 1);
        assertEquals("Granny's", saved.title);
        assertEquals(List.of(wife), saved.friends);
        assertEquals(View.GONE, list.addButton.getVisibility());

        // edit shows the saved values
        row(list.listView, 4).performClick();
        edit = child(list, RemindCoordinateEditActivity.class);
        assertEquals("Granny's", text(edit, R.id.title_view));
        assertEquals("Wife", text(edit, R.id.friends_view));
        assertEquals("Willow Court Pharmacy", text(edit, R.id.view_desc));
        assertEquals("21 Willow Court", text(edit, R.id.view_address));

        // Deleting from the list removes the geofence on the backend and brings the add button
        // back.
        row(list.listView, 4).findViewById(R.id.coordinate_delete).performClick();
        waitFor(() -> list.adapter.getItemCount() == 4);
        assertFalse(state().geofences.contains(saved));
        assertEquals(View.VISIBLE, list.addButton.getVisibility());
    }
}
