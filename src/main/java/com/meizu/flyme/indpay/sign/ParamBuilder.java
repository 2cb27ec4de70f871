package com.meizu.flyme.indpay.sign;

import java.util.Map;
import java.util.TreeMap;

/**
 * The text a request's sign is made over: "k1=v1&k2=v2..." sorted by name; a null value is
 * written as "null".
 */
public class ParamBuilder {
    private final TreeMap<String, String> params = new TreeMap<String, String>();

    public static ParamBuilder getInstance() {
        return new ParamBuilder();
    }

    public ParamBuilder param(String name, String value) {
        // A repeated name keeps the last value.
        params.put(name, String.valueOf(value));
        return this;
    }

    /**
     * Keys sort in case-sensitive String order, so "B" comes before "a", and values go in
     * unescaped. For example, b=2 and a=null give "a=null&b=2"; no params give "".
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
