/*
 * Map screen for one person's track. onCreate turns the bundle's type into a startTime to endTime
 * window, centres the map at zoom 16 on the passed position with a marker, and calls loadTrack.
 * loadTrack fetches that window's positions and draws them as one polyline. openTimeLine passes
 * the same window, in two formats, to the timeline screen, and the MapView's lifecycle calls are
 * forwarded from the activity's.
 */
package com.brivono.aprotect.ui.Map;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.response.ResTrackPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.DateUtils;
import unnamed.LoadingDialog;

/**
 * A person's track over one time window on the map, centred on the position the caller passed.
 * Bundle "bundle": cid, phone, nickname, isMe, lng, lat, type (1 to 4 the last 12 h, 24 h, 48 h,
 * 7 days, none or 0 as 1, 10 from startDateTime to endDateTime in millis).
 */
public class TraceActivity extends BaseActivity {
    /**
     * One hour in milliseconds (3,600,000). Its type is long, so each window below is computed in
     * long arithmetic against currentTimeMillis.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    public MapView mapView;
    public AMap aMap;
    public String cid;
    public boolean isMe;
    /**
     * Both in epoch milliseconds; set once in onCreate and read by loadTrack and openTimeLine.
     */
    public long startTime;
    public long endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        cid = bundle.getString("cid");
        isMe = bundle.getBoolean("isMe");
        // Taken once, so the track and a timeline opened later share the same end.
        endTime = System.currentTimeMillis();
        switch (bundle.getInt("type")) {
            case 2:
                startTime = endTime - 24 * HOUR;
                break;
            case 3:
                startTime = endTime - 48 * HOUR;
                break;
            case 4:
                startTime = endTime - 7 * 24 * HOUR;
                break;
            // Custom range: both ends come from the bundle and replace the current time; a missing
            // key reads as 0.
            case 10:
                startTime = bundle.getLong("startDateTime");
                endTime = bundle.getLong("endDateTime");
                break;
            // Covers type 1, 0 and any other value. With now at 1,000,000,000,000 ms, the window
            // starts 43,200,000 ms earlier, at 999,956,800,000.
            default:
                startTime = endTime - 12 * HOUR;
        }
        ((TextView) findViewById(R.id.trace_title)).setText(DateUtils.formatFriendName(bundle.getString("nickname"), bundle.getString("phone")));
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        findViewById(R.id.btn_timeline).setOnClickListener(v -> openTimeLine());

        mapView = findViewById(R.id.trace_map);
        // MapView must get onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        LatLng position = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
        aMap.addMarker(new MarkerOptions().position(position));
        loadTrack();
    }

    /**
     * Draws the window's positions (newest first) as one line.
     */
    public final void loadTrack() {
        Dialog loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        // frid is sent only when viewing someone else; for isMe it is left out.
        if (!isMe) {
            params.put("frid", cid);
        }
        // Both ends are sent as strings formatted to the second, not as milliseconds.
        params.put("start", DateUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
        params.put("end", DateUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        ApiClient.getTrackPositions(this, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                List<ResTrackPosition> positions = JSON.parseArray(data, ResTrackPosition.class);
                // An empty list only shows a toast; the centre marker stays on the map.
                if (positions.isEmpty()) {
                    Toast.makeText(TraceActivity.this, R.string.toast_position_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Points are joined in list order, so the line follows the order the server
                // returns.
                PolylineOptions line = new PolylineOptions();
                for (ResTrackPosition position : positions) {
                    line.add(new LatLng(position.getLat(), position.getLng()));
                }
                aMap.addPolyline(line);
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(TraceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The same window as a list of places; an empty cid is the own timeline.
     */
    public final void openTimeLine() {
        Intent intent = new Intent(this, LocationTimeLineActivity.class);
        // Each end is sent twice from the same milliseconds: to the minute as
        // startFormat/endFormat and to the second as startStr/endStr.
        intent.putExtra("startFormat", DateUtils.format(startTime, "yyyy-MM-dd HH:mm"));
        intent.putExtra("endFormat", DateUtils.format(endTime, "yyyy-MM-dd HH:mm"));
        intent.putExtra("startStr", DateUtils.format(startTime, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("endStr", DateUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("cid", isMe ? "" : cid);
        startActivity(intent);
    }

    /**
     * The MapView's onResume, onPause and onDestroy are forwarded from the activity's, so the map
     * follows the screen's lifecycle.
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
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
