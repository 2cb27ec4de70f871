package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mic queue of a host: who waits, and a user already waiting is not queued twice. */
@RunWith(RobolectricTestRunner.class)
public class LiveMikeQueueActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void showsTheQueue() throws Exception {
        live.server.table("liveMikeQueue").put(LiveServer.HOST + "|" + LiveServer.ME, new JSONObject().put("ownerId", LiveServer.HOST)
                .put("userId", LiveServer.ME).put("username", "小明").put("icon", "anonymous").put("status", 0));
        Intent intent = new Intent().putExtra("roomOwenerId", LiveServer.HOST).putExtra("canLink", 1).putExtra("url", "/live/apply");
        final LiveMikeQueueActivity queue = Robolectric.buildActivity(LiveMikeQueueActivity.class, intent).setup().get();
        final RecyclerView list = queue.findViewById(R.id.recyclerView);
        LiveServer.waitFor(() -> list.getAdapter().getItemCount() >= 1);

        queue.getMike(null);
        assertEquals("您已在麦序列表中，请不要重复排队", ShadowToast.getTextOfLatestToast());
    }
}
