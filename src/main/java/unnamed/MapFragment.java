/*
 * Shows an AMap map with the signed-in user's own position, markers for followed people, a
 * horizontal header list of friends and a phone-number search. onViewCreated wires the map, the
 * list, the buttons and EventBus, and a sticky "eb_user_info" event makes loadFriends rebuild the
 * header list. While the fragment is resumed on tab 2, a Timer calls loadGeofences every 15 s,
 * which rebuilds geofenceItems and redraws every marker through refreshMarkers and
 * addPersonMarker. A search goes searchFriend, then showLookForResult, then an optional reverse
 * geocode, then refreshTrace, which places traceMarker and opens TraceDialog. Tapping a list item
 * or a marker leads to openTrace, which fetches the latest track position and starts
 * TraceActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.FriendsListManager;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.brivono.aprotect.model.response.ResRegeocode;
import com.brivono.aprotect.model.response.ResTraceLookFor;
import com.brivono.aprotect.model.response.ResTrackPosition;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.MainActivity;
import com.brivono.aprotect.ui.Map.TraceActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;
import com.brivono.aprotect.ui.mycare.AddMyCarePeopleActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the map's marker click listener and as the listener for both dialogs it opens, so
 * TraceDialog and AddMenuDialog report back through onTraceClick and onMapTypeChanged.
 */
public class MapFragment extends Fragment implements AMap.OnMarkerClickListener,TraceDialog.TraceDialogListener, AddMenuDialog.AddMenuListener {

    /**
     * Obtained from mapView in onViewCreated and null before then, which is why refreshMarkers
     * checks it first.
     */
    public AMap aMap;
    public MapView mapView;

    /**
     * The same list object is handed to FriendListAdapter, so it is edited in place and then
     * notifyDataSetChanged is called. Before loadFriends it holds only the user; afterwards it
     * holds the placeholder at index 0, the user at index 1, then the server's friends.
     */
    public List<ResMyCarePeople> friendItems = new ArrayList<>();
    // 头部好友列表
    public RecyclerView friendsRecyclerView;
    public FriendListAdapter friendsAdapter;

    public Context context;
    /**
     * Built lazily by getSelfPerson from UserManager and set back to null by the user-info event
     * so that the next getSelfPerson call picks up the current profile; onMarkerClick reads its
     * cid.
     */
    public ResMyCarePeople selfPerson;
    /**
     * Rebuilt on every poll with the user first, followed by the server's geofence list;
     * refreshMarkers draws from it.
     */
    public List<ResMyCarePeople> geofenceItems = new ArrayList<>();
    /**
     * Lets onLocationChanged pan to the user only on the first fix it handles while visible.
     */
    public boolean firstLocate = true;

    // 我的位置
    public Location myLocation;
    /**
     * Replaced each time addPersonMarker draws the user, and removed by updateSelfMarker before a
     * redraw.
     */
    public Marker selfMarker = null;
    public EditText searchEditText;
    /**
     * The last search result, cleared at the start of searchFriend; refreshTrace and onTraceClick
     * both read it.
     */
    public ResTraceLookFor traceLookFor;
    /**
     * Marks the search result. refreshMarkers re-adds it after clearing the map, so it stays
     * across polls until the next search replaces it.
     */
    public Marker traceMarker = null;

    /**
     * startRefreshTimer reads its currentTab to decide whether polling runs.
     */
    public MainActivity mainActivity;
    //刷新定时器
    public Timer refreshTimer;
    // 首次显示时标记，用户启动后展示一次头部列表
    public boolean initialListShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = view.findViewById(R.id.mapView);
        // The map view receives the saved state before getMap is called; onResume, onPause and
        // onDestroy below forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        // The map is fetched and the marker listener is set only while the field is still null.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
        }

        // When the map has no fix yet, this is null and updateSelfMarker returns at once.
        myLocation = aMap.getMyLocation();
        updateSelfMarker(myLocation);

        initMyLocation();

        friendsRecyclerView = view.findViewById(R.id.friends_recycler_view);

        // The user is added before any friends arrive so the list is never empty; loadFriends
        // later clears and rebuilds it.
        friendItems.add(getSelfPerson());
        friendsAdapter = new FriendListAdapter(getActivity(), friendItems);
        friendsAdapter.setOnItemClickListener((adapter, view1, position) -> onFriendItemClick(adapter,view1,position));

        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        friendsRecyclerView.setAdapter(friendsAdapter);
        // Registration comes after the adapter and list are set because the sticky user-info event
        // can be delivered during register, and its handler calls loadFriends, which uses
        // friendsAdapter and friendsRecyclerView.
        EventBus.getDefault().register(this);

        ImageView btnLoc = view.findViewById(R.id.btn_loc);
        btnLoc.setOnClickListener(view1 -> onLocateClick(view1));
        searchEditText = view.findViewById(R.id.search);
        Button btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(view1 -> onSearchClick(view1));

        ImageView btnAdd = view.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(view1 -> onAddClick(view1));

        ImageView btnList = view.findViewById(R.id.btn_list);
        btnList.setOnClickListener(view1 -> toggleListVisibility(view1));
    }

    /**
     * Reacts only to "eb_user_info" and only while logged in. Clearing selfPerson forces
     * getSelfPerson to rebuild it with the current nickname, phone, head icon and cid before the
     * friend list reloads.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventBus(MessageEvent event) {
        if (TextUtils.equals(event.getMessage(), "eb_user_info")) {
            if (UserManager.getInstance().isLogin()) {
                selfPerson = null;
                loadFriends();
            }
        }
    }

    /**
     * openTrace, addPersonMarker's image loading and the search analytics event all use this
     * context, and this setter is the only place that assigns it, so it must be called before any
     * of them run.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * 初始化我定位
     */
    public final void initMyLocation() {
        // Hides the SDK's own buttons; the layout supplies its own locate control.
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);

        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates are requested every 5000 ms. The accuracy circle is filled with an
        // alpha of 10 out of 255 and outlined at alpha 180, and the icon is anchored at its
        // centre.
        myLocationStyle.interval(5000);
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        myLocationStyle.strokeWidth(5f);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_guardian));
        myLocationStyle.myLocationType(5);
        myLocationStyle.anchor(0.5f, 0.5f);

        aMap.setMyLocationStyle(myLocationStyle);
        // Starts at zoom 16; onLocateClick and refreshTrace change it later.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        // Each fix goes to onLocationChanged, which keeps myLocation current for the markers and
        // camera moves.
        aMap.setOnMyLocationChangeListener(location -> onLocationChanged(location));
    }

    /**
     * 点击定位按钮
     *
     * @param view
     */
    private void onLocateClick(View view) {
        // Each click handler starts with this login check and sends a logged-out user to
        // LoginActivity instead.
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // The zoom jumps to street level first, then the pan animates to the user once there is
        // a fix.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
        // With no fix yet, moveToMyLocation does nothing, so only the zoom change takes effect.
        moveToMyLocation();
    }


    /**
     * 移动视野到我的位置
     */
    public void moveToMyLocation() {
        // The pan keeps the current zoom, since changeLatLng only changes the centre.
        if (myLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    /**
     * 点击搜索按钮
     *
     * @param view 搜索Trace按钮
     */
    private void onSearchClick(View view) {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // The analytics event is sent before the search and does not depend on its outcome.
            MobclickAgent.onEventObject(context, "ad_search_tel", AnalyticsHelper.getEventParams("ad_search_tel"));
            searchFriend();
        }
    }

    /**
     * 点击＋添加
     *
     * @param view
     */
    private void onAddClick(View view) {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        showAddMenu();
    }

    /**
     * 显示隐藏好友列表
     *
     * @param view
     */
    private void toggleListVisibility(View view) {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // 切换RecyclerView的可见性
        if (friendsRecyclerView.getVisibility() == View.VISIBLE) {
            friendsRecyclerView.setVisibility(View.GONE);
        } else {
            friendsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes taps on the header list to the trace screen.
     */
    private void onFriendItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // The position check guards against a stale index after the list has been rebuilt.
        if (position < friendItems.size()) {
            ResMyCarePeople myCarePeople = friendItems.get(position);
            // The placeholder row from createPlaceholderPerson has cid "-2" and opens nothing.
            // Concatenating with "" turns the cid into a string before it is compared.
            if ("-2".equals(myCarePeople.getCid() + "")) {
                return;
            }
            openTrace(myCarePeople);
        }
    }

    /**
     * 搜索好友
     */
    public final void searchFriend() {
        // The old result is dropped first, so an empty input or a failed request leaves no result
        // behind.
        traceLookFor = null;
        // Trims the text and removes inner spaces, so "  12 34 5 " becomes "12345". The cleaned
        // number is written back into the field; the empty-input toast comes before the login
        // check.
        String text = searchEditText.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getActivity(), R.string.toast_input_search, Toast.LENGTH_SHORT).show();
            return;
        }
        searchEditText.setText(text);
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        Context activity = getActivity();
        // The loading dialog is dismissed in both callbacks, so it closes whatever the result.
        Dialog loadingDialog = LoadingDialog.show(activity, activity.getString(R.string.dialog_loading));
        Map<String, String> map = new HashMap<>();
        map.put("phone", text);
        // Sends the cleaned number as "phone"; a successful body is parsed into ResTraceLookFor.
        ApiClient.post(activity, "https://api.example/api/v5/track/lookfor", map, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                showLookForResult(JSON.parseObject(data, ResTraceLookFor.class));
            }

            @Override
            public void onFailure(int code, String msg, String error) {
                LoadingDialog.dismiss(loadingDialog);
                Log.e("系统通知失败: ", error+"");
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据返回结果显示对应弹窗
     *
     * @param traceLookFor
     */
    public final void showLookForResult(ResTraceLookFor traceLookFor) {
        // Stored in the field first, because refreshTrace and the geocode callback read the field.
        // Every path ends in refreshTrace except a failed geocode: a friend with a position, a
        // friend without one, and a non-friend.
        this.traceLookFor = traceLookFor;
        if (traceLookFor.isIs_friend()) {
            List<String> geos = new ArrayList<>();
            // A position counts only when both latitude and longitude are positive.
            if (traceLookFor.getLat() > 0 && traceLookFor.getLng() > 0) {
                // The geocoder takes "lng,lat" order, so lng 116.4 and lat 39.9 become
                // "116.4,39.9".
                geos.add(traceLookFor.getLng() + "," + traceLookFor.getLat());

                AddressResolver.resolve(getActivity(), geos, new AddressResolver.AddressCallback() {
                    @Override
                    public void onResult(int code, String msg, String data) {
                        // A non-zero code ends the search here, with a toast and no marker or
                        // dialog.
                        if (code != 0) {
                            Toast.makeText(getActivity(), "查询地理位置失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<ResRegeocode> locations = JSON.parseArray(data, ResRegeocode.class);
                        // An empty geocode list leaves the address unset but still shows the
                        // dialog.
                        if (locations.size() > 0) {
                            ResRegeocode reverseGeo = locations.get(0);
                            // This goes through the field, which showLookForResult set to the same
                            // object as the parameter, so the address appears in the dialog that
                            // refreshTrace builds.
                            MapFragment.this.traceLookFor.setAddress(reverseGeo.getFormatted_address());
                        }
                        refreshTrace();
                    }
                });
            } else {
                // A friend with no position gets this fixed message as the address, and no marker
                // is drawn because refreshTrace finds no position.
                this.traceLookFor.setAddress("该好友暂无位置信息，无法查看轨迹");
                refreshTrace();
            }
        } else {
            refreshTrace();
        }
    }

    /**
     * 显示标记信息
     */
    public final void refreshTrace() {
        // Only one search marker exists at a time; the previous one is removed before a new result
        // is drawn.
        if (traceMarker != null) {
            traceMarker.remove();
            traceMarker = null;
        }
        LatLng latLng;
        if (traceLookFor.getLat() > 0 && traceLookFor.getLng() > 0) {
            // When the searched phone is the user's own, the marker uses the device location,
            // once there is a fix, instead of the server coordinates.
            if (myLocation != null && UserManager.getInstance().getPhone().equals(traceLookFor.getPhone())) {
                latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            } else {
                latLng = new LatLng(traceLookFor.getLat(), traceLookFor.getLng());
            }
            // The marker's object is the user's own cid when the searched phone is the user's, and
            // the friend's frid otherwise; onMarkerClick reads it.
            MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_menu)).position(latLng);
            traceMarker = aMap.addMarker(markerOption);
            if (UserManager.getInstance().getPhone().equals(traceLookFor.getPhone())) {
                traceMarker.setObject(UserManager.getInstance().getCid());
            } else {
                traceMarker.setObject(traceLookFor.getFrid());
            }

            // Friends are shown at zoom 19 and others at zoom 12. The camera always centres on the
            // server coordinates, even when the marker uses the device fix.
            if (traceLookFor.isIs_friend()) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceLookFor.getLat(),traceLookFor.getLng())));
            } else {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(traceLookFor.getLat(),traceLookFor.getLng())));
            }
        }

        // Runs after the marker has been placed with the unrounded values. The results of
        // DateUtils.round with 5 are written back into traceLookFor before the dialog reads them.
        double lat = DateUtils.round(traceLookFor.getLat(), 5);
        double lng = DateUtils.round(traceLookFor.getLng(), 5);

        traceLookFor.setLat(lat);
        traceLookFor.setLng(lng);

        // A new dialog opens for each result, with this fragment as its listener.
        TraceDialog traceDialog = new TraceDialog(getActivity());
        traceDialog.setListener(this);
        traceDialog.setTraceData(traceLookFor);
        traceDialog.show();
    }

    @Override
    public void onTraceClick() {
        // The four branches cover each combination of membership and friendship; both non-member
        // cases open UnlockActivity.
        if (UserManager.getInstance().isIsvip() && traceLookFor.isIs_friend()) {
            // 会员 & 是我的朋友直接打开追踪
            if (traceLookFor.getPhone().equals(UserManager.getInstance().getPhone())) {
                // For the user's own phone, selfPerson is used, so openTrace sends no frid.
                openTrace(selfPerson);
            } else {
                // The friends map is keyed by the same id the search returns as frid; it is filled
                // by loadFriends.
                ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(traceLookFor.getFrid());
                if (friend != null) {
                    openTrace(friend);
                } else {
                    Toast.makeText(getActivity(), getText(R.string.toast_no_friend),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (!UserManager.getInstance().isIsvip() && traceLookFor.isIs_friend()) {
            // 非会员 & 是我的朋友解锁轨迹
            startActivity(new Intent(getActivity(), UnlockActivity.class));
        } else if (!UserManager.getInstance().isIsvip() && !traceLookFor.isIs_friend()) {
            // 非会员 & 不是我的朋友解锁轨迹
            startActivity(new Intent(getActivity(), UnlockActivity.class));
        } else if (UserManager.getInstance().isIsvip() && !traceLookFor.isIs_friend()) {
            // 会员 & 不是我的朋友添加好友
            Intent intent = new Intent(getActivity(), AddMyCarePeopleActivity.class);
            // The searched phone is passed on so AddMyCarePeopleActivity can start with it.
            intent.putExtra("phone", traceLookFor.getPhone());
            startActivity(intent);
        }
    }

    @Override
    public void onMapTypeChanged(int type) {
        // Types 0, 1 and 2 map to normal, satellite and night; any other value leaves the map type
        // unchanged.
        switch (type) {
            case 0:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                break;
        }
    }

    public final void showAddMenu() {
        AddMenuDialog dialog = new AddMenuDialog(getActivity());
        // The dialog reports its choices back through this fragment as AddMenuListener.
        dialog.setListener(this);
        dialog.show();
    }

    public void startRefreshTimer() {
        // Polling runs only while currentTab is 2; on any other tab this returns without
        // scheduling.
        if(mainActivity.currentTab != 2){
            Log.d("MapFragment", "非地图Fragment不启动startTimerTask: ");
            return;
        }
        if(refreshTimer==null){
            refreshTimer = new Timer();
        }
        // No initial delay and a 15,000 ms period, so the first geofence load happens at once. The
        // task runs on the Timer's own thread and skips the request when logged out.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                    Log.d("MapFragment", "startTimerTask: ");

                if (UserManager.getInstance().isLogin()) {
                    loadGeofences();
                }
            }
        },0,15*1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared and startRefreshTimer then
     * creates a fresh one.
     */
    public void stopRefreshTimer() {
        if(refreshTimer!=null){
            Log.d("MapFragment", "stopTimerTask: ");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view and resumes polling; onPause mirrors both steps.
        mapView.onResume();
        Log.d("MapFragment", "onResume:startTimerTask ");
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Log.d("MapFragment", "onPause:stopTimerTask ");
        stopRefreshTimer();
    }

    /**
     * Each marker carries a cid as its object. A match with the user's cid opens the user's own
     * trace, and otherwise the friends map is searched. A marker not found there opens the search
     * flow only if it is the current traceMarker. Returning false leaves the map's default click
     * handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String cid = (String) marker.getObject();
        ResMyCarePeople carePeople;
        if (cid.equals(selfPerson.getCid())) {
            carePeople = selfPerson;
        } else {
            carePeople = FriendsListManager.getInstance().getFriendsMap().get(cid);
        }
        if (carePeople != null) {
            openTrace(carePeople);
        } else if(traceMarker != null && marker.getId().equals(traceMarker.getId())){
            onTraceClick();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the views that onViewCreated looks up by id.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    // 添加用户标记
    public final void updateSelfMarker(Location location) {
        // A null fix keeps whatever marker is already drawn.
        if (location == null) {
            return;
        }
        if (selfMarker != null) {
            selfMarker.remove();
            selfMarker = null;
        }

        // The old marker is removed before this check, so a missing selfPerson or a non-positive
        // fix leaves no self marker. The check reads the field, which both callers have set to the
        // same fix.
        if (myLocation == null ||
                !(myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) ||
                selfPerson == null) {
            // return 自己or地理位置 为空时不绘制标志
            return;
        }
        // 地图更新位置了，也更新标记位置
        addPersonMarker(selfPerson);
    }

    /**
     * The fix is stored even while hidden, so later polls and searches use it; drawing and the
     * first pan happen only while the fragment is visible.
     */
    public final void onLocationChanged(Location location) {
        myLocation = location;

        if (!isVisible()) {
            return;
        }
        updateSelfMarker(location);
        if (firstLocate) {
            firstLocate = false;
            moveToMyLocation();
        }
    }
    /**
     * The user is sent without a frid and anyone else with their cid as "frid". Only the first
     * returned position is used; an empty list shows a toast instead of opening TraceActivity.
     */
    public final void openTrace(ResMyCarePeople myCarePeople) {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        Dialog loadingDialog = LoadingDialog.show(context, context.getString(R.string.dialog_loading));
        Map<String, String> map = new HashMap<>();
        if (!myCarePeople.getIsUser()) {
            map.put("frid", myCarePeople.getCid());
        }

        ApiClient.getTrackPositions(context, map, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Log.d("~~~:", code+"");
                List<ResTrackPosition> trackPositions = JSON.parseArray(data, ResTrackPosition.class);
                if (trackPositions.size() > 0) {
                    ResTrackPosition trackPosition = trackPositions.get(0);
                    Intent intent = new Intent(getActivity(), TraceActivity.class);

                    Bundle bundle = new Bundle();
                    // TraceActivity gets an empty cid and isMe true for the user, so it can tell
                    // the user's own trace from a friend's.
                    bundle.putString("cid", myCarePeople.getIsUser() ? "" : myCarePeople.getCid());
                    bundle.putString("phone", myCarePeople.getPhone());
                    bundle.putString("nickname", myCarePeople.getNickname());
                    bundle.putBoolean("isMe", myCarePeople.getIsUser());
                    bundle.putDouble("lng", trackPosition.getLng());
                    bundle.putDouble("lat", trackPosition.getLat());

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_position_empty), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int code, String msg, String error) {
                LoadingDialog.dismiss(loadingDialog);
                Log.e("~~~:", code+"");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map view along with the fragment.
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated; the isRegistered check keeps a second
        // unregister from being attempted.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A list row that opens nothing: cid "-2" is the value onFriendItemClick ignores, and the
     * empty name and phone show no text.
     */
    public final ResMyCarePeople createPlaceholderPerson() {
        ResMyCarePeople placeholder = new ResMyCarePeople();
        placeholder.setIsUser(false);
        placeholder.setNickname("");
        placeholder.setPhone("");
        placeholder.setCid("-2");
        return placeholder;
    }

    /**
     * 获取我的好友列表
     */
    public void loadFriends() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        Context activity = getActivity();
        ApiClient.post(activity, "https://api.example/api/v5/center/friends", null, new ApiCallback() {

            @Override
            public void onSuccess(int code, String data) {
                // The list is rebuilt in place as placeholder, user, then friends. The same
                // friends go into FriendsListManager, which onTraceClick and onMarkerClick search.
                List<ResMyCarePeople> friendListData = JSON.parseArray(data, ResMyCarePeople.class);
                friendItems.clear();
                friendItems.add(createPlaceholderPerson());
                friendItems.add(getSelfPerson());
                friendItems.addAll(friendListData);
                FriendsListManager.getInstance().addAll(friendListData);
                friendsAdapter.notifyDataSetChanged();
                
                // 仅首次加载时展示一次列表
                if (initialListShown && friendsRecyclerView.getVisibility() != View.VISIBLE) {
                    friendsRecyclerView.setVisibility(View.VISIBLE);
                    initialListShown = false;
                }
            }

            @Override
            public void onFailure(int code, String msg, String error) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cached until the user-info event clears it, so everyone holding it shares one object.
     */
    public final ResMyCarePeople getSelfPerson() {
        if (selfPerson == null) {
            selfPerson = new ResMyCarePeople();
            selfPerson.setIsUser(true);
            selfPerson.setNickname(UserManager.getInstance().getNickname());
            selfPerson.setPhone(UserManager.getInstance().getPhone());
            selfPerson.setHeadicon(UserManager.getInstance().getHeadicon());
            selfPerson.setCid(UserManager.getInstance().getCid());
        }
        return selfPerson;
    }

    public final void loadGeofences() {
        // The activity is captured now and may be null if the fragment is detached, which is why
        // the failure path checks it.
        Context activity = getActivity();
        ApiClient.post(activity, "https://api.example/api/v5/center/geofence", null, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                List<ResMyCarePeople> myCarePeopleList = JSON.parseArray(data, ResMyCarePeople.class);

                geofenceItems.clear();
                // The user is always first, followed by the server's entries; refreshMarkers draws
                // them in that order.
                geofenceItems.add(getSelfPerson());
                geofenceItems.addAll(myCarePeopleList);

                refreshMarkers();

            }

            @Override
            public void onFailure(int code, String msg, String error) {
                if (activity != null)
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据 geofenceItems 的值在地图上标记marker
     */
    public final void refreshMarkers() {
        if (aMap == null) {
            return;
        }

        // clear removes every marker, including selfMarker and traceMarker. The trace marker is
        // rebuilt from its own options, and the user and friends are redrawn below.
        aMap.clear();

        if (traceMarker != null) {
            // the copy stands for the search result from now on and keeps its cid for clicks
            Object cid = traceMarker.getObject();
            traceMarker = aMap.addMarker(traceMarker.getOptions());
            traceMarker.setObject(cid);
        }

        // When logged out, only the search marker comes back.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        // The user is drawn only with a positive device fix, and others only with positive server
        // coordinates.
        for (ResMyCarePeople myCarePeople : geofenceItems) {
            if (myCarePeople.getIsUser()) {
                if (myLocation != null &&
                        myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
                    addPersonMarker(myCarePeople);
                }
            } else if (myCarePeople.getLat() > 0 && myCarePeople.getLng() > 0) {
                addPersonMarker(myCarePeople);
            }
        }
    }

    /**
     * 将成员在地图上标记并显示
     * @param myCarePeople
     */
    public final void addPersonMarker(ResMyCarePeople myCarePeople) {
        // Falls back to the phone number when the nickname is empty.
        String nickname = TextUtils.isEmpty(myCarePeople.getNickname()) ? myCarePeople.getPhone() : myCarePeople.getNickname();
        // The user is placed at the device fix; the callers draw the user only after checking that
        // myLocation holds positive coordinates.
        double latitude = myCarePeople.getIsUser() ? myLocation.getLatitude() : myCarePeople.getLat();
        double longitude = myCarePeople.getIsUser() ? myLocation.getLongitude() : myCarePeople.getLng();
        String headIcon = myCarePeople.getHeadicon();
        String cid = myCarePeople.getIsUser() ? UserManager.getInstance().getCid() : myCarePeople.getCid();

        // The inflated layout is turned into the marker icon through fromView, so the name and
        // avatar are set before that call.
        View markerView = getLayoutInflater().inflate(R.layout.marker_map, null);
        TextView nameTextView = markerView.findViewById(R.id.marker_name);
        ImageView avatarView = markerView.findViewById(R.id.marker_pre);

        nameTextView.setText(nickname);
        // Without a head icon, the marker is added at once and carries the cid that onMarkerClick
        // reads.
        if (TextUtils.isEmpty(headIcon)) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromView(markerView));
            Marker marker = aMap.addMarker(markerOptions);
            marker.setObject(cid);
            if (myCarePeople.getIsUser()) {
                selfMarker = marker;
            }
        } else {
            // Loads the avatar asynchronously, and the marker is added only in onResourceReady.
            // The placeholder and error drawables go to this target's other callbacks, which it
            // does not override, so a failed load adds no marker.
            Glide.with(context)
                    .load(headIcon)
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_head_error)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            avatarView.setImageDrawable(drawable);
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromView(markerView));
                            Marker marker = aMap.addMarker(markerOptions);
                            marker.setObject(cid);

                            if (myCarePeople.getIsUser()) {
                                selfMarker = marker;
                            }
                        }
                    });
        }
    }
}
