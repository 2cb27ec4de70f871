/*
 * Hosts the personal homepage fragment in a bare BaseActivity against a fresh CommunityServer,
 * which is stopped after each test. The test seeds three follow rows, waits for the follow and
 * fans counts to arrive, and checks the name. It then taps the follow row and reads the intent
 * that Robolectric recorded instead of launching.
 */
package com.valrato.cc.mvp.main;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valrato.cc.activity.community.UserFollowAndFansActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab shows the user's name and follow / fans counts and opens the follow list. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomepageFragmentTest {
    private CommunityServer cs;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    @Test
    public void showsCountsAndOpensFollows() throws Exception {
        // Rows in the follows table are keyed "from|to". ME follows only OTHER, so the follow
        // count is expected to be 1.
        cs.server.table("follows").put(ME + "|" + OTHER, new JSONObject().put("fromId", ME).put("toId", OTHER));
        // OTHER follows ME here, and u9 does on the next line, so the fans count is expected to be
        // 2.
        cs.server.table("follows").put(OTHER + "|" + ME, new JSONObject().put("fromId", OTHER).put("toId", ME));
        cs.server.table("follows").put("u9|" + ME, new JSONObject().put("fromId", "u9").put("toId", ME));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // the main screen makes the tab without arguments and marks it visible when shown
        PersonalHomepageFragment me = new PersonalHomepageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.setUserVisibleHint(true);
        final TextView follows = host.findViewById(R.id.tv_person_follow);
        final TextView fans = host.findViewById(R.id.tv_person_funs);
        // The counts come from the server asynchronously, so the test polls until both texts match
        // rather than asserting at once.
        waitFor(() -> "1".equals(follows.getText().toString()) && "2".equals(fans.getText().toString()));
        assertEquals("我", ((TextView) host.findViewById(R.id.tv_myself_name)).getText().toString());

        host.findViewById(R.id.rl_my_fouces).performClick();
        // getNextStartedActivity removes the recorded intent, so it can be read only once.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserFollowAndFansActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("follow", next.getStringExtra("type"));
    }
}
