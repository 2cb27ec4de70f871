/*
 * Exercises a post's detail page, its hot comment list and one comment's reply list against the
 * community server. setUp stores a post by the other user, with one comment of 2 likes and one
 * reply under that comment. Text is typed into the input screen that a page starts, through send.
 * The tests then read the server tables to see what the app stored.
 */
package com.valrato.cc.commuity.activity;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's page lists its hot and newest comments; commenting, replying and liking reach the server. */
@RunWith(RobolectricTestRunner.class)
public class NewCommunityDetailActivityTest {
    private CommunityServer cs;
    private String tid;
    private String hot;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
        tid = cs.post(OTHER, "xingzuo", "狮子座", "今天运势");
        hot = cs.comment(tid, OTHER, "太准了", "", 2);
        // The reply under the hot comment; it raises the post's replyCount to 2.
        cs.comment(tid, OTHER, "同感", hot, 0);
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    /**
     * All three screens list their rows in a RecyclerView with the same id, so this one helper
     * serves them all.
     */
    private static BaseRecyclerAdapter adapter(Activity activity) {
        return (BaseRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** Types the text into the input screen the page opened and sends it. */
    private static void send(Activity page, String text) {
        // Valid only right after a tap that opens the input screen; in any other case the class
        // assert fails.
        Intent input = shadowOf(page).getNextStartedActivity();
        assertEquals(CommunityInputActivity.class.getName(), input.getComponent().getClassName());
        // Built from the page's own intent, so it gets whatever the page passed along with it.
        CommunityInputActivity inputActivity = Robolectric.buildActivity(CommunityInputActivity.class, input).setup().get();
        ((EditText) inputActivity.findViewById(R.id.et_sendmessage)).setText(text);
        inputActivity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void commentAndLikeReachServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityDetailActivity.class).putExtra("tid", tid);
        final NewCommunityDetailActivity detail = Robolectric.buildActivity(NewCommunityDetailActivity.class, intent).setup().get();
        // Waits for the two rows that setUp's data gives; the first is the hot group, whose zpost
        // holds one entry.
        waitFor(() -> adapter(detail).getCount() == 2);
        assertEquals("狮子座", ((TextView) detail.findViewById(R.id.tv_app_title)).getText().toString());
        CommunityDetailsBean.ReplyItemBean first = (CommunityDetailsBean.ReplyItemBean) adapter(detail).getItem(0);
        assertEquals("热门评论", first.getGroupTitle());
        assertEquals(1, first.getZpost().size());

        // The bottom comment bar opens the input screen that send then fills in.
        detail.findViewById(R.id.tv_bottom_comment).performClick();
        send(detail, "我也觉得");
        // The new comment adds one row, taking the count from 2 to 3.
        waitFor(() -> adapter(detail).getCount() == 3);
        JSONObject comment = cs.server.table("replies").values().stream()
                .filter(r -> "我也觉得".equals(r.optString("text"))).findFirst().get();
        assertEquals(ME, comment.getString("authorId"));
        assertEquals("", comment.getString("farpid"));
        // setUp made replyCount 2 and the app's comment adds 1, so the stored 3 minus 1 gives 2.
        assertEquals(2, cs.server.table("threads").get(tid).getInt("replyCount") - 1);

        detail.findViewById(R.id.ll_bottom_like).performClick();
        // A like is stored under tid|userId and raises loveCount from 0 to 1.
        waitFor(() -> cs.server.table("threadLikes").containsKey(tid + "|" + ME));
        assertEquals(1, cs.server.table("threads").get(tid).getInt("loveCount"));
    }

    @Test
    public void firstCommentsTitleRowIgnoresLike() throws Exception {
        // A post with no comments, so the page starts with no comment rows.
        String quiet = cs.post(OTHER, "xingzuo", "处女座", "还没有评论");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityDetailActivity.class).putExtra("tid", quiet);
        final NewCommunityDetailActivity detail = Robolectric.buildActivity(NewCommunityDetailActivity.class, intent).setup().get();
        // With no rows to count, the title appearing is the sign that the page has loaded.
        waitFor(() -> "处女座".equals(((TextView) detail.findViewById(R.id.tv_app_title)).getText().toString()));

        detail.findViewById(R.id.tv_bottom_comment).performClick();
        send(detail, "沙发");
        // At least a title row and the new comment; the exact count is not fixed here.
        waitFor(() -> adapter(detail).getCount() >= 2);
        int title = 0;
        // Title rows have no fpost, so the first row without one is taken as the title; this needs
        // such a row to exist.
        while (((CommunityDetailsBean.ReplyItemBean) adapter(detail).getItem(title)).getFpost() != null) {
            title++;
        }
        assertEquals("最新评论", ((CommunityDetailsBean.ReplyItemBean) adapter(detail).getItem(title)).getGroupTitle());
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Adapter items come after its header views, so adding the header count turns the item
        // index into a RecyclerView position.
        int row = title + adapter(detail).getHeaderViewCount();
        list.scrollToPosition(row);
        // After the scroll, the row needs a layout pass before its view holder exists.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_reply_like).performClick();
        waitFor(() -> true);
        // Nothing may reach replyLikes, since a title row has no comment to like.
        assertEquals(0, cs.server.table("replyLikes").size());
    }

    @Test
    public void replyToCommentShowsInItsReplies() throws Exception {
        // rid names the hot comment whose replies are listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityChildCommentListActivity.class)
                .putExtra("tid", tid).putExtra("rid", hot);
        final NewCommunityChildCommentListActivity replies =
                Robolectric.buildActivity(NewCommunityChildCommentListActivity.class, intent).setup().get();
        // One row, the reply from setUp; the page title is the comment's own text.
        waitFor(() -> adapter(replies).getCount() == 1);
        assertEquals("太准了", ((TextView) replies.findViewById(R.id.tv_app_title)).getText().toString());

        replies.findViewById(R.id.tv_bottom_comment).performClick();
        send(replies, "哈哈");
        waitFor(() -> adapter(replies).getCount() == 2);
        JSONObject reply = cs.server.table("replies").values().stream()
                .filter(r -> "哈哈".equals(r.optString("text"))).findFirst().get();
        // The new reply is stored under the hot comment in both farpid and rpid.
        assertEquals(hot, reply.getString("farpid"));
        assertEquals(hot, reply.getString("rpid"));
    }

    @Test
    public void hotCommentsAreListedByLikes() throws Exception {
        // With likes of 2, 1 and 0, the list must hold the 2 and 1 comments in that order and
        // leave out the one with no likes.
        cs.comment(tid, ME, "一般般", "", 1);
        cs.comment(tid, ME, "没人赞", "", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityHotCommentListActivity.class).putExtra("tid", tid);
        final NewCommunityHotCommentListActivity hotList =
                Robolectric.buildActivity(NewCommunityHotCommentListActivity.class, intent).setup().get();
        waitFor(() -> adapter(hotList).getCount() == 2);
        assertEquals("太准了", ((CommunityDetailsBean.ReplyItemBean) adapter(hotList).getItem(0)).getFpost().getText());
        assertEquals("一般般", ((CommunityDetailsBean.ReplyItemBean) adapter(hotList).getItem(1)).getFpost().getText());
    }
}
