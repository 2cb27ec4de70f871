/*
 * Checks that MyTopActivity fills its list from the server according to the type extra: own posts,
 * liked posts and collected items. Each case mixes in another user's data, so a single row shows
 * the list is limited to ME.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.model.MyFavourite;
import com.valrato.cc.model.MyPost;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's own lists: posts written, posts liked, collected items. */
@RunWith(RobolectricTestRunner.class)
public class MyTopActivityTest {
    private CommunityServer cs;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    /**
     * Builds a fresh MyTopActivity for one list type with request_type 2 and returns its list by
     * id, because the favourite type uses a different list view.
     */
    private ListView open(String type, int listId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTopActivity.class)
                .putExtra("type", type).putExtra("request_type", "2");
        return Robolectric.buildActivity(MyTopActivity.class, intent).setup().get().findViewById(listId);
    }

    /**
     * Counts only the data rows behind the header adapter, so header views never make a list look
     * filled.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void postsWrittenAndLiked() throws Exception {
        cs.post(ME, "xingzuo", "我的帖子", "内容");
        String liked = cs.post(OTHER, "xingzuo", "别人的帖子", "内容");
        // A like is a row keyed threadId|userId, here ME liking OTHER's post, so the liked list
        // should hold that post and not ME's own.
        cs.server.table("threadLikes").put(liked + "|" + ME, new JSONObject());
        final ListView mine = open("post", R.id.history_listview);
        waitFor(() -> rows(mine) == 1);
        assertEquals("我的帖子", ((MyPost) mine.getAdapter().getItem(0)).getTitle());

        final ListView likes = open("dianzan", R.id.history_listview);
        waitFor(() -> rows(likes) == 1);
        // Matching by id shows that the liked list carries OTHER's thread, not the post ME wrote.
        assertEquals(liked, ((MyPost) likes.getAdapter().getItem(0)).getId());
    }

    @Test
    public void collectedItems() throws Exception {
        cs.server.table("favourites").put("f1", new JSONObject().put("userId", ME).put("title", "水星逆行指南")
                .put("createdTime", String.valueOf(System.currentTimeMillis())).put("type", "news")
                .put("refUrl", "/news/1").put("refSource", "测测"));
        // f2 belongs to OTHER and lacks the type and reference fields; the list must still show
        // only f1.
        cs.server.table("favourites").put("f2", new JSONObject().put("userId", OTHER).put("title", "别人的")
                .put("createdTime", String.valueOf(System.currentTimeMillis())));
        final ListView favourites = open("favourite", R.id.lv_favourite);
        waitFor(() -> rows(favourites) == 1);
        assertEquals("水星逆行指南", ((MyFavourite) favourites.getAdapter().getItem(0)).getTitle());
    }
}
