/*
 * Shows the people the user cares for, with the user's own row first. Once the view is created, it
 * loads user info when signed in and then the care list. refreshList filters allPeople into
 * visiblePeople by the search text, and it builds the adapter and its click handlers once per
 * view. Search itself runs in SearchActivity, whose result supplies the text and the fuzzySearch
 * mode. Row clicks open the trace screen, the unlock screen, the dialer or a special-care toggle,
 * and EventBus messages and pull-to-refresh reload everything.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.brivono.aprotect.model.response.ResTrackPosition;
import com.brivono.aprotect.model.response.ResUser;
import com.brivono.aprotect.server.LocationService;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.Map.TraceActivity;
import com.brivono.aprotect.ui.SearchActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;
import com.brivono.aprotect.ui.mycare.AddMyCarePeopleActivity;
import com.brivono.aprotect.widget.EditText_Clear;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarePeopleFragment extends Fragment {
    /**
     * loadCarePeople clears this list and adds the user's own row first. LoadPeopleCallback
     * appends server rows after it, and index 0 is read back as the own row.
     */
    public List<ResMyCarePeople> allPeople = new ArrayList<>();
    /**
     * This is the same list object that CarePeopleAdapter receives, so it is only cleared and
     * refilled in place, and never reassigned.
     */
    public final List<ResMyCarePeople> visiblePeople = new ArrayList<>();
    /**
     * 0 means the search text must equal a phone exactly. Any other value matches substrings of
     * the phone or, ignoring case, of the nickname. The value comes from SearchActivity's result.
     */
    public int fuzzySearch = 0;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public CarePeopleAdapter adapter;
    public EditText_Clear searchInput;
    /**
     * Set in onCreate from getContext. openTraceInRange uses it to show the loading dialog.
     */
    public Context context = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(2131492948, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = view.findViewById(2131296822);
        Toolbar toolbar = view.findViewById(2131296892);
        toolbar.setTitle(this.getString(2131820746));
        this.recyclerView = view.findViewById(2131296678);
        // The activity is captured here and reused by the add button and by the first load.
        Context context = this.getActivity();
        Button btn_add = view.findViewById(2131296379);
        btn_add.setOnClickListener(v -> onAddClicked(context, v));
        this.searchInput = view.findViewById(2131296501);
        this.searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        // The first load shows the loading dialog when signed in. Registration comes after it.
        // Because the subscriber is sticky, a sticky message posted earlier is delivered as soon
        // as register runs.
        this.loadUserInfo(context, true);
        EventBus.getDefault().register(this);
    }

    /**
     * Signed-out users go to LoginActivity. Signed-in users log an analytics event and open
     * AddMyCarePeopleActivity.
     */
    private void onAddClicked(Context context, View view) {
        if (!UserManager.getInstance().isLogin()) {
            Intent intent = new Intent(this.getActivity(), LoginActivity.class);
            this.startActivity(intent);
        } else {
            MobclickAgent.onEventObject(context, "ad_AddMyCarePeople", AnalyticsHelper.getEventParams("ad_AddMyCarePeople"));
            if (UserManager.getInstance().isLogin()) {
                Intent intent = new Intent(this.getActivity(), AddMyCarePeopleActivity.class);
                this.startActivity(intent);
            } else {
                Intent intent = new Intent(this.getActivity(), LoginActivity.class);
                this.startActivity(intent);
            }
        }
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Only gaining focus acts; losing focus is ignored.
        if (hasFocus) {
            // Focus caused by tapping the clear icon: reset the filter instead of opening search
            if (this.searchInput.clearTouched) {
                this.searchInput.clearFocus();
                this.refreshList(this.getContext());
                Log.e("onFocusChange: ", "点击了ClickClearIcon");
            } else {
                Intent intent = new Intent(this.getActivity(), SearchActivity.class);
                Bundle bundle = new Bundle();
                // Request code 0 is the value that onActivityResult checks to recognise this
                // search launch.
                bundle.putString("typeid", "1");
                intent.putExtra("bundle", bundle);
                this.startActivityForResult(intent, 0);
            }
        }

    }

    /**
     * Runs on the main thread. A sticky "eb_load_user_info" posted before registration still
     * triggers a reload, without the loading dialog.
     */
    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void getEventBus(MessageEvent messageEvent) {
        if (TextUtils.equals(messageEvent.getMessage(), "eb_load_user_info")) {
            this.loadUserInfo(this.getActivity(), false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search launch with RESULT_OK is handled. The returned searchStr becomes the
        // field's text, and refreshList reads that text as the filter key.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String searchStr = bundle.getString("searchStr");
            this.fuzzySearch = bundle.getInt("fuzzySearch");
            this.searchInput.setText(searchStr);
            // Dropping focus means the next tap on the field gains focus again and reaches
            // onSearchFocusChanged. The clear icon lets the user reset the filter.
            this.searchInput.clearFocus();
            this.searchInput.setClearIconVisible(true);
            Log.e("返回", this.fuzzySearch + "，" + searchStr);
            this.refreshList(this.getContext());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregisters only if onViewCreated registered the fragment. With the adapter
        // cleared, the next refreshList rebuilds the listeners, refresh setup and RecyclerView for
        // the new view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // a new view gets its own adapter
        this.adapter = null;
    }

    /**
     * Signed out, it stops the spinner and goes straight to loadCarePeople. Signed in, it fetches
     * user info first and updates UserManager from it. Only then does it load the care list and
     * post "eb_user_info", so the list is built against the updated login and isIsvip state.
     */
    public void loadUserInfo(Context context, boolean showLoading) {
        Log.e("MyCarePeopleFragment: ", LocationService.lastLng + "," + LocationService.lastLat);
        Log.e("MyCarePeopleFragment: ", "请求我关心的人");
        if (!UserManager.getInstance().isLogin()) {
            this.refreshLayout.setRefreshing(false);
            this.loadCarePeople(context, showLoading);
        } else {
            // The dialog appears only when the fragment is not hidden and the caller asked for it.
            // It is stored in BaseActivity.dialog so that the callbacks can dismiss it.
            if (!this.isHidden() && showLoading) {
                BaseActivity.dialog = LoadingDialog.show(context, context.getString(2131820679));
            }

            ApiClient.getUserInfo(context, new ApiClient.ResultCallback() {
                @Override
                public void onResult(int resultCode, String msg, String data) {
                    LoadingDialog.dismiss(BaseActivity.dialog);
                    MyCarePeopleFragment.getRefreshLayout(MyCarePeopleFragment.this).setRefreshing(false);
                    // On failure the care list is not loaded; only a log entry and a toast report
                    // it.
                    if (resultCode != 0) {
                        Log.e("MyCarePeopleFragment:", "loadData.getUserInfo" + MyCarePeopleFragment.this.getString(2131820750) + msg + "," + data);
                        Toast.makeText(context, MyCarePeopleFragment.this.getString(2131820750) + "," + msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ResUser user = JSON.parseObject(data, ResUser.class);
                        UserManager.getInstance().setUserManagerFromResUser(user);
                        MyCarePeopleFragment.this.loadCarePeople(context, showLoading);
                        EventBus.getDefault().post(new MessageEvent("eb_user_info"));
                    }


                }
            });
        }
    }

    /**
     * Static accessor used by LoadPeopleCallback and the user-info callback to stop the spinner.
     */
    public static SwipeRefreshLayout getRefreshLayout(MyCarePeopleFragment fragment) {
        return fragment.refreshLayout;
    }

    /**
     * Rebuilds allPeople from scratch, starting with the user's own row built from UserManager,
     * DeviceInfo and LocationConstants. When isIsvip is false, the list is shown at once and only
     * the own row's address is looked up. Otherwise, a signed-in user's rows come from the server
     * through LoadPeopleCallback.
     */
    public void loadCarePeople(Context context, boolean showLoading) {
        try {
            this.allPeople.clear();
            ResMyCarePeople myself = new ResMyCarePeople();
            myself.setIsUser(true);
            myself.setNickname(UserManager.getInstance().getNickname());
            myself.setHeadicon(UserManager.getInstance().getHeadicon());
            myself.setBattery(DeviceInfo.getBattery(context));
            myself.setNetwork(DeviceInfo.getNetwork(context));
            myself.setLat(LocationConstants.latitude);
            myself.setLng(LocationConstants.longitude);
            this.allPeople.add(myself);
            // prepare runs before either branch, and so before LoadPeopleCallback calls savePeople
            // on the server reply.
            CarePeopleDb.getInstance(context).prepare();
            if (!UserManager.getInstance().isIsvip()) {
                // Non-VIP users only see themselves plus an item type 2 row that leads to unlocking
                // signed-out users see only their own row
                if (UserManager.getInstance().isLogin()) {
                    this.allPeople.add(new ResMyCarePeople(2));
                }
                this.refreshList(context);
                LocationConstants.getAddress(context, LocationConstants.currentLocation, "", new LocationConstants.LocationCallback() {
                    @Override
                    public void onResult(int resultCode, String msg, String data) {
                        // Index 0 is the own row added above, and the returned address becomes its
                        // position.
                        MyCarePeopleFragment.this.allPeople.get(0).setPosition(data);
                        MyCarePeopleFragment.updateList(MyCarePeopleFragment.this, context);
                    }
                });
            } else {
                if (UserManager.getInstance().isLogin()) {
                    // A dialog already shown by loadUserInfo is kept rather than replaced with a
                    // second one.
                    if (showLoading && !BaseActivity.dialog.isShowing()) {
                        BaseActivity.dialog = LoadingDialog.show(context, context.getString(2131820679));
                        this.refreshLayout.setRefreshing(true);
                    }

                    ApiClient.getMyCarePeople(context, new LoadPeopleCallback(this, context));
                } else {
                    // When signed out with isIsvip true, only the own row is in allPeople, and
                    // refreshList is not called from this branch.
                    this.refreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above, including from DeviceInfo or CarePeopleDb, ends in
            // a generic toast.
            e.printStackTrace();
            Toast.makeText(context, this.getString(2131820750), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Static entry point that LoadPeopleCallback, RegeocodeCallback and the address callback use
     * to redraw.
     */
    public static void updateList(MyCarePeopleFragment fragment, Context context) {
        fragment.refreshList(context);
    }

    /**
     * Filtering applies only when the search text is non-empty and isIsvip is true; otherwise
     * every row of allPeople is shown. Rows where getIsUser is true always pass the filter.
     */
    public final void refreshList(Context context) {
        String key = this.searchInput.getText().toString();
        this.visiblePeople.clear();
        if (!TextUtils.isEmpty(key) && UserManager.getInstance().isIsvip()) {
            for (ResMyCarePeople person : this.allPeople) {
                if (person.getIsUser()) {
                    this.visiblePeople.add(person);
                } else if (this.fuzzySearch == 0) {
                    if (key.equals(person.getPhone())) {
                        this.visiblePeople.add(person);
                    }
                } else if (person.getPhone().contains(key)) {
                    this.visiblePeople.add(person);
                } else if (person.getNickname().toLowerCase().contains(key.toLowerCase())) {
                    this.visiblePeople.add(person);
                }
            }
        } else {
            this.visiblePeople.addAll(allPeople);
        }

        // The first call per view builds the adapter over visiblePeople and wires the listeners,
        // the refresh handler and the RecyclerView. Later calls only notify the adapter, since it
        // already holds visiblePeople.
        if (this.adapter == null) {
            this.adapter = new CarePeopleAdapter(context, 2131492971, this.visiblePeople);
            this.adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    if (!UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(MyCarePeopleFragment.this.getActivity(), LoginActivity.class);
                        MyCarePeopleFragment.this.startActivity(intent);
                    } else if (position < MyCarePeopleFragment.this.visiblePeople.size()) {
                        ResMyCarePeople mycare = MyCarePeopleFragment.this.visiblePeople.get(position);
                        if (mycare.getItemType() == 1) {
                            MyCarePeopleFragment.openTraceAt(MyCarePeopleFragment.this, mycare, 0);
                        } else {
                            context.startActivity(new Intent(context, UnlockActivity.class));
                        }
                    }

                }
            });
            // Child clicks are reported only for these view ids, and the switch below handles each
            // of them.
            this.adapter.addChildClickViewIds(2131296405, 2131296406, 2131296407, 2131296408, 2131296574, 2131296602);
            this.adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    if (!UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(MyCarePeopleFragment.this.getActivity(), LoginActivity.class);
                        MyCarePeopleFragment.this.startActivity(intent);
                    } else if (!UserManager.getInstance().isIsvip()) {
                        MyCarePeopleFragment.this.startActivity(new Intent(MyCarePeopleFragment.this.getActivity(), UnlockActivity.class));
                    } else if (position < MyCarePeopleFragment.this.visiblePeople.size()) {
                        ResMyCarePeople peopleRow = MyCarePeopleFragment.this.visiblePeople.get(position);
                        switch (view.getId()) {
                            // Each of the four trace buttons logs its own analytics event and
                            // opens the trace with types 1 to 4, in order.
                            case 2131296405:
                                MobclickAgent.onEventObject(MyCarePeopleFragment.this.getActivity(), "ad_12h", AnalyticsHelper.getEventParams("ad_12h"));
                                MyCarePeopleFragment.openTraceAt(MyCarePeopleFragment.this, peopleRow, 1);
                                break;
                            case 2131296406:
                                MobclickAgent.onEventObject(MyCarePeopleFragment.this.getActivity(), "ad_24h", AnalyticsHelper.getEventParams("ad_24h"));
                                MyCarePeopleFragment.openTraceAt(MyCarePeopleFragment.this, peopleRow, 2);
                                break;
                            case 2131296407:
                                MobclickAgent.onEventObject(MyCarePeopleFragment.this.getActivity(), "ad_48h", AnalyticsHelper.getEventParams("ad_48h"));
                                MyCarePeopleFragment.openTraceAt(MyCarePeopleFragment.this, peopleRow, 3);
                                break;
                            case 2131296408:
                                MobclickAgent.onEventObject(MyCarePeopleFragment.this.getActivity(), "ad_7d", AnalyticsHelper.getEventParams("ad_7d"));
                                MyCarePeopleFragment.openTraceAt(MyCarePeopleFragment.this, peopleRow, 4);
                                break;
                            case 2131296574:
                                try {
                                    // ACTION_DIAL with a tel: URI opens the dialer with the number
                                    // filled in, without placing the call. A failure to start it
                                    // is only printed.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + peopleRow.getPhone()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MyCarePeopleFragment.this.startActivity(intent);
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2131296602:
                                MyCarePeopleFragment.toggleSpecialCareAt(MyCarePeopleFragment.this, context, peopleRow);
                        }
                    }

                }
            });
            // Runs once per adapter, so each new view gets its pull-to-refresh listener.
            this.setupRefresh(context);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            this.recyclerView.setNestedScrollingEnabled(false);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh reruns the whole chain, user info and then the care list, with the loading
     * dialog.
     */
    public final void setupRefresh(Context context) {
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyCarePeopleFragment.this.loadUserInfo(context, true);
            }
        });
    }

    /**
     * Static accessor that forwards to openTrace for the row click listeners.
     */
    public static void openTraceAt(MyCarePeopleFragment fragment, ResMyCarePeople peopleRow, int tracetype) {
        fragment.openTrace(peopleRow, tracetype);
    }

    /**
     * The range 0 to 0 is passed on, and it is only put into the bundle for type 10.
     */
    public final void openTrace(ResMyCarePeople peopleRow, int tracetype) {
        this.openTraceInRange(peopleRow, tracetype, 0L, 0L);
    }

    /**
     * Signed out, it opens TraceActivity at once with the device's own coordinates from
     * LocationConstants. Signed in, it first fetches track positions for the row's cid and uses
     * the first entry's coordinates; an empty result shows a toast instead.
     */
    public void openTraceInRange(ResMyCarePeople peopleRow, int traceType, long startDateTime, long endDateTime) {
        if (!UserManager.getInstance().isLogin()) {
            Intent intent = new Intent(this.getActivity(), TraceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cid", peopleRow.getCid());
            bundle.putString("phone", peopleRow.getPhone());
            bundle.putString("nickname", peopleRow.getNickname());
            bundle.putBoolean("isMe", peopleRow.getIsUser());
            bundle.putDouble("lng", LocationConstants.longitude);
            bundle.putDouble("lat", LocationConstants.latitude);
            bundle.putInt("type", traceType);
            // Type 10 carries an explicit time range
            if (traceType == 10) {
                bundle.putLong("startDateTime", startDateTime);
                bundle.putLong("endDateTime", endDateTime);
            }

            intent.putExtra("bundle", bundle);
            this.startActivity(intent);
        } else {
            BaseActivity.dialog = LoadingDialog.show(this.context, this.context.getString(2131820679));
            Map<String, String> params = new HashMap<>();
            params.put("frid", peopleRow.getCid());
            ApiClient.getTrackPositions(this.getActivity(), params, new ApiCallback() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    // On both success and failure, the loading dialog is dismissed through a
                    // handler message sent 500 ms later.
                    BaseActivity.dismissHandler.sendEmptyMessageDelayed(1, 500L);
                    Log.d("~~~:", "" + statusCode);
                    List<ResTrackPosition> trackPositionLists = JSON.parseArray(result, ResTrackPosition.class);
                    if (trackPositionLists.size() > 0) {
                        ResTrackPosition trackPosition = trackPositionLists.get(0);
                        Intent intent = new Intent(MyCarePeopleFragment.this.getActivity(), TraceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", peopleRow.getCid());
                        bundle.putString("phone", peopleRow.getPhone());
                        bundle.putString("nickname", peopleRow.getNickname());
                        bundle.putBoolean("isMe", peopleRow.getIsUser());
                        bundle.putDouble("lng", trackPosition.getLng());
                        bundle.putDouble("lat", trackPosition.getLat());
                        bundle.putInt("type", traceType);
                        if (traceType == 10) {
                            bundle.putLong("startDateTime", startDateTime);
                            bundle.putLong("endDateTime", endDateTime);
                        }

                        intent.putExtra("bundle", bundle);
                        MyCarePeopleFragment.this.startActivity(intent);
                    } else {
                        Toast.makeText(MyCarePeopleFragment.this.getActivity(), MyCarePeopleFragment.this.getString(2131820828), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int code, String msg, String data) {
                    BaseActivity.dismissHandler.sendEmptyMessageDelayed(1, 500L);
                    Log.e("~~~:", "" + code);
                    Toast.makeText(MyCarePeopleFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static void toggleSpecialCareAt(MyCarePeopleFragment fragment, Context context, ResMyCarePeople peopleRow) {
        fragment.setSpecialCare(context, peopleRow);
    }

    /**
     * Sends the opposite of the row's current special flag: "0" when it is set, "1" when not. On
     * success the whole list is reloaded without the loading dialog, so the row shows the server's
     * new state.
     */
    public final void setSpecialCare(Context context, ResMyCarePeople peopleRow) {
        Map<String, String> params = new HashMap<>();
        params.put("frid", peopleRow.getCid());
        params.put("special", peopleRow.getSpecial() ? "0" : "1");
        ApiClient.post(context, "https://service.example/api/v5/center/spec_care", params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(context, MyCarePeopleFragment.this.getString(2131820825), Toast.LENGTH_SHORT).show();
                MyCarePeopleFragment.this.loadUserInfo(context, false);
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
