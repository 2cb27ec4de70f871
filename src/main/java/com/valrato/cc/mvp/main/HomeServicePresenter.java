/*
 * Fetches the service categories and hands them to the view. The reply's "list" array is parsed
 * with Gson into HomeServiceItemModel items. Failures and login checks both show the message.
 */
package com.valrato.cc.mvp.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.HomeServiceItemModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the service categories (getSubscribeDocList with no main category, its "list").
 */
public class HomeServicePresenter extends BasePresenter<HomeServiceContract.ServiceListView> {

    public HomeServicePresenter(HomeServiceContract.ServiceListView view) {
        attachView(view);
    }

    public void getServiceList() {
        ApiClient.getInstance().getSubscribeDocList("", new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // Once the view is gone, nothing is parsed.
                if (getView() == null) {
                    return;
                }
                JSONArray array = response.optJSONArray("list");
                // A missing "list" gives an empty list, so the view gets a list rather than null.
                List<HomeServiceItemModel> items = array == null ? new ArrayList<HomeServiceItemModel>()
                        : new Gson().<List<HomeServiceItemModel>>fromJson(array.toString(),
                        new TypeToken<List<HomeServiceItemModel>>() {
                        }.getType());
                getView().setServiceList(items);
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().showMessage(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
