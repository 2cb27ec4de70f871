/*
 * Both presenter methods lead into load, which asks getWishList for one page of the "top" or
 * "latest" list. The parsed list goes back to the matching view setter with the same page number,
 * so the view can tell a first page from a later one. Failures and check replies both end in
 * refreshFail, which carries neither the type nor the page.
 */
package com.valrato.cc.mvp.wish;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.WishesListModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of the wish list of a kind ("top" or "latest") from getWishList.
 */
public class WishListPresenter extends BasePresenter<WishListContract.View> implements WishListContract.Presenter {

    public WishListPresenter(WishListContract.View view) {
        attachView(view);
    }

    @Override
    public void setTopList(int page) {
        load("top", page);
    }

    @Override
    public void setLatestList(int page) {
        load("latest", page);
    }

    private void load(final String type, final int page) {
        ApiClient.getInstance().getWishList(type, page, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                WishListContract.View view = getView();
                if (view == null) {
                    return;
                }
                // A reply without a "list" array gives an empty list rather than a failure, so the
                // view receives an empty page.
                JSONArray array = response.optJSONArray("list");
                List<WishesListModel> list = array == null ? new ArrayList<WishesListModel>()
                        : new Gson().<List<WishesListModel>>fromJson(array.toString(),
                        new TypeToken<List<WishesListModel>>() {
                        }.getType());
                // Any type other than "top" goes to setLatestList; only the two fixed strings from
                // the public methods reach this point.
                if ("top".equals(type)) {
                    view.setTopList(list, page);
                } else {
                    view.setLatestList(list, page);
                }
            }

            @Override
            public void fail(String message) {
                // The view may be detached by the time the reply comes back.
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
