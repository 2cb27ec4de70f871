package com.valrato.cc.lesson.player;

/**
 * Controls of KnowledgeLessonPlayService (a playlist of a course's lessons), handed out as its
 * binder.
 */
public interface LessonPlayBinder {

    /**
     * Called by the classroom screen; events come back through the PlayLessonListener given to
     * setPlayListener.
     */
    void pause();

    void resume();

    /** Loads a lesson's audio; it starts by itself only when isBuy. */
    void resetUrl(String id, String title, String url, boolean isBuy);

    /** Stops the audio, removes the notification and stops the service. */
    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentDuration();

    void setPlayListener(PlayLessonListener listener);

    /** See PlayControl.buy. */
    void buy(int sharedFlag, int buyFlag, String boughtLessonIds);

    /** The buy dialog was closed without buying. */
    void cancelBuy();

    /** The course was bought: every lesson plays in full. */
    void successBuy();

    void next();

    void last();

    void playByPosition(int position);
}
