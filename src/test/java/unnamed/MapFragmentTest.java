/*
 * Drives the map tab of MainActivity under Robolectric against the backend state that BackendTest
 * exposes. It checks people markers and the list above the map, the locate and list buttons,
 * refresh on tab changes, lookups by phone number, map types, and the screens opened from lookups,
 * list rows and markers. Every test begins with openMap, which fills the main and map fields that
 * all helpers read. lookUp and started are usually used together: the first shows a TraceDialog
 * for a number, the second waits for and consumes the next started activity and checks its class.
 * Results that come later are awaited with waitFor rather than asserted at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.Map.LocationTimeLineActivity;
import com.brivono.aprotect.ui.Map.TraceActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;
import com.brivono.aprotect.ui.mycare.AddMyCarePeopleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import backend.State;

public class MapFragmentTest extends BackendTest {
    /**
     * Both are set by openMap, which every test calls first; the helpers below read them without
     * checks.
     */
    private MainActivity main;
    private MapFragment map;

    /** Logs in, opens MainActivity on the map tab and, if located, gives the system a fix at 39.95, 116.35. */
    private void openMap(String phone, String password, boolean located) {
        login(phone, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_map).performClick();
        map = main.mapFragment;
        if (located) {
            locate();
        }
        // Drops any activity started during setup, so started() and getNextStartedActivity() only
        // see what the test's own taps launch; otherwise a screen opened while loading would be
        // dequeued first and fail the class check.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * These coordinates are the camera target that mapShowsPeopleRefreshesAndLocates expects after
     * the locate button.
     */
    private void locate() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** A new fix of Wife's, minutes ago. */
    private void addPosition(double lat, int minutes) throws Exception {
        State.Position p = new State.Position();
        p.cid = "2";
        p.lat = lat;
        p.lng = 116.2;
        // The long literal keeps the product in long arithmetic: 60 minutes gives 3,600,000 ms
        // before now, and counts above 35,791 would overflow an int.
        p.time = System.currentTimeMillis() - minutes * 60000L;
        state().positions.add(p);
    }

    /**
     * Returns the objects attached to markers, which the tests compare with cids. A lat of 0
     * matches every marker; any other value must equal the stored latitude exactly, as with
     * 39.9139, since the doubles are compared with ==.
     */
    private List<Object> markers(double lat) {
        return map.aMap.getMapScreenMarkers().stream().filter(m -> lat == 0 || m.getPosition().latitude == lat)
                .map(Marker::getObject).collect(Collectors.toList());
    }

    /**
     * Each call consumes one started activity, so consecutive calls check consecutive launches in
     * order.
     */
    private Intent started(Class<?> screen) {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View lookUp(String phone) {
        // Kept so the wait below passes only on a dialog opened by this search, not on a
        // TraceDialog left from an earlier lookUp.
        Object before = ShadowDialog.getLatestDialog();
        map.searchEditText.setText(phone);
        main.findViewById(R.id.btn_search).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TraceDialog);
        // The decor view lets callers find trace_address and trace_btn inside the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void tapListItem(int position) {
        // Nothing started by the tap is checked here; callers check started activities or toasts
        // themselves.
        row(map.friendsRecyclerView, position).performClick();
        waitFor(() -> true);
    }

    @Test
    public void mapShowsPeopleRefreshesAndLocates() throws Exception {
        openMap("13800000001", "123456", false);
        // the locate button waits for a fix
        main.findViewById(R.id.btn_loc).performClick();
        // Before any fix there are two markers and four list entries; the locate() below adds the
        // third marker.
        waitFor(() -> markers(0).size() == 2 && map.friendItems.size() == 4);
        locate();
        waitFor(() -> markers(0).size() == 3);
        assertTrue(markers(0).containsAll(List.of("1", "2", "3")));
        // The list holds an entry with cid -2 ahead of the three people, in this order.
        assertEquals(List.of("-2", "1", "2", "3"), map.friendItems.stream().map(p -> p.getCid()).collect(Collectors.toList()));

        // the list button toggles the header list
        assertEquals(View.VISIBLE, map.friendsRecyclerView.getVisibility());
        main.findViewById(R.id.btn_list).performClick();
        assertEquals(View.GONE, map.friendsRecyclerView.getVisibility());
        main.findViewById(R.id.btn_list).performClick();
        assertEquals(View.VISIBLE, map.friendsRecyclerView.getVisibility());

        // Moving away first makes the next assertions prove that the locate button moved the
        // camera back to the fix, not that it never left.
        map.aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.0, 116.0)));
        main.findViewById(R.id.btn_loc).performClick();
        assertEquals(39.95, map.aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.35, map.aMap.getCameraPosition().target.longitude, 1e-9);

        // the refresh stops off the map tab and fetches new positions when back
        main.findViewById(R.id.tab_care).performClick();
        assertNull(map.refreshTimer);
        // Added while the map tab is hidden, so the marker at 39.8 can only come from the fetch
        // made on return.
        addPosition(39.8, 0);
        main.findViewById(R.id.tab_map).performClick();
        waitFor(() -> markers(39.8).size() == 1);
    }

    @Test
    public void lookupPlacesOneMarkerAndShowsTheDialog() throws Exception {
        openMap("13800000001", "123456", true);
        waitFor(() -> markers(0).size() == 3);
        map.searchEditText.setText("  ");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(app.getString(R.string.toast_input_search), ShadowToast.getTextOfLatestToast());
        // Blank input is refused before any lookup, so no TraceDialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TraceDialog);

        View dialog = lookUp(" 138 0000 0002 ");
        // Spaces are stripped and the field is rewritten with the bare number.
        assertEquals("13800000002", map.searchEditText.getText().toString());
        assertEquals(state().addressAt(39.9139, 116.3912), ((TextView) dialog.findViewById(R.id.trace_address)).getText().toString());
        // Two markers at this latitude: the person's own and the search marker placed on the same
        // fix.
        assertEquals(2, markers(39.9139).size());
        // not VIP: a friend and anyone else go to unlock
        dialog.findViewById(R.id.trace_btn).performClick();
        started(UnlockActivity.class);
        lookUp("13800000004").findViewById(R.id.trace_btn).performClick();
        started(UnlockActivity.class);

        // after a refresh a new lookup still leaves one search marker
        Marker before = map.aMap.getMapScreenMarkers().get(0);
        main.findViewById(R.id.tab_care).performClick();
        main.findViewById(R.id.tab_map).performClick();
        waitFor(() -> !map.aMap.getMapScreenMarkers().contains(before));
        // the search marker put back still stands for the one looked up
        assertEquals(List.of("4"), markers(39.93));
        lookUp("13800000002");
        // Four markers means three people plus one search marker; two at 39.9139 shows the earlier
        // search marker for cid 4 was replaced, not kept beside the new one.
        waitFor(() -> markers(0).size() == 4);
        assertEquals(2, markers(39.9139).size());
    }

    @Test
    public void vipTraceButtonOpensTheTraceOfAFriendAndAddsOthers() throws Exception {
        makeVip("13800000001");
        openMap("13800000001", "123456", false);
        waitFor(() -> map.friendItems.size() == 4);
        // one's own phone before the system has a fix
        lookUp("13800000001").findViewById(R.id.trace_btn).performClick();
        // Each launch is read from the bundle extra named bundle: isMe for one's own number, cid
        // for a friend.
        assertTrue(started(TraceActivity.class).getBundleExtra("bundle").getBoolean("isMe"));
        lookUp("13800000002").findViewById(R.id.trace_btn).performClick();
        assertEquals("2", started(TraceActivity.class).getBundleExtra("bundle").getString("cid"));
        lookUp("13800000004").findViewById(R.id.trace_btn).performClick();
        // A number not among the people opens the add screen with that number as the phone extra.
        assertEquals("13800000004", started(AddMyCarePeopleActivity.class).getStringExtra("phone"));
    }

    @Test
    public void addMenuSwitchesTheMapType() {
        openMap("13800000001", "123456", false);
        int[] buttons = {R.id.map_type_satellite, R.id.map_type_night, R.id.map_type_normal};
        int[] types = {AMap.MAP_TYPE_SATELLITE, AMap.MAP_TYPE_NIGHT, AMap.MAP_TYPE_NORMAL};
        // Each button pairs with the type at the same index. The menu is reopened every round
        // because a choice closes it, and ending with normal after night shows normal is set too,
        // not merely left as the initial type.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(R.id.btn_add).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(types[i], map.aMap.getMapType());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void tappingAPersonOpensTheTraceAndItsTimeline() throws Exception {
        openMap("13800000001", "123456", true);
        // Also waits for the own marker, which the tap at the end of this test must hit.
        waitFor(() -> map.friendItems.size() == 4 && map.selfMarker != null);
        tapListItem(0);
        // Entry 0 is the cid -2 entry, which starts no screen; entry 2 is cid 2, matching the list
        // order asserted in the first test.
        assertNull(shadowOf(main).getNextStartedActivity());
        tapListItem(2);
        Intent intent = started(TraceActivity.class);
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("2", bundle.getString("cid"));
        assertEquals(39.9139, bundle.getDouble("lat"), 1e-9);
        assertEquals(116.3912, bundle.getDouble("lng"), 1e-9);

        // Built from the started intent, so the trace screen is checked with exactly the extras
        // the map sent.
        TraceActivity trace = Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
        assertEquals("Wife", ((TextView) trace.findViewById(R.id.trace_title)).getText().toString());
        // the last 12 h: the fixes of 9 and 300 minutes ago
        waitFor(() -> trace.aMap.getPolylines().size() == 1);
        assertEquals(2, trace.aMap.getPolylines().get(0).getPoints().size());
        trace.findViewById(R.id.btn_timeline).performClick();
        intent = shadowOf(trace).getNextStartedActivity();
        LocationTimeLineActivity timeline = Robolectric.buildActivity(LocationTimeLineActivity.class, intent).setup().get();
        waitFor(() -> timeline.adapter != null && timeline.adapter.getItemCount() == 2);
        // The first timeline entry has the address of the fix at 39.9, 116.385.
        assertEquals(state().addressAt(39.9, 116.385), timeline.timeLines.get(0).getAddress());
        // pulling reloads the window
        addPosition(39.91, 60);
        pull(timeline.refreshLayout);
        waitFor(() -> timeline.adapter.getItemCount() == 3);

        // a tap on one's own marker, in the middle of the map once located
        main.findViewById(R.id.btn_loc).performClick();
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at a point 2 pixels above the centre of the map view; the test expects it to
        // hit one's own marker.
        float x = map.mapView.getWidth() / 2f, y = map.mapView.getHeight() / 2f - 2;
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        bundle = started(TraceActivity.class).getBundleExtra("bundle");
        assertTrue(bundle.getBoolean("isMe"));
        // One's own trace is sent with an empty cid and isMe set.
        assertEquals("", bundle.getString("cid"));
        assertEquals(39.9087, bundle.getDouble("lat"), 1e-9);
    }

    @Test
    public void anEmptyTrackShowsTheNoPositionToast() {
        // Dad hides his position from Son
        openMap("13800000003", "345678", false);
        waitFor(() -> map.friendItems.size() == 3);
        // Entry 2 again, here a person whose track comes back empty for this user.
        tapListItem(2);
        waitFor(() -> app.getString(R.string.toast_position_empty).equals(ShadowToast.getTextOfLatestToast()));
        // No trace screen opens when the track is empty.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
