package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the system for the permissions not granted yet and reports the denied ones to the
 * callback. The activity forwards its onRequestPermissionsResult here.
 */
public class PermissionRequest {
    public static final int REQUEST_CODE = 1001;

    private final Activity activity;
    private final String[] permissions;
    private final PermissionCallback callback;
    /**
     * The permissions asked for; any not reported as granted counts as denied (an interrupted
     * request reports none).
     */
    private List<String> asked;

    public PermissionRequest(Activity activity, String[] permissions, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.asked = new ArrayList<>(Arrays.asList(permissions));
    }

    /**
     * When all are granted already, the callback hears so at once.
     */
    public void request() {
        asked = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                asked.add(permission);
            }
        }
        if (asked.isEmpty()) {
            callback.onPermissionResult(this, asked, true);
        } else {
            ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>(asked);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            }
        }
        callback.onPermissionResult(this, denied, denied.isEmpty());
    }
}
