/*
 * A single instance, created lazily, that wraps the app's private "aprotect" SharedPreferences
 * through the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivono.aprotect.app.MyApp;

/**
 * Key-value store of the app (the session keys sp_token, sp_cid, sp_vip_expired_at).
 */
public class SpHelper {
    private static SpHelper mInstance = null;

    public static SpHelper getInstance() {
        if (null == mInstance) {
            mInstance = new SpHelper();
        }
        return mInstance;
    }

    private SharedPreferences prefs() {
        // Looked up on every call, so the instance holds no Context of its own.
        return MyApp.getAppContext().getSharedPreferences("aprotect", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    public void saveToken(String token) {
        putString("sp_token", token);
    }
}
