package com.ixnefen.pi_iroom.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Room id and URL parameter helpers.
 */
public final class RoomIdParser {
    private RoomIdParser() {}

    /**
     * The numeric form of a room id, 0 when it is not a number.
     */
    public static long parse(String rid) {
        if (TextUtils.isEmpty(rid)) {
            return 0L;
        }
        try {
            // Surrounding spaces are allowed; "12a" or a value beyond long range gives 0, the same
            // result as "0".
            return Long.parseLong(rid.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The joined rooms followed by the new ones that are not joined yet, in order.
     */
    public static ArrayList<String> merge(List<String> joined, String[] rids) {
        // joined is copied and left unchanged. Duplicates are added once: [a] plus {b, b, a} gives
        // [a, b].
        ArrayList<String> rooms = new ArrayList<>(joined);
        for (String rid : rids) {
            if (!rooms.contains(rid)) {
                rooms.add(rid);
            }
        }
        return rooms;
    }

    /**
     * Merges two "k1=v1&k2=v2" parameter strings: every key of primary, then the keys of secondary
     * that primary does not set. Either may be empty.
     */
    public static String merge(String primary, String secondary) {
        Map<String, String> params = new LinkedHashMap<>();
        put(params, primary);
        put(params, secondary);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey());
            if (e.getValue() != null) {
                sb.append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static void put(Map<String, String> params, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            // Skips the empty piece left by a leading '&' or by "&&".
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without '=' keeps a null value and is written back bare; "k=" keeps an empty
            // value and is written back as "k=".
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // The first occurrence wins, within one string and across both: merge("a=1&b",
            // "a=2&c=3") gives "a=1&b&c=3".
            if (!params.containsKey(key)) {
                params.put(key, eq < 0 ? null : pair.substring(eq + 1));
            }
        }
    }
}
