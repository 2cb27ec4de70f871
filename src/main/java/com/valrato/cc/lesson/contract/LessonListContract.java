package com.valrato.cc.lesson.contract;

import com.valrato.cc.model.lesson.LessonHomeModel;

/**
 * The lesson home page and its presenter.
 */
public interface LessonListContract {

    /**
     * Implemented by the lesson home screen; each call answers one getLessonList request.
     */
    interface View {
        /** One page of the home data; refresh means it is the first page (replace, not append). */
        void showHomeData(LessonHomeModel data, boolean refresh);

        /** The request failed; type says what was asked for ("home"). */
        void failed(String type, boolean refresh);

        /** The last page has been shown. */
        void noMoreData();
    }

    /**
     * The page counter lives in the presenter, not in the view.
     */
    interface Presenter {
        /** Loads the first page (refresh) or the page after the last one loaded. */
        void getLessonList(boolean refresh);
    }
}
