package com.valrato.cc.lesson.player;

import com.valrato.cc.model.PlayInfo;

/**
 * What LessonPlayService tells the lesson player screen about playback.
 */
public interface PlayListener {

    /** The audio is ready and has started. */
    void start();

    void resume();

    /**
     * No updatePlayInfo is expected until resume, as progress is sent only while playing.
     */
    void pause();

    /** The audio has ended or the player was released. */
    void complete();

    /** Progress, sent about once a second while playing. */
    void updatePlayInfo(PlayInfo playInfo);
}
