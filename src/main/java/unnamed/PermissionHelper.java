/*
 * Checks whether an activity still lacks any of a set of runtime permissions.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when any of the permissions is not granted yet.
     */
    public boolean needsRequest(String[] permissions) {
        // Stops at the first permission not granted; an empty array gives false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
