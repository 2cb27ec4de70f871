/*
 * Checks a group thread's page: its title, its replies loaded from the community test server, and
 * a reply sent from the page. The reply must be stored with ME as author and the next floor
 * number, and the list must grow by one row. Rows are polled because loading and sending both go
 * through the server.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group thread's page lists its replies floor by floor; a reply to the thread is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {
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
     * The list wraps its adapter with header or footer views. The wrapped adapter counts only the
     * replies, so headers don't change the count.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void replyToThreadIsListed() throws Exception {
        String tid = cs.post(OTHER, "love", "失恋了", "求安慰");
        // With one existing reply from OTHER, the reply sent later is the second floor, hence seq
        // 2.
        cs.comment(tid, OTHER, "自己顶", "", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtra("id", tid);
        final CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        final ListView list = detail.findViewById(R.id.fragment_test_group_lv);
        // Waiting for the one reply also means the thread has loaded, so its title can be checked.
        waitFor(() -> rows(list) == 1);
        assertEquals("失恋了", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("抱抱");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(list) == 2);
        // The reply is found by its text, since the table also holds OTHER's reply.
        JSONObject reply = cs.server.table("replies").values().stream()
                .filter(r -> "抱抱".equals(r.optString("text"))).findFirst().get();
        assertEquals(ME, reply.getString("authorId"));
        assertEquals(2, reply.getInt("seq"));
        // the page asks for the floors newest first
        assertEquals("抱抱", ((ReplyInfo) list.getAdapter().getItem(1)).getText());
    }
}
