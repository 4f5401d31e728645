/*
 * Sends each request with HttpURLConnection on a new thread and delivers the outcome to an
 * HttpCallback on the main looper. Before the thread starts, target replaces the url's scheme,
 * host and port with api_base_url. getHeaders builds the JSON and token headers, and multipart
 * turns FormParts into a form-data byte body.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw HTTP on a background thread; the answer (HTTP status, status message, body text, or a
 * code below zero and the error when no answer came) arrives on the main thread.
 */
public class HttpClient {
    /**
     * Runs on the main thread. code is the HTTP status, or -1 after an IOException; in that case
     * msg is the exception text and res is empty.
     */
    public interface HttpCallback {
        void onResponse(int code, String msg, String res);
    }

    public static class FormPart {
        final String contentType;
        final String name;
        final String filename;
        final byte[] data;

        public FormPart(String contentType, String name, String filename, byte[] data) {
            this.contentType = contentType;
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The token header is added only when the user manager holds a non-empty token.
        String token = UserManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
        }
        return headers;
    }

    public static void post(Context context, String url, Map<String, String> headers, byte[] body, HttpCallback callback) {
        send(context, "POST", url, headers, body, callback);
    }

    /**
     * The url with scheme, host and port replaced by the api_base_url setting; path and query are
     * kept.
     */
    public static String target(Context context, String url) {
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return context.getString(R.string.api_base_url) + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Sends to the target of the url; body is null for a request without one.
     */
    static void send(Context context, String method, String url, Map<String, String> headers, byte[] body, HttpCallback callback) {
        String target = target(context, url);
        new Thread(() -> {
            int code;
            String msg;
            String res;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                // Output is turned on only for a non-null body; otherwise nothing is written,
                // whatever the method.
                if (body != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                code = conn.getResponseCode();
                msg = conn.getResponseMessage();
                // Statuses of 400 and up carry their body on the error stream. That stream can be
                // null, and a null stream becomes an empty body.
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                res = in == null ? "" : read(in);
                conn.disconnect();
            } catch (IOException e) {
                code = -1;
                msg = e.toString();
                res = "";
            }
            // These are effectively final copies, because the lambda below cannot capture the
            // reassigned locals.
            int c = code;
            String m = msg;
            String r = res;
            // Posted to the main looper so that the callback may touch views.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(c, m, r));
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at the end of the stream (-1). The body is decoded as UTF-8 whatever charset the
        // response names.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * multipart/form-data body; a part without filename is a plain field.
     */
    static byte[] multipart(String boundary, List<FormPart> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FormPart part : parts) {
            // Each part is a boundary line, then Content-Disposition with the name (plus filename
            // only when one is non-empty), then Content-Type, a blank line and the data.
            // Content-Type is written for plain fields too.
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\""
                    + (TextUtils.isEmpty(part.filename) ? "" : "; filename=\"" + part.filename + "\"")
                    + "\r\nContent-Type: " + part.contentType + "\r\n\r\n";
            write(out, head);
            out.write(part.data, 0, part.data.length);
            write(out, "\r\n");
        }
        // The closing delimiter; an empty part list yields only this line.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
