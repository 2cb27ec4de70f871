/*
 * Checks that VideoPlayerActivity turns a video id into a full playing address, shows the player
 * in place of the cover image and finishes on its close button.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.view.View;

import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.valrato.cc5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A user's video plays from its id; once it plays, the player takes the cover's place; 关闭 closes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheVideo() throws Exception {
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videoUrl", "abc123")).setup().get();
        final VideoRootFrame video = player.findViewById(R.id.video_player);
        // The player starts asynchronously, so the url is polled until it is set.
        waitFor(() -> video.getPlayingUrl() != null);
        // The id abc123 is placed between a fixed address prefix and a fixed suffix, which gives
        // this url.
        assertEquals("http://media.example/ceceshowabc123.mp4.f20.mp4", video.getPlayingUrl());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.iv_user_video_image).getVisibility());
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its text anywhere in the window, and the first match is
        // tapped.
        player.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(player.isFinishing());
    }
}
