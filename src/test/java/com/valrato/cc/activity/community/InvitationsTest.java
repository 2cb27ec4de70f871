/*
 * Drives the thread-invitation flow against an in-process CommunityServer. setUp posts one thread
 * by ME, and its id goes into every screen's intent. inviteTheRecommendedUser opens the talent
 * screen, picks the single recommended user and confirms the dialog. The tests then check the
 * stored invite, the inviter's remaining stars, the invited list and the confirmation. tearDown
 * stops the server and empties the saved profiles.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static com.valrato.cc.commuity.CommunityServer.tapDialogButton;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.model.BeenInvitedUser;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Inviting users to answer a thread spends the stars offered; the invited list shows who was asked. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    /**
     * Each test gets a fresh server, and its tables are what the assertions read, so setUp must
     * run before any screen is built.
     */
    private CommunityServer cs;
    private String tid;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
        // The returned thread id is kept in tid so that both invite screens and the invited list
        // point at the same thread.
        tid = cs.post(ME, "love", "该不该表白", "纠结");
    }

    @After
    public void tearDown() throws Exception {
        cs.stop();
        // the profile store outlives the test
        DbUtils.create(RuntimeEnvironment.getApplication(), "self_item.db").deleteAll(Item3.class);
    }

    /**
     * Every screen gets the same thread extras with ME as the author, so the invites are made on
     * ME's own thread.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("gid", "love").putExtra("tid", tid)
                .putExtra("threadTitle", "该不该表白").putExtra("authorId", ME).putExtra("authorName", "我");
    }

    @Test
    public void inviteSpendsStarsAndIsListed() throws Exception {
        // Saving a profile with a sun sign and sex is what sets this test apart from
        // inviteWithoutAStoredChartIsSent, which invites with the store empty.
        Item3 me = new Item3();
        me.sun = "Leo";
        me.sex = "1";
        DbUtils.create(RuntimeEnvironment.getApplication(), "self_item.db").save(me);
        inviteTheRecommendedUser();
        // Exactly one invite exists once inviteTheRecommendedUser returns, so the first value is
        // the one just sent.
        JSONObject invite = cs.server.table("invites").values().iterator().next();
        assertEquals(OTHER, invite.getString("toId"));
        // The score is the tapped star's offer, stored as text; after that 2-star spend the
        // inviter's ac_xscore is expected to be 3.
        assertEquals("2", invite.getString("score"));
        assertEquals(3, cs.server.table("users").get(ME).getInt("ac_xscore"));

        BeenInvitedActivity invited = Robolectric.buildActivity(BeenInvitedActivity.class, intent(BeenInvitedActivity.class))
                .setup().get();
        final ListView list = invited.findViewById(R.id.have_invite);
        // The list fills asynchronously, so reading item 0 before the row arrives would find
        // nothing.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小李", ((BeenInvitedUser) list.getAdapter().getItem(0)).getUserName());
        // a tap on the row opens the invited user's page
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity takes the intent the click recorded, and its id extra must name
        // the invited user, OTHER.
        Intent page = shadowOf(invited).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(OTHER, page.getStringExtra("id"));
    }

    @Test
    public void inviteWithoutAStoredChartIsSent() throws Exception {
        inviteTheRecommendedUser();
        // the reply is taken in: the invite is confirmed
        waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            // Each poll searches the latest dialog's whole view tree, so the wait ends once a
            // dialog with the confirmation text has been shown.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "您的邀请已发出", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    /** Invites the one recommended user (row 1, after the header; its star offers 2 stars) until the server holds the invite. */
    private void inviteTheRecommendedUser() throws Exception {
        InvitedTalentActivity talent = Robolectric.buildActivity(InvitedTalentActivity.class, intent(InvitedTalentActivity.class))
                .setup().get();
        final ListView recommended = talent.findViewById(R.id.lv_recomment);
        // Only the wrapped adapter is counted, so the header row does not count toward the one
        // expected user.
        waitFor(() -> ((HeaderViewListAdapter) recommended.getAdapter()).getWrappedAdapter().getCount() == 1);
        // Position 1 skips the header at position 0; the view is built here only to serve as the
        // clicked view.
        recommended.performItemClick(recommended.getAdapter().getView(1, null, recommended), 1, 1);
        // Posting the invite brings up a confirm dialog, and tapping 确定 on it is what sends the
        // invite.
        talent.findViewById(R.id.tv_post_invite).performClick();
        tapDialogButton("确定");
        // Returns only once the server holds the invite, so callers may read the invites table
        // right away.
        waitFor(() -> cs.server.table("invites").size() == 1);
    }
}
