package com.valrato.cc.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valrato.cc.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /** The object in the JSON text, null when the text does not hold one. */
    public static <T> T fromJson(String json, Class<T> type) {
        // Gson returns null for null or empty text as well.
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtil.e("JsonUtils", "fromJson", e);
            return null;
        }
    }

    /** As above for generic types, e.g. new TypeToken&lt;Map&lt;String, X&gt;&gt;(){}.getType(). */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtil.e("JsonUtils", "fromJson", e);
            return null;
        }
    }

    /**
     * Null fields are left out of the output, by Gson's default.
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Text of the asset file of that name (".json" added when the plain name is missing); null if absent. */
    public static String loadJSONFromAsset(Context context, String name) {
        // "city" tries "city", then "city.json"; "city.json" is tried only as is.
        String[] names = name.endsWith(".json") ? new String[]{name} : new String[]{name, name + ".json"};
        for (String n : names) {
            InputStream in = null;
            try {
                in = context.getAssets().open(n);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                // The file is read as UTF-8 whatever its content.
                return out.toString("UTF-8");
            } catch (IOException ignored) {
                // try the next name
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        LogUtil.d("JsonUtils", "no asset " + name);
        return null;
    }
}
