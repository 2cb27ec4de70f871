/*
 * Tests the ranking and follow screens against a local CommunityServer. liked() sets a thread's
 * like count directly on the server's row, so the test controls the totals that the ranking board
 * must sum per author within one group. The follow and fans lists are built from a single
 * "follows" row keyed as from|to, and each side must see the other. The last test checks that the
 * follow row's icon request uses the address UrlBuilder builds from the user's icon key.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.model.FollowOrFans;
import com.valrato.cc.model.RankModel;
import com.valrato.cc5.R;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ranking board orders a group's authors by likes; the follow and fans lists read the follows. */
@RunWith(RobolectricTestRunner.class)
public class RankingAndFollowsTest {
    /**
     * Fresh per test, so the threads, follows and users rows start from the server's own defaults.
     */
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
     * Overwrites the count on the row post() made and stamps the time of a like.
     */
    private void liked(String tid, int loves) throws Exception {
        cs.server.table("threads").get(tid).put("loveCount", loves).put("lastLoveTime", System.currentTimeMillis());
    }

    @Test
    public void rankingOrdersAuthorsByLikes() throws Exception {
        // In the love group OTHER totals 3 + 1 = 4 and ME has 2; ME's 9 likes are in the chart
        // group and must not count, so the board reads OTHER (4) then ME (2).
        liked(cs.post(ME, "love", "a", "a"), 2);
        liked(cs.post(OTHER, "love", "b", "b"), 3);
        liked(cs.post(OTHER, "love", "c", "c"), 1);
        liked(cs.post(ME, "chart", "d", "d"), 9);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class).putExtra("id", "love");
        final RankingListActivity rank = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        final ListView list = rank.findViewById(R.id.list_view_rank);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The title names the group given as the intent's id.
        assertEquals("情感树洞区达人排行榜", ((TextView) rank.findViewById(R.id.tv_app_title)).getText().toString());
        assertEquals(OTHER, ((RankModel) list.getAdapter().getItem(0)).getId());
        assertEquals(4, ((RankModel) list.getAdapter().getItem(0)).getPraise());
        assertEquals(2, ((RankModel) list.getAdapter().getItem(1)).getPraise());
    }

    /**
     * type chooses the follow or the fans list; a null otherUserId shows the logged-in user's own
     * list.
     */
    private ListView open(String type, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFollowAndFansActivity.class)
                .putExtra("type", type).putExtra("otherUserId", userId);
        return Robolectric.buildActivity(UserFollowAndFansActivity.class, intent).setup().get().findViewById(R.id.lv_follow_list);
    }

    @Test
    public void followAndFansListsReadTheFollows() throws Exception {
        // The key joins follower and followed with '|', and the row names both sides.
        cs.server.table("follows").put(ME + "|" + OTHER, new JSONObject().put("fromId", ME).put("toId", OTHER));
        final ListView follows = open("follow", null);
        waitFor(() -> ((HeaderViewListAdapter) follows.getAdapter()).getWrappedAdapter().getCount() == 1);
        // The follow list shows the followed user by name, the name the server holds for OTHER.
        assertEquals("小李", ((FollowOrFans) follows.getAdapter().getItem(0)).getUserName());

        // The same row, read from OTHER's fans list, gives ME.
        final ListView fans = open("funs", OTHER);
        waitFor(() -> ((HeaderViewListAdapter) fans.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals(ME, ((FollowOrFans) fans.getAdapter().getItem(0)).getId());
    }

    /** The list carries the icon's storage key; the row asks for the picture stored under it. */
    @Test
    public void followRowLoadsTheIconOfItsKey() throws Exception {
        cs.server.table("follows").put(ME + "|" + OTHER, new JSONObject().put("fromId", ME).put("toId", OTHER));
        // Only the storage key is kept on the user; the row must turn it into a picture address.
        cs.server.table("users").get(OTHER).put("iconId", "face");
        final ListView follows = open("follow", null);
        // Waits until the rows are laid out as child views, so the first child is a row with its
        // icon.
        waitFor(() -> follows.getChildCount() > 1);
        ImageView icon = follows.getChildAt(0).findViewById(R.id.iv_follow_icon);
        // The target reads the Glide request kept on the icon view.
        Object request = new DrawableImageViewTarget(icon).getRequest();
        Field model = request.getClass().getDeclaredField("model"); // the address Glide was given
        model.setAccessible(true);
        // The address must be the one UrlBuilder builds from the key "face".
        assertEquals(UrlBuilder.getQiniuUserIcon("face"), model.get(request));
    }
}
