package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.LessonCollection;

import java.util.List;

/**
 * A page of the lesson lists (hot, latest, a user's own) and its presenter.
 */
public interface LessonListContract {

    interface LessonListView {
        /** The lessons of the page; page 0 replaces the list, later pages are appended. */
        void setList(List<LessonCollection> lists, int page);

        /**
         * The page could not be loaded, also when not logged in. No reason is passed on.
         */
        void refreshFail();
    }

    interface LessonListPresenterContract {
        /**
         * Loads page (from 0) of the list of type ("hot", "latest"), or with an empty type the
         * lessons of the user whose id is given as category.
         */
        void setList(int page, String type, String category);
    }
}
