// Stand-in for the PowerInfo player SDK (net.powerinfo.player, not served by any registry): the player interface and its listeners.
package net.powerinfo.player;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * Length in ms; 0 for a live stream or before preparing.
     */
    long getDuration();
}
