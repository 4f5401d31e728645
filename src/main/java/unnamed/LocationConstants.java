/*
 * Keeps the device's last fix in static fields shared across the app (BackendTest resets them
 * after each test). It turns a Location into address text through AddressResolver, falling back to
 * a given default address.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.model.response.ResRegeocode;

import java.util.Collections;
import java.util.List;

/**
 * The device's last fix.
 */
public class LocationConstants {
    public static double latitude;
    public static double longitude;
    public static Location currentLocation;

    public static abstract class LocationCallback extends ApiClient.ResultCallback {
    }

    /**
     * data is the address of location, or defaultAddress when there is no location or no address.
     */
    public static void getAddress(Context context, Location location, String defaultAddress, LocationCallback callback) {
        // Answered at once with code -1, and no lookup is made.
        if (location == null) {
            callback.onResult(-1, "no location", defaultAddress);
            return;
        }
        // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
        List<String> locations = Collections.singletonList(location.getLongitude() + "," + location.getLatitude());
        AddressResolver.resolve(context, locations, new AddressResolver.AddressCallback() {
            @Override
            public void onResult(int resultCode, String msg, String data) {
                String address = defaultAddress;
                // After a failed lookup or an empty result list the default address is kept, and
                // the resolver's code and message are still passed on.
                if (resultCode == 0) {
                    List<ResRegeocode> list = JSON.parseArray(data, ResRegeocode.class);
                    if (list.size() > 0) {
                        address = list.get(0).getFormatted_address();
                    }
                }
                callback.onResult(resultCode, msg, address);
            }
        });
    }
}
