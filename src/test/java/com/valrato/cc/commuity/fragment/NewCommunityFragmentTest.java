/*
 * Puts the community tab into a Robolectric host activity, against a CommunityServer seeded with
 * two posts by OTHER, one in "jiaoyou" and one in "xingzuo". It checks that the three feed pages
 * fill from the server and that the pager opens on page 1. It then checks that tapping follow on
 * page 1's first row records the follow on the server and changes the button's text. The list and
 * posts helpers find each page through the tag the pager adapter gives its child fragments, so
 * they work only once the pager has created that page.
 */
package com.valrato.cc.commuity.fragment;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The community tab: its feeds list the server's posts, and following an author reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NewCommunityFragmentTest {
    /**
     * A new server is made for each test and stopped in tearDown, so posts never carry over
     * between tests.
     */
    private CommunityServer cs;
    private NewCommunityFragment community;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    /**
     * Builds the tag "android:switcher:" + pager id + ":" + page; if that page's fragment does not
     * exist yet, findFragmentByTag returns null and getView() throws NullPointerException.
     */
    private RecyclerView list(int page) {
        return community.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.community_viewpager + ":" + page)
                .getView().findViewById(R.id.recyclerView);
    }

    private int posts(int page) {
        return ((BaseRecyclerAdapter) list(page).getAdapter()).getCount();
    }

    @Test
    public void feedsShowPostsAndFollowReachesServer() throws Exception {
        cs.post(OTHER, "jiaoyou", "找朋友", "一起看星星");
        cs.post(OTHER, "xingzuo", "狮子座", "今天运势");
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // the main screen makes the tab without arguments
        community = new NewCommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        // Page 0 holds both posts, and pages 1 and 2 hold one each; page 1's single row is the
        // "jiaoyou" post checked below.
        waitFor(() -> posts(0) == 2 && posts(1) == 1 && posts(2) == 1);
        assertEquals(1, ((ViewPager) community.getView().findViewById(R.id.community_viewpager)).getCurrentItem());

        // Rows are laid out after the adapter fills, so position 0 can still have no view right
        // after the counts match.
        waitFor(() -> list(1).getLayoutManager().findViewByPosition(0) != null);
        View row = list(1).getLayoutManager().findViewByPosition(0);
        assertEquals("找朋友", ((TextView) row.findViewById(R.id.tv_community_title)).getText().toString());
        row.findViewById(R.id.tv_community_follow).performClick();
        // The follow key puts the follower first: ME, then "|", then OTHER.
        waitFor(() -> cs.server.table("follows").containsKey(ME + "|" + OTHER));
        // Position 0 is looked up again, so the check reads the view bound there now and not the
        // row captured before the click.
        final TextView follow = list(1).getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_community_follow);
        waitFor(() -> "已关注".equals(follow.getText().toString()));
    }
}
