/*
 * Requests the hot or followed masters for a filter type and value, builds a MasterModel by hand
 * for each list entry, and hands the list with a total count to the view. Failures and check
 * replies only call refreshFail, and their message is dropped. Replies that arrive after the view
 * is detached are ignored.
 */
package com.valrato.cc.mvp.responder;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.MasterModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the hot or followed masters (getHotFollowMaster, "list" with "total").
 */
public class MasterListPresenterImpl extends BasePresenter<ResponderContract.MasterListView>
        implements ResponderContract.MasterListPresenter {

    public MasterListPresenterImpl(ResponderContract.MasterListView view) {
        attachView(view);
    }

    @Override
    public void setList(int pageIndex, String filterType, String filterValue) {
        ApiClient.getInstance().getHotFollowMaster(filterType, filterValue, 0, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                ResponderContract.MasterListView view = getView();
                if (view == null) {
                    return;
                }
                List<MasterModel> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("list");
                // A missing "list" makes the loop run zero times, so the view gets an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (o == null) {
                        continue;
                    }
                    MasterModel model = new MasterModel();
                    model.setUid(o.optString("uid"));
                    model.setUname(o.optString("uname"));
                    model.setLname(o.optString("lname"));
                    model.setIcon(o.optString("icon"));
                    // optInt gives 0 when "money" is absent; the adapter shows it followed by "元".
                    model.setMoney(o.optInt("money"));
                    list.add(model);
                }
                // Without "total" the count of built models is used: 8 valid entries give a total
                // of 8.
                view.setList(list, response.optInt("total", list.size()));
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    // The error text is not passed on; the view only learns that the refresh
                    // failed.
                    getView().refreshFail();
                }
            }

            @Override
            public void check(String message) {
                // A check reply ends in refreshFail as well.
                fail(message);
            }
        });
    }
}
