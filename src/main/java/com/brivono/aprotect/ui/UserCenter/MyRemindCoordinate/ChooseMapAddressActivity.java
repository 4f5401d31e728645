/*
 * Lets the user pick a place by moving an AMap map. Each time the camera stops, a one-second
 * debounce timer triggers a point-of-interest search within 200 metres of the new map centre, and
 * the first five results fill a selectable list. The caller passes a name, an address and
 * coordinates in a "bundle" extra. The camera starts at that place, or at the LocationConstants
 * position when the place is unusable. Tapping a row sets selectedAddress, and the done button
 * returns it with RESULT_OK. The MapView is forwarded the activity's lifecycle calls, and the
 * timer is cancelled on destroy.
 */
package com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.ChooseAddressModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AddressAdapter;
import unnamed.DateUtils;
import unnamed.LocationConstants;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 选择地点页
 */
public class ChooseMapAddressActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {
    public AMap aMap;
    public MapView mapView;
    public RecyclerView recyclerView;
    public AddressAdapter adapter;
    /**
     * Set only by a row tap and cleared by each successful search, so done returns nothing after
     * the list changes until a row is tapped again.
     */
    public ChooseAddressModel selectedAddress = null;
    /**
     * searchPois always resets this to 1, so only the first page of five results is requested.
     */
    public int pageNumber = 0;
    public PoiSearch poiSearch;
    /**
     * Kept so that onPoiSearched can drop replies to any query other than the latest one.
     */
    public PoiSearch.Query query;
    public LatLonPoint centerPoint;
    public SwipeRefreshLayout refreshLayout;
    public List<ChooseAddressModel> addresses = new ArrayList<>();
    /**
     * A fresh Timer and task are made for each camera stop. The previous pair is cancelled first,
     * so only the last stop within one second runs a search.
     */
    public TimerTask debounceTask = null;
    public Timer debounceTimer = null;
    /**
     * The place the caller passed in. latitude and longitude are replaced by the current position
     * when the place is unusable, and the locate button returns to them.
     */
    public String placeName, placeAddress;
    public double longitude, latitude;

    /**
     * Adds a fixed marker at the given point, anchored at the middle of its image so the icon is
     * centred on the coordinates. It does not follow the camera.
     */
    public final void addCenterMarker(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng).anchor(0.5f, 0.5f);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), 2131230897));
        options.icon(icon);
        aMap.addMarker(options);
    }

    public final void searchPois() {
        // The search centre is read from the camera target at call time, so it tracks the latest
        // pan rather than the starting coordinates.
        LatLng latLng = aMap.getCameraPosition().target;
        centerPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        pageNumber = 1;
        query = new PoiSearch.Query("", "", "");
        // Five results per page; together with pageNumber 1, one search yields at most five rows.
        query.setPageSize(5);
        query.setPageNum(pageNumber);
        if (centerPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以中心点为圆心，其周围200米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 200, true));
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Builds the adapter once, with a footer inflated below the rows. Later calls clear the
     * highlighted row with -1 before redrawing, matching onPoiSearched clearing selectedAddress.
     */
    public final void refreshAddressList() {
        if(adapter == null) {
            adapter = new AddressAdapter(addresses);
            adapter.setContext(this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps at positions beyond the address list are ignored.
                    if(position < addresses.size()) {
                        selectedAddress = addresses.get(position);
                        // The outer class name is needed because the listener's own adapter
                        // parameter shadows the field.
                        ChooseMapAddressActivity.this.adapter.setSelectedPosition(position);
                        ChooseMapAddressActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            View footerView = getLayoutInflater().inflate(2131492944, recyclerView, false);
            adapter.addFooterView(footerView);
        }
        else {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Intermediate camera positions are ignored; only the end of a move starts a search.
     */
    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Cancelling the old Timer drops its pending task and ends its thread, so at most one
        // search is pending.
        if(debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
            debounceTask = null;
        }
        debounceTimer = new Timer();
        debounceTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread hands the search to the UI thread, which owns the map and query.
                runOnUiThread(() -> searchPois());
            }
        };
        // Example: stops at 0 ms and at 600 ms schedule searches for 1000 ms and 1600 ms. The
        // first is cancelled, so a single search runs at 1600 ms.
        debounceTimer.schedule(debounceTask, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
                // With no row tapped, done closes the screen without setting a result.
                if(selectedAddress != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The chosen place goes back under the keys title, subtitle, lng and lat
                    // inside a bundle extra. These are not the name and address keys that onCreate
                    // reads.
                    bundle.putString("title", selectedAddress.title);
                    bundle.putString("subtitle", selectedAddress.subtitle);
                    bundle.putDouble("lng", selectedAddress.lng);
                    bundle.putDouble("lat", selectedAddress.lat);
                    intent.putExtra("bundle",bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_locate:
                // Zooms to 19, then pans to where the screen opened: the given coordinates or the
                // current position it fell back to.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492894);
        Bundle extras = getIntent().getBundleExtra("bundle");
        // Requires the bundle extra. The name is dereferenced in the fallback test below, so it
        // must be present.
        placeName = extras.getString("name");
        placeAddress = extras.getString("address");
        longitude = extras.getDouble("lng");
        latitude = extras.getDouble("lat");
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchPois();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        ImageView locateBtn = findViewById(R.id.btn_locate);
        locateBtn.setOnClickListener(this);
        Button doneBtn = findViewById(R.id.btn_done);
        doneBtn.setOnClickListener(this);
        mapView = findViewById(R.id.map);
        // The MapView has to receive onCreate with the saved state before getMap is used.
        mapView.onCreate(bundle);
        if(aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            aMap.setOnCameraChangeListener(this);
        }
        // The marker is placed at the LocationConstants position, not at the caller's place.
        addCenterMarker(LocationConstants.latitude, LocationConstants.longitude);
        LatLng latLng;
        String noLocation = DateUtils.getLocalizedString(ChooseMapAddressActivity.this, 2131820788);
        // Falls back to the current position when the name equals the localized no-location text,
        // or when either coordinate is zero or negative. For example, a missing lat reads as 0.0
        // from the Bundle, which fails the test and uses LocationConstants.
        if(placeName.equals(noLocation) || latitude <= 0 || longitude <= 0 ) {
            latitude = LocationConstants.latitude;
            longitude = LocationConstants.longitude;
            latLng = new LatLng(latitude, longitude);
        }
        else {
            latLng = new LatLng(latitude, longitude);
        }
        // Starts at zoom 18 with zero tilt and zero bearing.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                latLng, 18, 0, 0));
        aMap.moveCamera(update);
    }

    /**
     * The MapView is handed each activity lifecycle callback (resume, pause, state save and
     * destroy) so the map follows the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The pending timer is cancelled so that no task posts a search after the map has been
     * destroyed.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        if(debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
            debounceTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        refreshLayout.setRefreshing(false);
        // On a failed search the old list stays shown and a short toast reports it. The spinner is
        // stopped either way.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            addresses.clear();
            selectedAddress = null;
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply whose query is not the latest one adds no rows. The list, already
                // cleared above, is then shown empty.
                if (result.getQuery().equals(query)) {// 是否是同一搜索

                    List<PoiItem> poiItems = result.getPois();// 取到搜索到的数据
                    if (poiItems != null) {
                        for (PoiItem poiItem : poiItems) {
                            ChooseAddressModel address = new ChooseAddressModel();
                            address.title = poiItem.toString();
                            address.subtitle = poiItem.getSnippet();
                            address.lng = poiItem.getLatLonPoint().getLongitude();
                            address.lat = poiItem.getLatLonPoint().getLatitude();
                            // A result whose title and subtitle both equal the caller's name and
                            // address gets isSelected on its model. selectedAddress still stays
                            // null until a tap.
                            if(address.title.equals(placeName) && address.subtitle.equals(placeAddress)) {
                                address.isSelected = true;
                            }
                            else {
                                address.isSelected = false;
                            }
                            addresses.add(address);
                        }
                    }
                }
            }
            // The list is redrawn after any successful search, including one that found nothing.
            refreshAddressList();
        }
        else {
            Toast.makeText(ChooseMapAddressActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-item lookups are not used here; the listener interface requires this method.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {
    }
}
