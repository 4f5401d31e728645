/*
 * Small helpers for analytics: an event attribute map and the app's version name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Attributes for MobclickAgent.onEventObject.
     */
    public static Map<String, Object> getEventParams(String event) {
        // A new mutable map on each call, so callers may add more attributes.
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        return params;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get an empty name instead of an exception.
            return "";
        }
    }
}
