/*
 * Requests a page of a lesson list and hands the parsed LessonCollection items, with the same page
 * number, to the view; failures and login checks both call refreshFail. parseList is shared with
 * LessonBoughtPresenter. It turns the reply's "list" array into objects of whatever class is given
 * and never returns null.
 */
package com.valrato.cc.mvp.lesson;

import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.LessonCollection;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pages of a lesson list (getLessonList).
 */
public class LessonListPresenter extends BasePresenter<LessonListContract.LessonListView>
        implements LessonListContract.LessonListPresenterContract {

    public LessonListPresenter(LessonListContract.LessonListView view) {
        attachView(view);
    }

    @Override
    public void setList(final int page, String type, String category) {
        // type and category are passed through unchanged; an empty type means the category holds a
        // user id.
        ApiClient.getInstance().getLessonList(type, category, page, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().setList(parseList(response, LessonCollection.class), page);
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

    /** The reply's "list" as objects of the given class; empty when there is none. */
    static <T> List<T> parseList(JSONObject response, Class<T> type) {
        // A missing or non-array "list" yields null here and an empty list below.
        JSONArray array = response.optJSONArray("list");
        List<T> list = array == null ? null
                : JsonUtils.<List<T>>fromJson(array.toString(), TypeToken.getParameterized(List.class, type).getType());
        // Also covers a null result from JsonUtils, so callers can always iterate.
        return list == null ? new ArrayList<T>() : list;
    }
}
