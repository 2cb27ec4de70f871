/*
 * Lists the user's own wishes page by page from getMyWishList. Pull-to-refresh reloads page 1, and
 * load-more asks for the next page. The page field holds the last page that loaded; loadWishes
 * replaces the list for page 1, appends for later pages, then pushes the list to the adapter. A
 * tap opens MyWishDetailActivity for that wish, and a long press records the position and shows a
 * delete bar. The delete button sends deleteWish and removes the item from the list at once,
 * reloading when the list becomes empty.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.MyWishModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的心愿
 */
public class MyWishActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout deleteLayout;
    private TextView deleteButton, cancelButton;
    private MyWishAdapter adapter;
    private List<MyWishModel> wishes = new ArrayList<>();
    /**
     * Position recorded by the long-press listener; onClick deletes the wish at this index.
     */
    private int selectedPosition;
    /**
     * Last page whose reply had status 1; it starts at 1 to match the first load.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish);
        initViews();
        bindListeners();


        loadWishes(1);

    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("我 的 心 愿");

        listView = (ListView) findViewById(R.id.lv_my_wish);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.ptrf_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_my_wish_empty);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_my_wish_delete);
        deleteButton = (TextView) findViewById(R.id.tv_my_wish_delete);
        cancelButton = (TextView) findViewById(R.id.tv_my_wish_cancel);

        adapter = new MyWishAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the page field, so inside the callback the field is set through
     * MyWishActivity.this.page.
     */
    private void loadWishes(int page) {

        // Page 1 means a full reload: once records arrive, the old list is discarded so new
        // results replace it instead of being appended.
        final boolean reload = page == 1;
        if (page == 1) {
            // a reload starts paging over, so the next load-more asks for page 2
            this.page = 1;
        }
        
        ApiClient.getInstance().getMyWishList(page, new ApiCallback() {
            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject obj) {
                Log.d("qqqqqqqqqq", "success: top -----" + obj.toString());
                if (obj.optInt("status") == 1) {
                    // Set on any status-1 reply, even when record is missing. After a failed
                    // load-more, the next one asks for the same page again.
                    MyWishActivity.this.page = page;
                    JSONArray array = obj.optJSONArray("record");
                    if (array != null) {
                        // The old list is dropped only here, so a reload whose reply lacks record
                        // keeps the previous items on screen.
                        if (reload) {
                            wishes = new ArrayList<>();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                MyWishModel model = new MyWishModel();
                                model.setId(object.optString("id"));
                                model.setReplyCount(object.optInt("replyCount"));
                                model.setText(object.optString("text"));
                                model.setTime(object.optString("time"));

                                wishes.add(model);
                            }
                        }
                        adapter.setDatas(wishes);
                        // Passes the total item count, not just this page's count; 10 items plus a
                        // page of 5 passes 15.
                        refreshLayout.setRefershingSuccess(wishes.size());
                    }
                }else {
                    refreshLayout.setRefershingFail();
                }

                // Checked on every reply, so a first load that fails with no items also hides the
                // refresh layout and shows the empty layout.
                if (wishes.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(MyWishActivity.this, error);
                refreshLayout.setRefershingFail();
            }
        });
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MyWishActivity.this, MyWishDetailActivity.class);
                // List positions map straight to wishes because the adapter is given this same
                // list.
                intent.putExtra("wishId", wishes.get(position).getId());
                ActivityUtil.startActivitySlideInRight(MyWishActivity.this, intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWishes(1);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the page after the last one loaded, so the first load-more asks for
                // page 2. page advances only when that page arrives.
                loadWishes(page + 1);
            }
        });

        // Records the press position for delete. Returning true consumes the press, so no item
        // click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteLayout.setVisibility(View.VISIBLE);
                selectedPosition = position;
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {

            case R.id.tv_my_wish_delete:
                // Guards against an index left over from before the list shrank, for example after
                // a reload.
                if (selectedPosition < wishes.size()) {
                    // The request is sent and the item is removed locally without waiting for the
                    // reply. The callbacks only hide the delete bar and, on failure, show the
                    // error.
                    ApiClient.getInstance().deleteWish(PrefsUtil.getUserId(),
                            wishes.get(selectedPosition).getId(),
                            new ApiCallback() {
                                @Override
                                public void check(String msg) {

                                }

                                @Override
                                public void success(JSONObject obj) {

                                    deleteLayout.setVisibility(View.GONE);
                                    Log.d("deleteWish", "success: -----" + obj.toString());
                                }

                                @Override
                                public void fail(String error) {
                                    deleteLayout.setVisibility(View.GONE);
                                    ToastUtil.show(MyWishActivity.this, error);
                                }
                            });

                    // remove(int) removes by index, not by value, since selectedPosition is an
                    // int.
                    wishes.remove(selectedPosition);
                    adapter.setDatas(wishes);

                    // An emptied list triggers a reload of page 1, which either brings more wishes
                    // or shows the empty layout.
                    if (wishes.size() == 0) {
                        loadWishes(1);
                    }
                }
                break;

            case R.id.tv_my_wish_cancel:
                // Only hides the bar; selectedPosition keeps its value until the next long press.
                deleteLayout.setVisibility(View.GONE);
                break;
        }
    }


}
