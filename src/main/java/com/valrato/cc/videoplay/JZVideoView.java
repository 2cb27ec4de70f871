/*
 * Extends the JzvdStd player with its own layout, a mute toggle, different start-button images and
 * a listener that hears each state change. setData loads one VideoItem's URL, title and thumbnail
 * and drops the previous stats tracker. onPrepared then builds a tracker for the item and starts
 * it, and onStateAutoComplete completes it. Sound is held in voiceOn, off after init, and applied
 * to the media each time playback reaches the playing state.
 */
package com.valrato.cc.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc5.R;

import java.lang.ref.SoftReference;

public class JZVideoView  extends JzvdStd {
    private ImageView voiceButton;

    private VideoPlayListener playListener;
    /**
     * Set false in init and untouched by setData, so a sound choice made by the user carries over
     * to later items.
     */
    private boolean voiceOn;
    private VideoStatsTracker statsTracker;
    private VideoItem currentItem;
    private SoftReference<Context> contextRef;

    public JZVideoView(Context context) {
        super(context);
    }

    public JZVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The voice button is looked up in the layout named by getLayoutId.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        contextRef = new SoftReference<>(context);
        this.voiceOn = false;
        voiceButton = findViewById(R.id.iv_video_voice);
        voiceButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The base class handles its own controls first; only the voice button is handled here.
        super.onClick(v);

        if (v.getId() == R.id.iv_video_voice) {
            this.voiceOn = !voiceOn;
            updateVoice();
        }
    }

    /**
     * Sets the start button to a pause image while playing and a play image otherwise; the replay
     * text is hidden in both cases.
     */
    @Override
    public void updateStartImage() {
        super.updateStartImage();
        if (state == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.video_click_pause_selector);

            replayTextView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(replayTextView, GONE);
        } else {
            startButton.setImageResource(R.drawable.video_click_play_selector);
            replayTextView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(replayTextView, GONE);
        }
    }

    public void setVideoPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Each item gets a new VideoStatsTracker built from its percent, getDuration() once prepared
     * and its id. The tracker is started on prepared and completed on auto-complete.
     */
    public void setData(VideoItem item) {
        setUp(item.getVideoUrl(), item.getTitle(), 0);
        this.setVideoImageDisplayType(1);
        currentItem = item;
        statsTracker = null;
        ImageLoader.showImage(thumbImageView, item.getThumbUrl());
    }

    /**
     * Starts muted playback only on Wi-Fi; otherwise does nothing.
     */
    public void noVoicePlay() {
        if (cn.jzvd.JZUtils.isWifiConnected(contextRef.get())) {
            voiceOn = false;
            play();
        }
    }

    /**
     * 清除保存的播放进度
     *
     * @param context
     */
    public void clearSaveProgress(Context context) {
        cn.jzvd.JZUtils.clearSavedProgress(context, null);
    }

    public void setSaveProgress(boolean saveProgress) {
        SAVE_PROGRESS = saveProgress;
    }

    public void play() {
        startVideo();
    }

    /**
     * Sets both channels to full volume or to zero, and swaps the icon to match.
     */
    private void updateVoice() {
        if (voiceOn) {
            voiceButton.setImageResource(R.drawable.video_voice_yes);
            mediaInterface.setVolume(1.0f, 1.0f);
        } else {
            voiceButton.setImageResource(R.drawable.video_voice_no);
            mediaInterface.setVolume(0.0f, 0.0f);
        }
    }

    public static void resetAll() {
        releaseAllVideos();
    }

    public void pause() {
        // Acts only while playing. onStatePause is then called so listeners still hear about the
        // pause.
        if (state == STATE_PLAYING) {
            mediaInterface.pause();
            onStatePause();
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (playListener != null) playListener.onPreparing();
    }

    /**
     * The tracker is built here because getDuration is read only once the media is prepared. It is
     * built once per setData; if the same item prepares again, the existing tracker is started
     * again.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        if (playListener != null) playListener.onPrepareded();
        if (statsTracker == null && currentItem != null) {
            statsTracker = new VideoStatsTracker(currentItem.getPersent(), getDuration(), currentItem.getId());
        }
        if (statsTracker != null) statsTracker.start();
    }

    /**
     * Reapplying the volume here makes every playback follow voiceOn, so a new video starts muted
     * unless sound was switched on.
     */
    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        updateVoice();
        if (playListener != null) playListener.onPlaying();

    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (playListener != null) playListener.onPause();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (playListener != null) playListener.onAutoComplete();
        if (statsTracker != null) {
            statsTracker.complete();
        }

    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (playListener != null) playListener.onNormal();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (playListener != null) playListener.onError();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (playListener != null) playListener.onProgress(progress, position, duration);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_vedio_view;
    }

    /**
     * Implemented by CeceVideoView; the state hooks above call the matching method whenever a
     * listener is set.
     */
    interface VideoPlayListener {
        void onClick();

        void onNormal();

        void onPreparing();

        void onPrepareded();

        void onPlaying();

        void onPause();

        void onError();

        void onAutoComplete();

        void onProgress(int progress, long position, long duration);
    }
}
