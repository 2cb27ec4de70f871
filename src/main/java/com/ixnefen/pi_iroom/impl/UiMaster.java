/*
 * Implements the peer's UI hooks: it creates a PIVideoView for each played stream, removes it
 * again, and records layout changes. With the SDK layout type every view goes into the configured
 * root layout. Otherwise the peer callback supplies a container per room, user and stream name,
 * and a missing or non-ViewGroup container is reported as ERR_ALLOC_WINDOW_FAIL with a null view
 * returned. The user window list starts from initWindows and is replaced on each layout change.
 */
package com.ixnefen.pi_iroom.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.core.PeerBase;
import com.ixnefen.pi_iroom.core.PlayerSession;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;
import com.ixnefen.pi_iroom.utils.ErrorReporter;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.transcoder.source.ExternalVideoSource;

import java.util.ArrayList;
import java.util.List;

import net.powerinfo.videoview.PIVideoView;

/**
 * Places the players on screen. With layout type 2 (app layout) the app gives a container for
 * each stream through createWindowContainer; with type 1 (SDK layout) players go into the root
 * layout. Runs on the UI thread.
 */
public class UiMaster implements PeerBase.UiApi {
    private static final String TAG = "UiMaster";
    private final Logger logger;
    private final PIiRoomConfig roomConfig;
    private final PIiRoom.LayoutConfig layoutConfig;
    private final TranscoderWrapper transcoder;
    private final ErrorReporter errorHandler;
    private final PIiRoomShared.PeerCallback peerCallback;
    private final ExternalVideoSource externalVideoSource;
    private final Context context;
    /**
     * Volatile so that a type set by changeLayoutType is seen by the next createPlayerView.
     */
    private volatile int layoutType;
    /**
     * A plain ArrayList without locking, changed only in the constructor and in changeLayoutType.
     */
    private final List<UserWindow> windows = new ArrayList<>();

    public UiMaster(Logger logger, PIiRoomConfig roomConfig, PIiRoom.LayoutConfig layoutConfig,
                                 TranscoderWrapper transcoder, ErrorReporter errorHandler,
                                 PIiRoomShared.PeerCallback peerCallback, ExternalVideoSource externalVideoSource,
                                 Context context) {
        this.logger = logger;
        this.roomConfig = roomConfig;
        this.layoutConfig = layoutConfig;
        this.transcoder = transcoder;
        this.errorHandler = errorHandler;
        this.peerCallback = peerCallback;
        this.externalVideoSource = externalVideoSource;
        this.context = context;
        // A null layout type in the LayoutConfig means app layout.
        this.layoutType = layoutConfig.layoutType() == null ? PIiRoomShared.LAYOUT_TYPE_APP : layoutConfig.layoutType();
        if (layoutConfig.initWindows() != null) {
            windows.addAll(layoutConfig.initWindows());
        }
    }

    public PeerBase.UiApi getUiApi() {
        return this;
    }

    @Override
    public PlayerSession.PlayerView createPlayerView(String rid, String uid, String veName) {
        ViewGroup container;
        if (layoutType == PIiRoomShared.LAYOUT_TYPE_SDK) {
            container = layoutConfig.rootLayout();
        } else {
            // The callback returns Object, so anything that is not a ViewGroup counts as having no
            // container.
            Object c = peerCallback.createWindowContainer(rid, uid, veName);
            container = c instanceof ViewGroup ? (ViewGroup) c : null;
        }
        if (container == null) {
            logger.e(TAG, "no window container for " + rid + " " + uid + " " + veName);
            errorHandler.onError(PIiRoomShared.ERR_ALLOC_WINDOW_FAIL, uid);
            return null;
        }
        // The view is created with the container's own context, not the context held by this
        // class.
        PIVideoView view = new PIVideoView(container.getContext());
        // The view fills the whole container. In SDK layout each new view is added to the same
        // root layout, so views stack there.
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new AndroidPlayerView(view);
    }

    @Override
    public void removePlayerView(PlayerSession.PlayerView view) {
        // Views not created by this class are ignored, and a view already detached has no parent
        // and is left alone.
        if (view instanceof AndroidPlayerView) {
            PIVideoView videoView = ((AndroidPlayerView) view).getVideoView();
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
            }
        }
    }

    @Override
    public void changeLayoutType(int layoutType, List<UserWindow> userWindows) {
        // Affects only views created after this call; views already placed stay in their
        // containers.
        this.layoutType = layoutType;
        windows.clear();
        if (userWindows != null) {
            windows.addAll(userWindows);
        }
    }
}
