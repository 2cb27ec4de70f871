/*
 * Tests the community group screens against a local CommunityServer, with posts made as OTHER. The
 * groups screen must list three groups and open CommunityActivity for the clicked one, which then
 * shows only that group's threads. The discuss list's load-more must append older threads exactly
 * once. A news comment sent from NewsCommunityActivity must be stored with the news id and listed.
 * rows() unwraps the header adapter so that counts cover data rows only.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The groups screen lists the server's groups, a group opens with its threads; a news page's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommunityGroupActivityTest {
    /**
     * Fresh per test, so the threads and comments tables start empty.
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
     * Lists with header views wrap their adapter in HeaderViewListAdapter; the wrapped adapter
     * counts only data rows. A list without headers would make this cast fail.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void groupOpensWithItsThreads() throws Exception {
        // Threads in two groups, so the love group must show its own thread and not the chart one.
        cs.post(OTHER, "love", "失恋了", "求安慰");
        cs.post(OTHER, "chart", "看看我的盘", "谢谢");
        CommunityGroupActivity groups = Robolectric.buildActivity(CommunityGroupActivity.class).setup().get();
        final ListView groupList = groups.findViewById(R.id.fragment_test_group_lv);
        // Three groups are listed whatever has been posted.
        waitFor(() -> groupList.getAdapter() != null && rows(groupList).getCount() == 3);
        // row 0 is the header; the groups follow: chart, love, discuss
        groupList.performItemClick(null, 2, 2);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("love", open.getStringExtra("groupId"));

        CommunityActivity group = Robolectric.buildActivity(CommunityActivity.class, open).setup().get();
        final ListView threads = group.findViewById(R.id.fragment_test_group_lv);
        // Only the love thread belongs to the opened group.
        waitFor(() -> rows(threads).getCount() == 1);
        assertEquals("失恋了", ((ThreadModel) rows(threads).getItem(0)).getTitle());
    }

    /** A further page of the discuss group brings the threads older than the last one shown, each once. */
    @Test
    public void discussLoadMoreBringsOlderThreads() throws Exception {
        // post() returns the thread id; a serverTime of 2000 makes this the newer thread.
        cs.server.table("threads").get(cs.post(OTHER, "discuss", "新帖", "")).put("serverTime", 2000);
        CommunityActivity discuss = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("groupId", "discuss")).setup().get();
        final ListView threads = discuss.findViewById(R.id.lv_group_discuss);
        // This list has no header, so the plain count is the thread count.
        waitFor(() -> threads.getAdapter().getCount() == 1);
        // The older thread is added after the first page has loaded, so only a further page can
        // bring it.
        cs.server.table("threads").get(cs.post(OTHER, "discuss", "旧帖", "")).put("serverTime", 1000);
        // The load-more listener is read by reflection and called directly, as reaching the list's
        // end would call it.
        SwipeRefreshWithLoadMoreLayout refresh = discuss.findViewById(R.id.srlm_group_discuss);
        ((SwipeRefreshWithLoadMoreLayout.OnLoadListener) ReflectionHelpers.getField(refresh, "loadMoreListener")).onLoad();
        waitFor(() -> threads.getAdapter().getCount() > 1);
        // Exactly two, so a repeat of the newer thread in the further page fails the test.
        assertEquals(2, threads.getAdapter().getCount());
        assertEquals("旧帖", ((ThreadModel) threads.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void newsCommentIsPostedAndListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommunityActivity.class)
                .putExtra("id", "http://news.example/1").putExtra("title", "水星逆行");
        final NewsCommunityActivity news = Robolectric.buildActivity(NewsCommunityActivity.class, intent).setup().get();
        ((EditText) news.findViewById(R.id.et_sendmessage)).setText("涨知识了");
        // The send handler is called directly with a null view.
        news.sendReply(null);
        final ListView comments = news.findViewById(R.id.lv_news_list);
        waitFor(() -> rows(comments).getCount() == 1);
        assertEquals("涨知识了", ((ReplyInfo) rows(comments).getItem(0)).getText());
        // The stored comment carries the news address given as the intent's id.
        assertEquals("http://news.example/1", cs.server.table("newsComments").values().iterator().next().getString("newsId"));
    }
}
