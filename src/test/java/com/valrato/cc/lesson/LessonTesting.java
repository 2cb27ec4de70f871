package com.valrato.cc.lesson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.lesson.service.LessonPlayService;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The lesson tests' backend stand-in, a logged-in user, the play service, and waiting for replies. */
public class LessonTesting {

    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer();
        // start(0) binds a free port and returns it; every API call in the app then goes to this
        // server.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        return server;
    }

    public static void login(ApiServer server, String userId) throws Exception {
        server.table("users").put(userId, new JSONObject().put("userId", userId).put("userName", "学员" + userId));
        PrefsUtil.setvar("userId", userId);
        // This is a real token from the server, so calls that need a logged-in user pass.
        PrefsUtil.setvar("token", server.login(userId));
    }

    /**
     * Lets the player bind LessonPlayService, bound with the lesson's terms (Robolectric binds no service by
     * itself); the player hands the same terms to the service it starts.
     */
    public static void bindPlayService(Intent terms) {
        Application app = RuntimeEnvironment.getApplication();
        LessonPlayService service = Robolectric.buildService(LessonPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LessonPlayService.class),
                service.onBind(terms));
    }

    public static JSONObject row(Object... keyValues) throws Exception {
        JSONObject row = new JSONObject();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
