/*
 * Starts a server of its own for each test on a free port, seeds three users and three follow
 * edges, and signs in as u1. It then opens u2's page and checks the name, the follow button and
 * both counts.
 */
package com.valrato.cc.activity.account;

import static org.junit.Assert.assertEquals;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.ApiServer;

/** Another user's page: name, follow state and follow / fan counts load from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        // Each user row is keyed by its id, and all share the iconId anonymous.
        for (String[] u : new String[][]{{"u1", "我"}, {"u2", "小李"}, {"u3", "阿星"}}) {
            server.table("users").put(u[0], new JSONObject().put("userId", u[0]).put("userName", u[1]).put("iconId", "anonymous"));
        }
        for (String f : new String[]{"u1|u2", "u3|u2", "u2|u1"}) {
            // Keys are fromId|toId, and the substrings work only because ids are two characters
            // long, so u1|u2 gives fromId u1 and toId u2.
            server.table("follows").put(f, new JSONObject().put("fromId", f.substring(0, 2)).put("toId", f.substring(3)));
        }
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsNameFollowStateAndCounts() throws Exception {
        // With these edges u2 follows one user (u1) and has two fans (u1 and u3), giving the 1 and
        // 2 checked below; u1 follows u2, so the button reads 取消关注.
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("id", "u2")).setup().get();
        final TextView name = page.findViewById(R.id.tv_myself_name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小李".contentEquals(name.getText());
            }
        });
        assertEquals("取消关注", ((TextView) page.findViewById(R.id.tv_zhibojian)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_person_follow)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_person_funs)).getText().toString());
    }
}
