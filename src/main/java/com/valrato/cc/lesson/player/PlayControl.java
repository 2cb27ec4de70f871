package com.valrato.cc.lesson.player;

/**
 * Controls of LessonPlayService, handed out as its binder.
 */
public interface PlayControl {

    /**
     * Called by the lesson player screen; events come back through the PlayListener given to
     * setPlayListener.
     */
    void pause();

    void resume();

    /** Loads the lesson's audio; it starts by itself only when beginPlay (the lesson is bought). */
    void resetUrl(String lessonId, String title, String url, boolean beginPlay);

    /** Stops the audio and the service. */
    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentDuration();

    /**
     * complete also arrives after release, so the screen can reset its controls there.
     */
    void setPlayListener(PlayListener playListener);

    /**
     * Raises the trial limits: share 1 doubles the trial time; buyStatus 1 (or the bought ids in
     * the lessonJson {"type":1|2,"ids":[...]}) lifts it.
     */
    void buy(int share, int buyStatus, String lessonJson);
}
