// Stand-in for the AMap 3D map SDK (renders natively, can't run on the JVM): the map's state - markers, camera, map type, listeners and the my-location layer fed by the system LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final long DEFAULT_LOCATION_INTERVAL = 2000;
    private static final AtomicInteger nextMarkerId = new AtomicInteger(1);

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final LocationListener locationListener = this::onLocation;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Location myLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "Marker" + nextMarkerId.getAndIncrement(), options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    // Not in the SDK, which draws lines it does not hand back: lets a test see the lines drawn.
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // No screen area is drawn, so every marker on the map counts as on screen.
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    // Without frames to draw, the animation jumps straight to its end.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) {
            requestLocationUpdates();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            locationManager().removeUpdates(locationListener);
            return;
        }
        requestLocationUpdates();
        mainHandler.post(() -> {
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location last = locationManager().getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null && myLocationEnabled) {
                onLocation(newest);
            }
        });
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private LocationManager locationManager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestLocationUpdates() {
        long interval = myLocationStyle != null ? myLocationStyle.getInterval() : DEFAULT_LOCATION_INTERVAL;
        LocationManager manager = locationManager();
        manager.removeUpdates(locationListener);
        for (String provider : PROVIDERS) {
            manager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
        }
    }

    private void onLocation(Location location) {
        myLocation = location;
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // Hands a tap at view pixel (x, y) to the click listener for the topmost marker whose icon
    // covers it. Positions use a north-up Web Mercator projection of 256 * 2^zoom pixels.
    void onTap(float x, float y) {
        if (markerClickListener == null) {
            return;
        }
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom);
        LatLng centre = cameraPosition.target;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            MarkerOptions options = marker.getOptions();
            // A marker without an icon can never be tapped in this stub, while AMap draws such a
            // marker with its default pin, which takes taps like any other.
            if (options.getIcon() == null) {
                continue;
            }
            Bitmap icon = options.getIcon().getBitmap();
            double px = (options.getPosition().longitude - centre.longitude) / 360 * worldSize + mapView.getWidth() / 2.0;
            double py = (mercatorY(options.getPosition().latitude) - mercatorY(centre.latitude)) * worldSize + mapView.getHeight() / 2.0;
            double left = px - options.getAnchorU() * icon.getWidth();
            double top = py - options.getAnchorV() * icon.getHeight();
            if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()) {
                markerClickListener.onMarkerClick(marker);
                return;
            }
        }
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
