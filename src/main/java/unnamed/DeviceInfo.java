/*
 * Reads the battery percentage from the sticky battery broadcast, and the type name of the active
 * network.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

public class DeviceInfo {
    /**
     * Battery level in percent, 0 when unknown.
     */
    public static int getBattery(Context context) {
        // With a null receiver this only returns the last sticky battery intent and registers
        // nothing.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The percent is an integer and truncated: level 45 on scale 50 gives 90.
        return level * 100 / scale;
    }

    /**
     * Type of the active network ("WIFI", "MOBILE", ...), "" without one.
     */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
