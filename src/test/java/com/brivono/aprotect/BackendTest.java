package com.brivono.aprotect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResLogin;
import com.brivono.aprotect.server.LocationService;
import com.brivono.aprotect.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.State;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.LocationConstants;
import unnamed.UserCenterFragment;

/** Base of the tests: runs the backend stand-in, logs in through the app's API and runs the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        UserManager.getInstance().clear();
        // the port of the app's setting; another test run on this machine may hold it for a while
        int port = Uri.parse(app.getString(R.string.api_base_url)).getPort();
        long end = System.currentTimeMillis() + 120000;
        while (server == null) {
            try {
                server = BackendServer.start(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopBackend() throws Exception {
        if (server != null) {
            server.stop();
        }
        // screens of this test stay registered on the default bus; the next test gets a new one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the fix the location service kept
        LocationConstants.currentLocation = null;
        LocationConstants.latitude = LocationConstants.longitude = 0;
        LocationService.lastLat = LocationService.lastLng = 0;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row at an adapter position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        View[] row = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        });
        return row[0];
    }

    /** Pulls the list down: the spinner turns and the screen's listener is told. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitFor(() -> true);
    }

    /** Opens the me tab of a new main screen once its menu is built; what the start itself started is cleared. */
    public static UserCenterFragment openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        UserCenterFragment me = (UserCenterFragment) main.fragments[3];
        waitFor(() -> me.adapter != null && me.items.size() == 9);
        shadowOf(main).clearNextStartedActivities();
        return me;
    }

    /** Opens the me tab of a new main screen and taps its menu row; returns the screen the row starts. */
    public static Intent openMeRow(int position) {
        UserCenterFragment me = openMeTab();
        row(me.recyclerView, position).performClick();
        return shadowOf(me.getActivity()).getNextStartedActivity();
    }

    /** Logs in as a seed user the way the login screen does. */
    protected void login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        String[] data = new String[1];
        ApiClient.post(app, "https://api.example/api/v5/user/login", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String json) {
                data[0] = json;
            }

            @Override
            public void onFailure(int code, String msg, String json) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> data[0] != null);
        UserManager.getInstance().setUserManagerFromResLogin(JSON.parseObject(data[0], ResLogin.class));
    }

    /** The backend's state, for a test to look at or (as the only way in this project) to make a user paid. */
    protected State state() throws Exception {
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (State) state.get(server);
    }

    /** Makes a seed user VIP for 30 days on the backend: tests alone do this. */
    protected void makeVip(String phone) throws Exception {
        state().byPhone(phone).vipUntil = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
    }
}
