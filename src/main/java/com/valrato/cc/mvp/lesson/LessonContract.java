package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.Lesson;

/**
 * The lesson player screen and its presenter.
 */
public interface LessonContract {

    interface View {
        void setLesson(Lesson lesson);

        /**
         * Called before the request. dismissLoading is called only when the screen closes on
         * failure.
         */
        void showLoading();

        void dismissLoading();

        /** The lesson cannot be shown; the screen closes. */
        void finishView();
    }

    interface Presenter {
        void getLesson(String lessonId);
    }
}
