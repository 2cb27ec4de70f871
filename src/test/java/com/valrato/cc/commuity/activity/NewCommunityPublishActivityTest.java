/*
 * Drives the publish screen against the community server, opened on the tab at currentIndex 1 with
 * a title and content already typed. One test picks two photos through the screen's picker,
 * publishes, and checks the stored post and the uploaded files. One lowers the local star balance
 * and checks that nothing is sent. One stops the server first and checks that the screen stays
 * usable after the failure.
 */
package com.valrato.cc.commuity.activity;

import static com.valrato.cc.commuity.CommunityServer.ME;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.valrato.cc.commuity.CommunityServer;
import com.valrato.cc.util.PrefsUtil;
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

/** Publishing a post with two pictures from the 交友 tab stores it under that type with the uploaded pictures; too few stars publish nothing; after a failed publish pictures can still be added. */
@RunWith(RobolectricTestRunner.class)
public class NewCommunityPublishActivityTest {
    private CommunityServer cs;

    @Before
    public void setUp() throws Exception {
        cs = new CommunityServer();
    }

    @After
    public void tearDown() {
        cs.stop();
    }

    private NewCommunityPublishActivity open() {
        // Index 1 is the tab whose posts are filed as jiaoyou, as publishStoresThePost checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCommunityPublishActivity.class)
                .putExtra("currentIndex", 1);
        NewCommunityPublishActivity publish = Robolectric.buildActivity(NewCommunityPublishActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_posting_title)).setText("周末观星");
        ((EditText) publish.findViewById(R.id.et_posting_content)).setText("有人一起吗");
        return publish;
    }

    @Test
    public void publishStoresThePost() throws Exception {
        final NewCommunityPublishActivity publish = open();
        // the "add" slot opens the picker; it answers with two photos, which are uploaded with the post
        File[] photos = {photo("photo1.png", 400), photo("photo2.png", 200)};
        RecyclerView pics = publish.findViewById(R.id.recycle_pic);
        // Without a measure and layout pass the RecyclerView creates no view holders, and the
        // lookup below would return null.
        pics.measure(0, 0);
        pics.layout(0, 0, 1000, 1000);
        // Position 0 is the add slot while no picture has been chosen.
        pics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The picker answers with both photos in one ClipData, the form a multi-select result
        // takes.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photos[0]));
        clip.addItem(new ClipData.Item(Uri.fromFile(photos[1])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers the result to the screen as though the picker had returned it.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, picked);
        publish.findViewById(R.id.tv_publish).performClick();
        waitFor(publish::isFinishing);
        // Exactly one post is stored.
        assertEquals(1, cs.server.table("threads").size());
        JSONObject post = cs.server.table("threads").values().iterator().next();
        assertEquals("jiaoyou", post.getString("gid"));
        assertEquals("周末观星", post.getString("title"));
        assertEquals("有人一起吗", post.getString("text"));
        assertEquals(ME, post.getString("authorId"));
        assertEquals("1", post.getString("anonymous"));
        // imgId holds the uploaded files' keys joined by commas, in the order the photos were
        // picked.
        String[] keys = post.getString("imgId").split(",");
        assertEquals(2, keys.length);
        for (int i = 0; i < 2; i++) {
            // Each stored fsize must equal the local file's length, so every photo reached the
            // server at its original size.
            assertEquals(photos[i].length(), cs.server.table("files").get(keys[i]).getLong("fsize"));
        }
    }

    private static File photo(String name, int size) throws Exception {
        // Written to the app's cache directory so it can be handed over as a file uri.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank bitmap, size by size, saved as PNG; the quality value of 100 has no effect
            // for PNG.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void tooFewStarsPublishNothing() throws Exception {
        // 1 star against the server's 5; only the local value is lowered, so the app's own check
        // must stop the publish.
        PrefsUtil.setlvar("ac_xscore", 1);
        NewCommunityPublishActivity publish = open();
        publish.findViewById(R.id.tv_publish).performClick();
        // Read straight after the click with no wait: the refusal comes before any server call.
        assertEquals(publish.getString(R.string.notice_score), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(cs.server.table("threads").isEmpty());
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void failedPublishKeepsTheAddSlot() throws Exception {
        final NewCommunityPublishActivity publish = open();
        // With the server stopped, the publish call fails.
        cs.stop();
        publish.findViewById(R.id.tv_publish).performClick();
        // Any toast counts as the failure being reported; its text is not checked.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // the user stays to retry and can still pick pictures
        RecyclerView pics = publish.findViewById(R.id.recycle_pic);
        pics.measure(0, 0);
        pics.layout(0, 0, 1000, 1000);
        // Position 0 still opens the picker, which shows the add slot survived the failed publish.
        pics.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shadowOf(publish).getNextStartedActivityForResult() != null);
        assertTrue(!publish.isFinishing());
    }
}
