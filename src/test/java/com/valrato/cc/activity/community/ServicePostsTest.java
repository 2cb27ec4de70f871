/*
 * Covers the two service screens against a CommunityServer. CommunityServiceActivity posts a
 * feedback thread into the service group, and MyTopActivity with type service then lists it.
 * ServiceCommentActivity stores a star rating with its comment. Each screen is driven by clicks,
 * and the test waits for the screen to finish before reading the server tables.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valrato.cc.commuity.CommunityServer;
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

/** Feedback to the service: the post is stored and listed among the user's service posts; a rating is stored. */
@RunWith(RobolectricTestRunner.class)
public class ServicePostsTest {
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
    public void feedbackIsPostedAndListed() throws Exception {
        // The groupId extra selects the group the thread is stored under, checked as gid below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityServiceActivity.class)
                .putExtra("groupId", "service").putExtra("from", "community");
        final CommunityServiceActivity post = Robolectric.buildActivity(CommunityServiceActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.et_posting_title)).setText("闪退");
        ((EditText) post.findViewById(R.id.et_posting_content)).setText("打开星盘就闪退");
        // This view sends the post; the test then waits for the activity to finish before reading
        // the threads table.
        post.findViewById(R.id.tv_app_share).performClick();
        waitFor(post::isFinishing);
        // The server started empty, so the only thread is this feedback.
        JSONObject stored = cs.server.table("threads").values().iterator().next();
        assertEquals("service", stored.getString("gid"));
        assertEquals("闪退", stored.getString("title"));
        assertEquals("打开星盘就闪退", stored.getString("text"));
        assertEquals(ME, stored.getString("authorId"));

        // Unlike the other list tests there is no request_type extra; the type service alone
        // selects the user's service posts.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyTopActivity.class).putExtra("type", "service");
        final ListView list = Robolectric.buildActivity(MyTopActivity.class, mine).setup().get().findViewById(R.id.history_listview);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals("闪退", ((MyPost) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void ratingIsStored() throws Exception {
        // pid and tid are fixed ids, and only tid is checked in the stored rating.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCommentActivity.class)
                .putExtra("pid", "p1").putExtra("tid", "t1");
        final ServiceCommentActivity comment = Robolectric.buildActivity(ServiceCommentActivity.class, intent).setup().get();
        // Tapping the fourth star sets the rating to 4, which is stored as the text "4".
        comment.findViewById(R.id.iv_star_4).performClick();
        ((EditText) comment.findViewById(R.id.et_service_comment)).setText("回复很快");
        // Submits the rating; waiting on isFinishing again comes before the serviceComments table
        // is read.
        comment.findViewById(R.id.tv_user_config).performClick();
        waitFor(comment::isFinishing);
        JSONObject rating = cs.server.table("serviceComments").values().iterator().next();
        assertEquals("4", rating.getString("rating"));
        assertEquals("回复很快", rating.getString("comment"));
        assertEquals("t1", rating.getString("tid"));
    }
}
