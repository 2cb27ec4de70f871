/*
 * Tests the find-by-nickname screen, opened with type "post", against a server set up for each
 * test. The server holds three users, one thread by u2, and u3's own chart row with sun "Leo". On
 * opening, the list shows recent posters; the search field then replaces the list with the users
 * matching "星星". The matching row shows an astro line built from the chart row, and tapping it
 * starts UserInfoActivity for that user.
 */
package com.valrato.cc.mvp.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.model.FindUser;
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

/** Find by nickname: recent posters first, then the search result, whose row opens the user's page. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleWithIdActivityTest {
    /**
     * A new server for each test instance; it is started in setUp and stopped in tearDown.
     */
    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        // baseUrl is built from the port that start returns, so the app's requests go to this
        // test's server.
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.start(0);
        server.table("users").put("u1", new JSONObject().put("userId", "u1").put("userName", "我"));
        server.table("users").put("u2", new JSONObject().put("userId", "u2").put("userName", "星河"));
        server.table("users").put("u3", new JSONObject().put("userId", "u3").put("userName", "星星小王子"));
        server.table("threads").put("t1", new JSONObject().put("tid", "t1").put("authorId", "u2"));
        // u3's own chart row ("00self") with sun "Leo" is where the row's "太阳狮子座" comes from;
        // AstroRulesTest checks that "Leo" maps to "狮子座".
        server.table("items").put("i3", new JSONObject().put("owner", "u3").put("relation", "00self").put("sun", "Leo"));
        PrefsUtil.setvar("userId", "u1");
        PrefsUtil.setvar("token", server.login("u1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchesByNicknameAndOpensTheUser() throws Exception {
        FindPeopleWithIdActivity activity = Robolectric.buildActivity(FindPeopleWithIdActivity.class,
                new Intent().putExtra("type", "post")).setup().get();
        final ListView list = activity.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only u2 authored a thread, so one poster is listed.
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("星河", ((FindUser) list.getAdapter().getItem(0)).getName());

        ViewGroup search = activity.findViewById(R.id.search_veiw);
        ((EditText) search.getChildAt(0)).setText("星星");
        search.getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // "星星" matches "星星小王子" (u3) and not "星河" (u2), so the result starts with u3.
                return "u3".equals(((FindUser) list.getAdapter().getItem(0)).getId());
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("搜索结果", ((TextView) activity.findViewById(R.id.tv_user_post)).getText().toString());
        // The row is built straight from the adapter with no recycled view, because the ListView
        // may not have laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("太阳狮子座", ((TextView) row.findViewById(R.id.tv_find_user_astro)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u3", started.getStringExtra("id"));
    }
}
