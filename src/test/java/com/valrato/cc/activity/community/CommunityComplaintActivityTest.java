/*
 * Checks the complaint flow on another user's post. The report option from the post menu opens the
 * complaint screen, and sending the report stores one complaint on the community test server. The
 * stored content is the tapped type's text followed by any typed text, as "色情刷屏" and "色情" in the
 * two tests show. A fresh CommunityServer is started for each test and stopped after it.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static com.valrato.cc.commuity.CommunityServer.OTHER;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valrato.cc.commuity.CommunityActions;
import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.commuity.activity.NewCommunityDetailActivity;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reporting someone else's post: the complaint with its reason reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityComplaintActivityTest {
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
    public void reportOfAPostReachesServer() throws Exception {
        // OTHER writes the post, so the report is about someone else's post and its fromId must
        // later be ME.
        String tid = cs.post(OTHER, "xingzuo", "广告帖", "加我微信");
        // The detail screen only serves as the context that starts the complaint screen; it is
        // built without an intent.
        NewCommunityDetailActivity detail = Robolectric.buildActivity(NewCommunityDetailActivity.class).setup().get();
        // the "more" menu of someone else's post opens the complaint screen
        CommunityActions.showDeleteAndReportDialog(detail, OTHER, tid, 1);
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommunityComplaintActivity.class.getName(), report.getComponent().getClassName());

        final CommunityComplaintActivity complaint = Robolectric.buildActivity(CommunityComplaintActivity.class, report).setup().get();
        EditText reason = complaint.findViewById(R.id.et_complaint);
        // The text box gets focus both on the view and through the shadow, so the screen sees it
        // as the current focus, as it would after typing.
        reason.requestFocus();
        shadowOf(complaint).setCurrentFocus(reason);
        reason.setText("刷屏");
        // Tapping the second type puts its text "色情" before the typed reason.
        complaint.findViewById(R.id.tv_complaint_2).performClick();
        // postComplaint is called directly with a null view to send the report. The server round
        // trip ends with the screen finishing, which the test polls for.
        complaint.postComplaint(null);
        waitFor(complaint::isFinishing);
        // authorId is the post's author and fromId is the reporter.
        JSONObject row = cs.server.table("complaints").values().iterator().next();
        assertEquals(tid, row.getString("threadId"));
        assertEquals(OTHER, row.getString("authorId"));
        assertEquals("色情刷屏", row.getString("content"));
        assertEquals(ME, row.getString("fromId"));
        // optInt gives 0 when "deleted" is absent, so the report must leave the thread either
        // unmarked or marked 0.
        assertTrue(cs.server.table("threads").get(tid).optInt("deleted") == 0);
    }

    /** A report with a type tapped and no text typed reaches the server too. */
    @Test
    public void reportWithATappedTypeOnlyReachesServer() throws Exception {
        String tid = cs.post(OTHER, "xingzuo", "广告帖", "加我微信");
        NewCommunityDetailActivity detail = Robolectric.buildActivity(NewCommunityDetailActivity.class).setup().get();
        CommunityActions.showDeleteAndReportDialog(detail, OTHER, tid, 1);
        final CommunityComplaintActivity complaint = Robolectric.buildActivity(CommunityComplaintActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // No text is typed here, so the content is the type alone.
        complaint.findViewById(R.id.tv_complaint_2).performClick();
        complaint.postComplaint(null);
        waitFor(complaint::isFinishing);
        assertEquals("色情", cs.server.table("complaints").values().iterator().next().getString("content"));
    }
}
