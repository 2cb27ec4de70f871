package com.valrato.cc.commuity;

import android.content.Context;

import com.valrato.cc5.R;

import java.util.HashMap;
import java.util.Map;

/** The community's post types: type key (a post's gid) → shown name, from the publish tag arrays. */
public class CommunityTypes {

    public static Map<String, String> getCommunityType(Context context) {
        String[] keys = context.getResources().getStringArray(R.array.publish_tag_key);
        String[] values = context.getResources().getStringArray(R.array.publish_tag_value);
        Map<String, String> types = new HashMap<>();
        // Keys and values pair by index; when the two arrays differ in length, the longer one's
        // extra entries are dropped. A repeated key keeps its last value.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            types.put(keys[i], values[i]);
        }
        return types;
    }
}
