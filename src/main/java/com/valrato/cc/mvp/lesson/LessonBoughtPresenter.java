/*
 * Requests one page of the user's bought lessons and passes the parsed list to the view with the
 * same page number. The view uses that number to replace or append. Failures and login checks both
 * end in refreshFail.
 */
package com.valrato.cc.mvp.lesson;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.BoughtLesson;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

/**
 * Loads the pages of the user's bought lessons (getBoughtLessons).
 */
public class LessonBoughtPresenter extends BasePresenter<LessonBoughtContract.View> implements LessonBoughtContract.Presenter {

    public LessonBoughtPresenter(LessonBoughtContract.View view) {
        attachView(view);
    }

    @Override
    public void setList(final int page) {
        // page is final so the callback can echo it back, which keeps replies for different pages
        // apart.
        ApiClient.getInstance().getBoughtLessons(page, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // A reply without "list" gives an empty list, so an empty page still reaches
                    // the view.
                    getView().setList(LessonListPresenter.parseList(response, BoughtLesson.class), page);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().refreshFail();
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
