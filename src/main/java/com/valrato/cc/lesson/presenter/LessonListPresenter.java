/*
 * Asks the server for a page of lesson home data and passes the parsed result to the view. page
 * remembers the last page that loaded, so a call without refresh asks for the one after it.
 */
package com.valrato.cc.lesson.presenter;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.lesson.contract.LessonListContract;
import com.valrato.cc.model.lesson.LessonHomeModel;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Pages through the lesson home data (getLessonHome), counting pages from 1.
 */
public class LessonListPresenter implements LessonListContract.Presenter {

    private static final String TYPE_HOME = "home";

    private final LessonListContract.View view;
    private int page;

    public LessonListPresenter(LessonListContract.View view) {
        this.view = view;
    }

    @Override
    public void getLessonList(final boolean refresh) {
        // On refresh this is always 1; otherwise it is one past the last success, e.g. page 2
        // gives 3.
        final int wanted = refresh ? 1 : page + 1;
        ApiClient.getInstance().getLessonHome(wanted, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LessonHomeModel model = JsonUtils.fromJson(response.toString(), LessonHomeModel.class);
                if (model == null || model.getError() != 0) {
                    view.failed(TYPE_HOME, refresh);
                    return;
                }
                // Updated only here, so a failed load leaves page as it was and the next load-more
                // asks for the same page again.
                page = wanted;
                view.showHomeData(model, refresh);
                // E.g. current_page 3 of total_page 3 ends the list; noMoreData comes after the
                // page is shown.
                if (model.getCurrent_page() >= model.getTotal_page()) {
                    view.noMoreData();
                }
            }

            @Override
            public void fail(String message) {
                view.failed(TYPE_HOME, refresh);
            }

            @Override
            public void check(String message) {
                view.failed(TYPE_HOME, refresh);
            }
        });
    }
}
