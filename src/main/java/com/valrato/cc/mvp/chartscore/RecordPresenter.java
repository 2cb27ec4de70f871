/*
 * Serves three record sources to a ScoreLocalBaseView: local records from ItemDbHelper, getAllDoc
 * records filtered by itemId prefix, and searchDoc results. Paging happens on the client: page
 * cuts a full list into PAGE_SIZE slices, so each request reads every record and keeps one slice.
 * Local pages go to setDatas, WeChat pages go to the subclass via onWeixinPage, and search results
 * go unpaged to setSearchDatas.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records to pick for a synastry, a page of {@link #PAGE_SIZE} at a time: the user's own records
 * (stored on the device), the records WeChat friends sent (server records whose itemId starts with
 * "wtsp"), or a search by name on the server.
 */
abstract class RecordPresenter<V extends ScoreLocalContract.ScoreLocalBaseView> extends BasePresenter<V> {

    static final int PAGE_SIZE = 20;

    RecordPresenter(V view) {
        attachView(view);
    }

    /** A page of the user's own records; null once past the last one. */
    public void getDatas(int page) {
        V view = getView();
        if (view != null) {
            // A null slice past the end reaches setDatas as is.
            view.setDatas(page(ItemDbHelper.getArrItems(false), page));
        }
    }

    public void getWeixinDatas(final int page) {
        ApiClient.getInstance().getAllDoc(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                List<Item3> friends = new ArrayList<>();
                // Filtering comes before paging, so page numbers count only matching records: with
                // 45 matches, page 2 holds items 40 to 44 and page 3 gives null.
                for (Item3 item : parseItems(response)) {
                    // Records with a null itemId are skipped instead of failing in startsWith.
                    if (item.itemId != null && item.itemId.startsWith("wtsp")) {
                        friends.add(item);
                    }
                }
                onWeixinPage(page(friends, page), page);
            }

            @Override
            public void fail(String message) {
                showMessage(message);
            }

            @Override
            public void check(String message) {
            }
        });
    }

    /** A page of WeChat friends' records arrived (null when past the last one). */
    abstract void onWeixinPage(List<Item3> items, int page);

    public void getSearchDatas(String keyword) {
        ApiClient.getInstance().searchDoc(keyword, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // Search results are not paged: all parsed records, or an empty list, go to
                    // the view at once.
                    getView().setSearchDatas(parseItems(response));
                }
            }

            @Override
            public void fail(String message) {
                showMessage(message);
            }

            @Override
            public void check(String message) {
            }
        });
    }

    public void getShareInfo() {
        if (getView() != null) {
            getView().showLoading();
        }
        ApiClient.getInstance().getShareInfo(new ShareInfoCallback() {
            @Override
            void onShareInfo(ShareInfo info) {
                if (getView() != null) {
                    // Loading is dismissed in each of the three callbacks, so whichever one runs
                    // closes the showLoading above.
                    getView().dismissLoading();
                    getView().startShare(info);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().dismissLoading();
                }
                showMessage(message);
            }

            @Override
            public void check(String message) {
                if (getView() != null) {
                    getView().dismissLoading();
                }
            }
        });
    }

    void showMessage(String message) {
        if (getView() != null) {
            getView().showMessage(message);
        }
    }

    static List<Item3> page(List<Item3> all, int page) {
        // from is the slice's first index. With 25 records, page 1 gives from 20 and items 20 to
        // 24, while page 2 gives from 40 and null. An empty list gives null even for page 0.
        int from = page * PAGE_SIZE;
        if (page < 0 || from >= all.size()) {
            return null;
        }
        // subList is only a view of all, so it is copied; later changes to all do not reach the
        // returned page.
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** The records of a {"isItem": "true", "item": [...]} reply. */
    static List<Item3> parseItems(JSONObject response) {
        List<Item3> items = new ArrayList<>();
        JSONArray array = response.optJSONArray("item");
        // A reply without an item array falls back to a list array; with neither, the result is
        // empty, not null.
        if (array == null) {
            array = response.optJSONArray("list");
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                items.add(Item3.parseJson(o.toString()));
            }
        }
        return items;
    }
}
