// Stand-in for Tencent's qcload player SDK (com.tencent.qcload.playersdk, not served by any registry): the player view. There is no decoder or renderer here: play() takes the first stream and reports preparing then playing (state 1, 2) on the main thread; a list without a stream address reports an error. Tapping the view toggles full screen through the handler.
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {

    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private UiChangeInterface fullScreenHandler;
    private boolean fullScreen;
    private String playingUrl;

    public VideoRootFrame(Context context) {
        this(context, null);
    }

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenHandler != null) {
                    fullScreenHandler.OnChange();
                }
                fullScreen = !fullScreen;
            }
        });
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setToggleFullScreenHandler(UiChangeInterface handler) {
        fullScreenHandler = handler;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    /** Stops the stream: a pending start is cancelled and nothing plays. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playingUrl = null;
    }

    /**
     * This stub decodes and shows nothing. It reports preparing and then playing one right after
     * the other, where the SDK player actually plays the stream.
     */
    public void play(List<VideoInfo> videos) {
        handler.removeCallbacksAndMessages(null);
        final String url = videos == null || videos.isEmpty() ? null : videos.get(0).url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    playingUrl = url;
                    return;
                }
                if (url == null || url.isEmpty()) {
                    listener.onError(new IllegalArgumentException("no video address"));
                    return;
                }
                playingUrl = url;
                listener.onStateChanged(STATE_PREPARING);
                listener.onStateChanged(STATE_PLAYING);
            }
        });
    }
}
