/*
 * getRecord shows the loading state and requests the records. On success it hides the loading
 * state and passes the parsed "list" array to the view. On fail or check it only hides the loading
 * state, without calling setRecord.
 */
package com.valrato.cc.mvp.usersign;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.UserSignRecord;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's sign-in records ("list") from the server and hands them to the screen.
 */
public class UserSignRecordPresenter extends BasePresenter<UserSignRecordContract.View>
        implements UserSignRecordContract.Presenter {

    public UserSignRecordPresenter(UserSignRecordContract.View view) {
        attachView(view);
    }

    @Override
    public void getRecord() {
        if (getView() != null) {
            getView().showLoading();
        }
        ApiClient.getInstance().getUserSignRecord(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                UserSignRecordContract.View view = getView();
                if (view == null) {
                    return;
                }
                // Loading is hidden before parsing, so it disappears even when the list is empty.
                view.dismissLoading();
                JSONArray array = response.optJSONArray("list");
                // The JSON array is turned back into text and mapped by Gson onto UserSignRecord
                // fields; a missing list gives an empty list, so setRecord does not get null here.
                List<UserSignRecord> list = array == null ? new ArrayList<UserSignRecord>()
                        : new Gson().<List<UserSignRecord>>fromJson(array.toString(),
                        new TypeToken<List<UserSignRecord>>() {
                        }.getType());
                view.setRecord(list);
            }

            @Override
            public void fail(String message) {
                // A failure only hides the loading state; the message is not passed on to the
                // view.
                if (getView() != null) {
                    getView().dismissLoading();
                }
            }

            @Override
            public void check(String message) {
                if (getView() != null) {
                    getView().dismissLoading();
                }
            }
        });
    }
}
