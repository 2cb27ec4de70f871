package com.valrato.cc.lesson.player;

import com.valrato.cc.model.PlayInfo;

/**
 * What KnowledgeLessonPlayService tells the classroom screen about playback.
 */
public interface PlayLessonListener {

    /**
     * Playback began, either from resetUrl of a bought lesson or after complete moved on to the
     * next one.
     */
    void start();

    void resume();

    void pause();

    /** The lesson ended; the service goes on with the next one. */
    void complete();

    /** The audio is loaded and ready to start. */
    void prepared();

    void updatePlayInfo(PlayInfo info);

    /** The free part of a lesson that is not bought is over; message is the lesson's price. */
    void showBuyDialog(String message);
}
