package com.valrato.cc.activity.astro;

import com.lidroid.xutils.DbUtils;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.ApiServer;
import server.AstroRoutes;

/** The server stand-in with one logged-in user ("u1") for the astro screens. */
public final class AstroServer {
    public static final String ME = "u1";
    public final ApiServer server = new ApiServer();

    public AstroServer() throws Exception {
        // Each instance starts its own server. ApiConfig.baseUrl is static, so the app talks to
        // the instance created last.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put(ME, new JSONObject().put("userId", ME).put("userName", "我").put("iconId", "anonymous"));
        PrefsUtil.setvar("userId", ME);
        // u1 is logged in with a token the server itself issued.
        PrefsUtil.setvar("token", server.login(ME));
        // The local record databases stay open across tests: start each test without records.
        ItemDbHelper.getSelfItemDb().deleteAll(Item3.class);
        DbUtils.create(RuntimeEnvironment.getApplication(), ItemDbHelper.ALL_DB).deleteAll(Item3.class);
    }

    /** Stores a birth record of the user on the server as the app's "save" does; returns it. */
    public JSONObject record(String name, String relation, int year, int month, int day, int hour) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("name", name);
        p.put("sex", "f");
        p.put("relation", relation);
        // All fields go as strings, the way a form posts them.
        p.put("year", "" + year);
        p.put("month", "" + month);
        p.put("day", "" + day);
        p.put("hour", "" + hour);
        p.put("minute", "30");
        p.put("x", "121.47");
        p.put("y", "31.23");
        p.put("timezoneId", "-8");
        p.put("birthPlace", "上海");
        // Names starting with 微信 get IDs prefixed wtsp, others tsp, followed by a fresh server ID.
        return AstroRoutes.addItem(server, ME, (name.startsWith("微信") ? "wtsp" : "tsp") + server.newId(), p);
    }

    public void stop() {
        server.stop();
    }
}
