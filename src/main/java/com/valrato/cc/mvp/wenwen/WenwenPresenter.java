/*
 * Each getWenwenList call requests the ask home page once. The view attached at that moment gets
 * the parsed data on success, or a message otherwise.
 */
package com.valrato.cc.mvp.wenwen;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.wenwen.bean.WenwenData;

import org.json.JSONObject;

/**
 * Loads the ask home page (getWenwenIndex, its "data").
 */
public class WenwenPresenter extends BasePresenter<WenwenContract.View> {

    public void getWenwenList() {
        ApiClient.getInstance().getWenwenIndex(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // A reply without a "data" object counts as a failure and passes on the reply's
                // "message", which is empty when that key is absent.
                JSONObject data = response.optJSONObject("data");
                // The view may be detached by the time the reply arrives; nothing is shown then.
                if (getView() == null) {
                    return;
                }
                if (data == null) {
                    getView().onFailure(response.optString("message"));
                } else {
                    getView().setView(new Gson().fromJson(data.toString(), WenwenData.class));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onFailure(message);
                }
            }

            @Override
            public void check(String message) {
                // Check replies take the same path as failures.
                fail(message);
            }
        });
    }
}
