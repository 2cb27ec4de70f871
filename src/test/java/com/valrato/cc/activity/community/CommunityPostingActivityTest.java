/*
 * Checks posting to a group with a picture. The picture slot starts a picker for a result, and the
 * picker's answer is fed back by hand. Sending must then store one thread on the community test
 * server with the group, title, text, author and one image id. The screen finishes with result
 * code 1002 once the post is sent.
 */
package com.valrato.cc.activity.community;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Posting in a group with a picture from the picker: the post reaches the group's list with its picture. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostingActivityTest {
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
    public void postWithPictureReachesGroup() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityPostingActivity.class)
                .putExtra("groupId", "love").putExtra("from", "community").putExtra("shortName", "情感树洞");
        final CommunityPostingActivity posting = Robolectric.buildActivity(CommunityPostingActivity.class, intent).setup().get();

        // the first picture slot opens the picker; it answers with a 400 x 400 photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // try-with-resources closes the stream, so the PNG is complete on disk before the picker's
        // answer points at it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        posting.findViewById(R.id.iv_show).performClick();
        Intent picker = shadowOf(posting).getNextStartedActivityForResult().intent;
        // Robolectric does not run the picker, so its answer, a file URI to the photo, is handed
        // to the screen directly.
        shadowOf(posting).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The slot's delete mark is visible, which shows the pick was taken.
        assertEquals(View.VISIBLE, posting.findViewById(R.id.iv_show_delete).getVisibility());

        ((EditText) posting.findViewById(R.id.et_posting_title)).setText("异地恋怎么办");
        ((EditText) posting.findViewById(R.id.et_posting_content)).setText("求建议");
        // This sends the post. The thread shows up on the server before the screen finishes, so
        // the server is polled first.
        posting.findViewById(R.id.tv_app_share).performClick();
        waitFor(() -> !cs.server.table("threads").isEmpty());
        JSONObject post = cs.server.table("threads").values().iterator().next();
        assertEquals("love", post.getString("gid"));
        assertEquals("异地恋怎么办", post.getString("title"));
        assertEquals("求建议", post.getString("text"));
        assertEquals(ME, post.getString("authorId"));
        // imgId is a comma-separated list; one entry means the one picture was attached.
        assertEquals(1, post.getString("imgId").split(",").length);
        // Finishing comes after the server reply, so it is waited for on its own before the result
        // code is read.
        waitFor(posting::isFinishing);
        assertEquals(1002, shadowOf(posting).getResultCode());
    }
}
