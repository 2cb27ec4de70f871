package com.meizu.statsapp.v3.lib.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class NetRequestUtil {

    /**
     * MD5 (hex) of "METHOD&url&k1=v1&k2=v2..." over the query and body parameters sorted by name;
     * the server recomputes it from the same parts.
     */
    public static String sign(String method, String url, Map<String, String> queryParams, Map<String, String> bodyParams) {
        // Query and body parameters share one key-sorted map. A body parameter with the same name
        // replaces the query one because it is added later. For example, query {b=2, a=1} signs
        // "GET&url&a=1&b=2".
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (queryParams != null) {
            sorted.putAll(queryParams);
        }
        if (bodyParams != null) {
            sorted.putAll(bodyParams);
        }
        StringBuilder sb = new StringBuilder(method).append('&').append(url);
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // A null value is appended as the text "null".
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            return Utils.getMD5(sb.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
