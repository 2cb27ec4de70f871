/*
 * Adapts a PIVideoView to PlayerSession.PlayerView so player sessions can drive playback without
 * handling Android views themselves.
 */
package com.ixnefen.pi_iroom.impl;

import com.ixnefen.pi_iroom.core.PlayerSession;

import java.io.IOException;

import net.powerinfo.videoview.PIVideoView;

/**
 * A player session's view on Android: a PIVideoView.
 */
public class AndroidPlayerView implements PlayerSession.PlayerView {
    private final PIVideoView videoView;

    public AndroidPlayerView(PIVideoView videoView) {
        this.videoView = videoView;
    }

    public PIVideoView getVideoView() {
        return videoView;
    }

    /**
     * An IOException from setVideoPath becomes false and is not rethrown; true only means the path
     * was accepted, not that playback has started.
     */
    @Override
    public boolean play(String url) {
        try {
            videoView.setVideoPath(url);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    /**
     * Resume maps to start(), which continues playback after pause().
     */
    @Override
    public void resume() {
        videoView.start();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }
}
