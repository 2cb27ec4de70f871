// Stand-in for the PowerInfo player SDK's video view (net.powerinfo.videoview, not served by any registry): a view that owns a PIMediaPlayer for its URL; there is no renderer, so a screenshot is a blank frame of the view's size.
package net.powerinfo.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.io.IOException;

import net.powerinfo.player.PIMediaPlayer;

public class PIVideoView extends FrameLayout {
    private PIMediaPlayer player;
    private String path;

    public PIVideoView(Context context) {
        super(context);
    }

    /**
     * Opens url in a new player and prepares it; the stream starts once prepared.
     */
    public void setVideoPath(String url) throws IOException {
        stopPlayback();
        path = url;
        player = new PIMediaPlayer();
        player.setOption(4, "start-on-prepared", 1L);
        player.setDataSource(url);
        player.prepareAsync();
    }

    public String getVideoPath() {
        return path;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public Bitmap getScreenShot() {
        if (player == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }
}
