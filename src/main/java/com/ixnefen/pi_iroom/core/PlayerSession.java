package com.ixnefen.pi_iroom.core;

/**
 * One stream this peer plays: whose stream (uid, creator), which of its streams (streamId), the
 * room it belongs to and the view it plays in.
 */
public class PlayerSession {
    /**
     * The platform view a session plays in.
     */
    public interface PlayerView {
        boolean play(String url);

        void pause();

        void resume();

        void stop();
    }

    private final String roomId;
    private final String uid;
    private final String creatorUid;
    private final String streamId;
    private volatile String url;
    private volatile PlayerView playerView;
    private volatile String recordPath;

    public PlayerSession(String roomId, String uid, String creatorUid, String streamId) {
        this.roomId = roomId;
        this.uid = uid;
        this.creatorUid = creatorUid;
        this.streamId = streamId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUid() {
        return uid;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUrl() {
        return url;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Plays url in the session's view (again only if the url changed).
     */
    public boolean play(String url) {
        PlayerView view = playerView;
        if (view == null) {
            return false;
        }
        // url must not be null. The same url returns true without playing again.
        if (url.equals(this.url)) {
            return true;
        }
        boolean played = view.play(url);
        // After a failed play the url is cleared, so the next call with the same url tries again.
        this.url = played ? url : null;
        return played;
    }

    public void pause() {
        PlayerView view = playerView;
        if (view != null) {
            view.pause();
        }
    }

    public void resume() {
        PlayerView view = playerView;
        if (view != null) {
            view.resume();
        }
    }

    /**
     * This ends any recording, and it clears the url so that playing the same url afterwards
     * starts it again.
     */
    public void stop() {
        stopRecord();
        PlayerView view = playerView;
        if (view != null) {
            view.stop();
        }
        url = null;
    }

    /**
     * Records the played stream to sinkPath; false when nothing is playing.
     */
    public boolean startRecord(String sinkPath) {
        // The call only stores the path. It needs a view, a url that is playing and a non-empty
        // path.
        if (playerView == null || url == null || sinkPath == null || sinkPath.isEmpty()) {
            return false;
        }
        recordPath = sinkPath;
        return true;
    }

    public void stopRecord() {
        recordPath = null;
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    public boolean matches(String uid, String creatorUid, String streamId) {
        // The session's uid and creatorUid must not be null. A null streamId matches any stream.
        return this.uid.equals(uid) && this.creatorUid.equals(creatorUid)
                && (streamId == null || streamId.equals(this.streamId));
    }
}
