/*
 * A started service that registers for updates from the GPS and network providers, 15 s apart with
 * no minimum distance, delivered on the main looper. Each fix, including the newest cached one
 * replayed at start, is stored in the static lastLat/lastLng and in LocationConstants. When the
 * user is logged in, the fix is then posted to the track upload with battery and network.
 * onDestroy unregisters the listener.
 */
package com.brivono.aprotect.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.brivono.aprotect.model.UserManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.DeviceInfo;
import unnamed.LocationConstants;

/**
 * Follows the device's position (GPS and network) and uploads every fix while logged in, so the
 * own trace and the friends' map have it.
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Static and written only by onLocationChanged, so other classes can read the last fix without
     * binding; 0.0 until the first fix.
     */
    public static double lastLng;
    public static double lastLat;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * The friends' map refreshes every 15 s.
     */
    private static final long INTERVAL = 15 * 1000;

    public LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Tracks the most recent cached fix across both providers, so the first upload does not
        // wait for a fresh update.
        Location newest = null;
        for (String provider : PROVIDERS) {
            // A device may lack one of them, and asking for a missing provider throws
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
            // A minimum distance of 0 means time alone throttles updates; the main looper puts the
            // callbacks on the UI thread.
            locationManager.requestLocationUpdates(provider, INTERVAL, 0, this, Looper.getMainLooper());
        }
        if (newest != null) {
            // Replayed after registration, so the stored position is set and an upload goes out at
            // once.
            onLocationChanged(newest);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLng = location.getLongitude();
        lastLat = location.getLatitude();
        // Stored before the login check, so the shared position stays current even while logged
        // out.
        LocationConstants.longitude = lastLng;
        LocationConstants.latitude = lastLat;
        LocationConstants.currentLocation = location;
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("lng", lastLng);
        params.put("lat", lastLat);
        params.put("battery", DeviceInfo.getBattery(this));
        params.put("network", DeviceInfo.getNetwork(this));
        // Success is ignored. A failure is only logged, not retried, and the next fix uploads
        // again.
        ApiClient.post(this, "https://api.example/api/v5/track/upload", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                Log.e("LocationService", "upload failed: " + code + "," + msg);
            }
        });
    }

    // Abstract before API 30, so they are needed on older systems
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the manager would keep calling back into a destroyed service.
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
