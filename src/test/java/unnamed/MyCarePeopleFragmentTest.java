/*
 * Drives the care tab, the first of MainActivity's fragments. It checks each row's address,
 * battery and network, the address cache kept for search, the unlock path for people without a
 * membership, the trace, dial and special-care actions, and rows of people without a position.
 * start() prepares the device before the activity exists: location permissions, a GPS fix, a
 * sticky battery broadcast and an active WIFI network. It then creates MainActivity, creates the
 * location service from the intent the activity started, and only then starts and resumes the
 * activity. Launches are read with nextStarted, which waits for and consumes one started activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.server.LocationService;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.Map.TraceActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MyCarePeopleFragmentTest extends BackendTest {
    private MainActivity main;

    /** Starts the app with a GPS fix, 77% battery and WIFI; MainActivity starts the location service. */
    private MyCarePeopleFragment start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4020);
        fix.setLatitude(39.9130);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 77);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still gets it at once;
        // level 77 of scale 100 is the 77% the own row shows.
        app.sendStickyBroadcast(battery);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the field that getTypeName() reads
        // is set by reflection; the own row shows it as the network.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // the tab's load comes at start, after the service's fix
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Robolectric runs no started service by itself, so the service is built from the intent
        // MainActivity recorded and created here.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        main = controller.start().postCreate(null).resume().visible().get();
        // fragments[0] is the care tab; UserCenterFragmentTest reaches it by the same index.
        return (MyCarePeopleFragment) main.fragments[0];
    }

    private static View row(MyCarePeopleFragment careTab, int position) {
        return row(careTab.recyclerView, position);
    }

    private static String text(MyCarePeopleFragment careTab, int position, int id) {
        return ((TextView) row(careTab, position).findViewById(id)).getText().toString();
    }

    @Test
    public void membersSeeTheirPeopleWithAddressesSavedForSearch() throws Exception {
        makeVip("13800000001");
        login("13800000001", "123456");
        MyCarePeopleFragment careTab = start();
        // Addresses arrive after the rows, so the wait covers the last row's address, not just the
        // count.
        waitFor(() -> careTab.visiblePeople.size() == 3 && careTab.visiblePeople.get(2).getPosition() != null);
        assertEquals("1 Cedar Park Road", text(careTab, 0, R.id.care_position));
        assertEquals("Battery 77%", text(careTab, 0, R.id.care_battery));
        assertEquals("Network: WIFI", text(careTab, 0, R.id.care_network));
        assertEquals("3 North Gate Road", text(careTab, 1, R.id.care_position));
        assertEquals("64 South Hill Avenue", text(careTab, 2, R.id.care_position));
        Cursor saved = CarePeopleDb.getInstance(app).query("");
        // Two addresses are saved, one fewer than the three rows shown.
        assertEquals(2, saved.getCount());
        saved.close();
    }

    private Intent nextStarted() {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the activity it returns, so each call sees the next launch.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void nonMembersSeeTheirOwnRowAndWhenLoggedInTheUnlockRow() {
        MyCarePeopleFragment careTab = start();
        waitFor(() -> "1 Cedar Park Road".equals(careTab.visiblePeople.get(0).getPosition()));
        // Logged out, the tab shows only the own row.
        assertEquals(1, careTab.visiblePeople.size());
        login("13800000002", "234567");
        // as the login screen does
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
        // After the reload the first row belongs to the newly logged-in user and a second row, the
        // unlock row, follows.
        waitFor(() -> careTab.visiblePeople.size() == 2 && "Mom".equals(careTab.visiblePeople.get(0).getNickname()));
        row(careTab, 1).performClick();
        assertEquals(UnlockActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Without a membership even a trace button on the own row opens the unlock screen.
        row(careTab, 0).findViewById(R.id.btn_trace_12h).performClick();
        assertEquals(UnlockActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rowActionsOpenTracesDialAndToggleSpecialCare() throws Exception {
        makeVip("13800000001");
        login("13800000001", "123456");
        MyCarePeopleFragment careTab = start();
        waitFor(() -> careTab.visiblePeople.size() == 3);
        int[] buttons = {R.id.btn_trace_12h, R.id.btn_trace_24h, R.id.btn_trace_48h, R.id.btn_trace_7d};
        // Type runs 1 to 4 for the 12 h, 24 h, 48 h and 7 d buttons, so buttons[type - 1] pairs
        // each button with the type number expected in the bundle.
        for (int type = 1; type <= 4; type++) {
            row(careTab, 1).findViewById(buttons[type - 1]).performClick();
            Intent trace = nextStarted();
            assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
            assertEquals(type, trace.getBundleExtra("bundle").getInt("type"));
            assertEquals(39.9139, trace.getBundleExtra("bundle").getDouble("lat"), 1e-9);
        }
        // Dialing fills the dialer with the row's number rather than placing a call.
        row(careTab, 1).findViewById(R.id.btn_call_people).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        assertEquals(View.GONE, row(careTab, 2).findViewById(R.id.care_special_mark).getVisibility());
        // Row 2 starts without the special mark; the toggle is awaited in the reloaded list, then
        // confirmed in the backend's relation from cid 1 to cid 3 and in the row.
        row(careTab, 2).findViewById(R.id.btn_special_care).performClick();
        waitFor(() -> careTab.visiblePeople.size() == 3 && careTab.visiblePeople.get(2).getSpecial());
        assertTrue(state().relation("1", "3").special);
        assertEquals(View.VISIBLE, row(careTab, 2).findViewById(R.id.care_special_mark).getVisibility());
    }

    @Test
    public void addressesFollowTheRowsWithPositionsAndTracesNeedOne() throws Exception {
        makeVip("13800000001");
        // Removes every position of cid 2 before login, so row 1 gets no address.
        state().positions.removeIf(p -> p.cid.equals("2"));
        login("13800000001", "123456");
        MyCarePeopleFragment careTab = start();
        waitFor(() -> careTab.visiblePeople.size() == 3 && careTab.visiblePeople.get(2).getPosition() != null);
        assertEquals("1 Cedar Park Road", careTab.visiblePeople.get(0).getPosition());
        // Addresses stay with their own rows: the row without a position keeps null and the next
        // row still gets its address.
        assertEquals(null, careTab.visiblePeople.get(1).getPosition());
        assertEquals("64 South Hill Avenue", careTab.visiblePeople.get(2).getPosition());
        row(careTab, 1).findViewById(R.id.btn_trace_7d).performClick();
        // A trace button on a row with no position shows a toast instead of a trace.
        waitFor(() -> "No position recorded yet".equals(ShadowToast.getTextOfLatestToast()));
    }
}
