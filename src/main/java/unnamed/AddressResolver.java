package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reverse geocoding in one request: data is a JSON array of ResRegeocode in the order of the
 * "lng,lat" input, code 0 on success.
 */
public class AddressResolver {
    public static abstract class AddressCallback extends ApiClient.ResultCallback {
    }

    public static void resolve(Context context, List<String> locations, AddressCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("location", TextUtils.join("|", locations));
        ApiClient.send(context, "GET", "https://service.example/v3/geocode/regeo", params, ApiClient.toResult(callback));
    }
}
