package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.BoughtLesson;

import java.util.List;

/**
 * The bought-lessons screen and its presenter.
 */
public interface LessonBoughtContract {

    interface View {
        /** The lessons of the page; page 0 replaces the list, later pages are appended. */
        void setList(List<BoughtLesson> list, int page);

        /**
         * The page could not be loaded, also when not logged in. No message is given.
         */
        void refreshFail();
    }

    interface Presenter {
        void setList(int page);
    }
}
