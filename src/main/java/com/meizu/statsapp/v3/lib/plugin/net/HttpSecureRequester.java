/*
 * Sends a byte array to a URL as a single-part multipart/form-data POST over HttpURLConnection and
 * returns the status and body text as a NetResponse. getInstance hands out one shared instance,
 * which holds no per-request state, so each call opens its own connection and disconnects it in
 * finally.
 */
package com.meizu.statsapp.v3.lib.plugin.net;

import android.content.Context;

import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP client of the statistics SDK; call it off the main thread.
 */
public class HttpSecureRequester {
    private static final String TAG = "HttpSecureRequester";
    /**
     * Frames the single part; the data is written as it is, between the opening and closing
     * boundary lines.
     */
    private static final String BOUNDARY = "----UxipFormBoundary7MA4YWxkTrZu0gW";
    private static HttpSecureRequester instance;

    private HttpSecureRequester() {
    }

    public static synchronized HttpSecureRequester getInstance(Context context) {
        if (instance == null) {
            instance = new HttpSecureRequester();
        }
        return instance;
    }

    /**
     * POSTs data as the file part "data" of a multipart/form-data body. Returns null when the
     * server cannot be reached; otherwise the status with the body (also of an error status).
     */
    public NetResponse postMultipart(String url, Map<String, String> headers, byte[] data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each of connect and read may take up to 15000 ms; going over either throws, and the
            // method then returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Caller headers are set after this line, so a caller's Content-Type would replace it.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream os = conn.getOutputStream();
            // The part header ends with an empty line; the closing boundary ends with "--", which
            // closes the whole body.
            os.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"data\"; filename=\"data\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            os.write(data);
            os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // The request body must be complete before getResponseCode sends the request and reads
            // the reply.
            os.close();

            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for error statuses, so those bodies
            // come from getErrorStream, which can be null; a null stream gives a null body.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new NetResponse(code, is == null ? null : read(is));
        } catch (Exception e) {
            Logger.w(TAG, "postMultipart " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4096-byte chunks, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len = is.read(buffer); len != -1; len = is.read(buffer)) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
