/*
 * Builds and runs a blocking HTTP request over HttpURLConnection. Callers chain param, params,
 * header and headers, then call sync. doRequestSync opens the connection: any form fields go out
 * as a URL-encoded POST body, otherwise it issues a GET. sync then reads the body only for a 200
 * reply. statusCode is written during both steps and read through responseCode. strToParams
 * separately splits a query-style string into pairs.
 */
package com.meizu.pay.base.http;

import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    protected String url;
    /**
     * Created lazily. Any entry here turns the request into a POST.
     */
    private Map<String, String> formParams;
    private Map<String, String> headers;
    /**
     * Holds the HTTP status, -1 or -2 when opening failed, and 0 before any call.
     */
    private int statusCode;


    public Request(String url) {
        this.url = url;

    }

    public Request param(String name, String value) {
        if (formParams == null) {
            formParams = new HashMap<String, String>();
        }

        formParams.put(name, value);
        return this;
    }

    /**
     * Unlike headers, this does not accept a null map: putAll on null throws.
     */
    public Request params(Map<String, String> params) {
        if (formParams == null) {
            formParams = new HashMap<String, String>();
        }

       formParams.putAll(params);
        return this;
    }

    public Request header(String name, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(name, value);
        return this;
    }

    public Request headers(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            if (this.headers == null) {
                this.headers = new HashMap<String, String>();
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                this.headers.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Returns "" for any non-200 status or failure. For example, a 404 gives "" here and 404 from
     * responseCode. If getResponseCode itself throws, the exception is caught and statusCode keeps
     * its earlier value.
     */
    public String sync() {
        String resp = "";
        HttpURLConnection conn = doRequestSync(url);
        try {
            InputStream stream = getResponseStream(conn);
            if (stream != null) {
                resp = readStream(stream);
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conn != null) {
            conn.disconnect();
        }
        return resp;
    }

    public int responseCode() {
        return statusCode;
    }

    public static Request create(String url) {
        return new Request(url);
    }

    /**
     * For GET nothing is sent here, and the connection is made when sync asks for the response
     * code. For POST, getOutputStream connects and writes the body, so failures show up here as -1
     * or -2. Headers are applied first because request properties cannot be set after connecting.
     */
    public HttpURLConnection doRequestSync(String url) {

        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();

            if (formParams != null && formParams.size() > 0) {

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                applyHeaders(conn);

                os = conn.getOutputStream();
                os.write(encodeParams("UTF-8"));
                os.flush();
            } else {
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                applyHeaders(conn);
            }
        } catch (UnknownHostException e) {
            statusCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = -2;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return conn;
    }

    /**
     * Example: {a=1, b=x y} gives a=1&b=x+y&, with pairs in HashMap order and the trailing & kept.
     * URLEncoder needs non-null keys and values.
     */
    private byte[] encodeParams(String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            if (formParams != null && formParams.size() > 0) {
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    private void applyHeaders(HttpURLConnection conn) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        // Decodes with the platform default charset in 1024-char chunks. On a read error it
        // returns the text read so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        char buffer[] = new char[1024];
        try {
            for (int len = reader.read(buffer, 0, buffer.length); len != -1; len = reader.read(buffer, 0, buffer.length)) {
                sb.append(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    private InputStream getResponseStream(HttpURLConnection conn) throws Exception {
        if (conn != null) {
            // The status is stored before the 200 check, so responseCode also reports non-200
            // statuses.
            statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }
        }
        return null;
    }

    /**
     * Splits on & and then at the first =, with no URL-decoding. Parts with no = or an empty key
     * are skipped. Example: "a=1&b=&=x&c&k=p=q" gives (a,1), (b,""), (k,"p=q").
     */
    public static List<Pair<String, String>> strToParams(String paramStr) {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        String[] split;
        if (TextUtils.isEmpty(paramStr)) {
            return pairs;
        }

        split = paramStr.split("&");
        for (String part : split) {
            int i = part.indexOf("=");
            if (i > 0) {
                pairs.add(new Pair<String, String>(part.substring(0, i), part.substring(i + 1, part.length())));
            }
        }

        return pairs;
    }
}
