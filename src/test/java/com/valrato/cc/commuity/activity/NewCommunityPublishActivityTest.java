package com.valrato.cc.commuity.activity;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Publishing a post from the 交友 tab stores it under that type; too few stars publish nothing. */
@RunWith(RobolectricTestRunner.class)
public class NewCommunityPublishActivityTest {
    private CommunityServer cs;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    private NewCommunityPublishActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityPublishActivity.class)
                .putExtra("currentIndex", 1);
        NewCommunityPublishActivity publish = Robolectric.buildActivity(NewCommunityPublishActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_posting_title)).setText("周末观星");
        ((EditText) publish.findViewById(R.id.et_posting_content)).setText("有人一起吗");
        return publish;
    }

    @Test
    public void publishStoresThePost() throws Exception {
        final NewCommunityPublishActivity publish = open();
        publish.findViewById(R.id.tv_publish).performClick();
        waitFor(publish::isFinishing);
        assertEquals(1, cs.server.table("threads").size());
        JSONObject post = cs.server.table("threads").values().iterator().next();
        assertEquals("jiaoyou", post.getString("gid"));
        assertEquals("周末观星", post.getString("title"));
        assertEquals("有人一起吗", post.getString("text"));
        assertEquals(ME, post.getString("authorId"));
        assertEquals("1", post.getString("anonymous"));
    }

    @Test
    public void tooFewStarsPublishNothing() throws Exception {
        PrefsUtil.setlvar("ac_xscore", 1);
        NewCommunityPublishActivity publish = open();
        publish.findViewById(R.id.tv_publish).performClick();
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(cs.server.table("threads").isEmpty());
        assertTrue(!publish.isFinishing());
    }
}
