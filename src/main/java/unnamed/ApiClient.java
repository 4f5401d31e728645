package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.Login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the backend with the session token; replies are envelopes {code, msg, data} where
 * code 1 is success.
 */
public class ApiClient {

    /**
     * resultCode 0 is success; otherwise the envelope code (or a code below zero when no reply
     * came) with the message in msg.
     */
    public static abstract class ResultCallback {
        public abstract void onResult(int resultCode, String msg, String data);
    }

    /**
     * Params go into the query string.
     */
    public static void get(Context context, String url, Map<String, ?> params, ApiCallback callback) {
        send(context, "GET", url, params, toApi(callback));
    }

    /**
     * Params go into a JSON object body; null sends {}.
     */
    public static void post(Context context, String url, Map<String, ?> params, ApiCallback callback) {
        send(context, "POST", url, params, toApi(callback));
    }

    /**
     * The own profile (icon and nickname) as multipart/form-data; params are sent as plain fields.
     */
    public static void postFormData(Context context, Map<String, ?> params, List<HttpClient.FormPart> parts, ApiCallback callback) {
        List<HttpClient.FormPart> all = new ArrayList<>();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            all.add(new HttpClient.FormPart("text/plain", param.getKey(), "", String.valueOf(param.getValue()).getBytes(StandardCharsets.UTF_8)));
        }
        all.addAll(parts);
        String boundary = "----aprotect" + System.currentTimeMillis();
        Map<String, String> headers = HttpClient.getHeaders(context);
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        HttpClient.post(context, "https://api.example/api/v5/user/profile", headers, HttpClient.multipart(boundary, all), reply(toApi(callback)));
    }

    public static void getUserInfo(Context context, ResultCallback callback) {
        send(context, "POST", "https://api.example/api/v5/user/info", null, toResult(callback));
    }

    public static void getMyCarePeople(Context context, ResultCallback callback) {
        send(context, "POST", "https://api.example/api/v5/center/my_care", null, toResult(callback));
    }

    /**
     * The share text: ResCheckver {sms_msg, share_url}.
     */
    public static void getCheckver(Context context, ApiCallback callback) {
        post(context, "https://api.example/api/v5/user/checkver", null, callback);
    }

    /**
     * Track positions, newest first, of params "frid", or the own ones without it.
     */
    public static void getTrackPositions(Context context, Map<String, ?> params, ApiCallback callback) {
        post(context, "https://api.example/api/v5/track/positions", params, callback);
    }

    /**
     * Forgets the stored session, tells the screens to reload and opens the login screen.
     */
    public static void signOut(Context context) {
        // a null value removes the key, so UserManager reads the defaults again
        SpHelper.getInstance().putString("sp_token", null);
        SpHelper.getInstance().putString("sp_cid", null);
        SpHelper.getInstance().putString("sp_vip_expired_at", null);
        UserManager.getInstance().clear();
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Sends the request; next gets the envelope's code, msg and data (as JSON text, the string
     * itself, or msg when the reply has no data), or the HTTP status (below zero when no reply
     * came) with its message and the body.
     */
    static void send(Context context, String method, String url, Map<String, ?> params, ResultCallback next) {
        byte[] body = null;
        if (method.equals("GET")) {
            if (params != null && !params.isEmpty()) {
                Uri.Builder query = new Uri.Builder();
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    query.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
                url += query.build().toString();
            }
        } else {
            body = JSON.toJSONString(params == null ? new HashMap<>() : params).getBytes(StandardCharsets.UTF_8);
        }
        HttpClient.send(context, method, url, HttpClient.getHeaders(context), body, reply(next));
    }

    private static HttpClient.HttpCallback reply(ResultCallback next) {
        return (status, msg, res) -> {
            if (status != 200) {
                next.onResult(status, msg, res);
                return;
            }
            JSONObject envelope = JSON.parseObject(res);
            String text = envelope.getString("msg");
            Object data = envelope.get("data");
            if (data != null) {
                text = data instanceof String ? (String) data : JSON.toJSONString(data);
            }
            next.onResult(envelope.getIntValue("code"), envelope.getString("msg"), text);
        };
    }

    private static ResultCallback toApi(ApiCallback callback) {
        return new ResultCallback() {
            @Override
            public void onResult(int code, String msg, String data) {
                if (code == 1) {
                    callback.onSuccess(code, data);
                } else {
                    callback.onFailure(code, msg, data);
                }
            }
        };
    }

    /**
     * Code 1 becomes 0.
     */
    static ResultCallback toResult(ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onResult(int code, String msg, String data) {
                callback.onResult(code == 1 ? 0 : code, msg, data);
            }
        };
    }
}
