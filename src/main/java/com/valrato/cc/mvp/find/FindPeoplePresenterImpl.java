/*
 * Fills the find-people list from two requests, the recent posters and a keyword search. One
 * UsersCallback class answers both: it parses "list" with Gson and replaces the adapter's rows,
 * and its search flag decides whether an empty result shows a not-found message. NearbyPresenter
 * also uses parseUsers.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.FindUser;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users by nickname or id (searchPeople) and lists the users who posted lately
 * (getPostUsers); both replies carry the users under "list".
 */
public class FindPeoplePresenterImpl extends BasePresenter<FindPeopleContract.FindPeopleView>
        implements FindPeopleContract.FindPeoplePresenter {

    public FindPeoplePresenterImpl(FindPeopleContract.FindPeopleView view) {
        attachView(view);
    }

    @Override
    public void getMorePost(Intent intent) {
        // On the fans screen nothing is requested, so the list stays as it was.
        if (TextUtils.equals(intent.getStringExtra("type"), "fans")) {
            return;
        }
        ApiClient.getInstance().getPostUsers(new UsersCallback(false));
    }

    @Override
    public void searchPeople(String key) {
        if (getView() != null) {
            getView().showLoading();
        }
        ApiClient.getInstance().searchPeople(key, new UsersCallback(true));
    }

    /**
     * A null array yields an empty list rather than null, so callers can call isEmpty on the
     * result.
     */
    static List<FindUser> parseUsers(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<FindUser>>() {
        }.getType());
    }

    private class UsersCallback extends ApiCallback {
        private final boolean search;

        UsersCallback(boolean search) {
            this.search = search;
        }

        @Override
        public void success(JSONObject response) {
            FindPeopleContract.FindPeopleView view = getView();
            if (view == null) {
                return;
            }
            view.dismissLoad();
            List<FindUser> users = parseUsers(response.optJSONArray("list"));
            // Each reply replaces all rows and passes an empty subtitle, which setData ignores, so
            // the earlier subtitle stays.
            view.getAdapter().setData(users, "", false);
            // Only a search warns when there are no results; an empty recent-posters reply just
            // leaves the list empty.
            if (search && users.isEmpty()) {
                view.showMessage("没有找到该用户");
            }
        }

        @Override
        public void fail(String message) {
            if (getView() != null) {
                getView().dismissLoad();
                getView().showMessage(message);
            }
        }

        @Override
        public void check(String message) {
            // A check reply is handled like a failure, with a login message.
            fail("请先登录");
        }
    }
}
