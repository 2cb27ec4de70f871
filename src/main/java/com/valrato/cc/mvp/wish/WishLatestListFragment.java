/*
 * Shows the top wishes in a pull-to-refresh list with paged load-more, fed by a WishListPresenter
 * that calls back into setTopList or refreshFail. The page field is the shared state: initView and
 * swipe-refresh set it to 1, load-more raises it, and refreshFail takes back a failed raise. A
 * reply for page 1 replaces the cached wishes list, a later page is appended, and the adapter gets
 * that list after every change. Tapping a row opens a detail screen picked by authorship.
 * Long-pressing offers deletion, which shortens the list at once and asks for page 1 again once
 * nothing is left.
 */
package com.valrato.cc.mvp.wish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.WishesListModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 核心功能：显示最新许愿列表
 */
public class WishLatestListFragment extends BasePresenterFragment implements WishListContract.View {


    private ListView listView;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;


    /**
     * 描      述：presenter
     */

    private WishListContract.Presenter wishListPresenter;
    /**
     * Current page number, starting at 1; only load-more raises it above 1, so after pages 2 and 3
     * both load it is 3.
     */
    private int page;
    private WishLatestAdapter adapter;
    /**
     * Rows as shown, handed to the adapter after each change; positions from the click and
     * long-click listeners index straight into this list.
     */
    private List<WishesListModel> wishes;
    private String searchKey;

    @Override
    protected BasePresenter createPresenter() {
        // The base class receives the presenter from here, so wishListPresenter must be set before
        // initView runs and calls wishListPresenter.setLatestList.
        return createWishListPresenter();
    }

    /**
     * 功能：得到一个fragment对象
     *
     * @return WishLatestListFragment
     */
    public static WishLatestListFragment getInstance() {
        return new WishLatestListFragment();
    }

    /**
     * 功能：初始化presenter
     *
     * @return WishListPresenter
     */
    protected WishListPresenter createWishListPresenter() {
        // Kept in the field as well as returned, so the fragment's own listeners can request pages
        // through the contract interface.
        wishListPresenter = new WishListPresenter(this);
        return (WishListPresenter) wishListPresenter;
    }

    /**
     * 功能：创建view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return View
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wish_list, container, false);
    }

    /**
     * 功能：初始化view
     *
     * @param view
     */
    @Override
    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_wish);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) view.findViewById(R.id.ptrf_layout);
        // Created empty before the first request, so setLatestList always has a list to clear or
        // append to.
        wishes = new ArrayList<>();

        adapter = new WishLatestAdapter(activity);
        listView.setAdapter(adapter);
        // The first request is for page 1, so its reply takes the replace branch of setLatestList.
        page = 1;
        wishListPresenter.setLatestList(page);
    }


    /**
     * This fragment shows only the latest list; the body is empty, so top-list replies change
     * nothing.
     */
    @Override
    public void setTopList(List<WishesListModel> wishesTopModels, int i) {
    }

    @Override
    public void setLatestList(List<WishesListModel> latest, int page) {
        // Example: a page-1 reply of 20 rows leaves exactly 20, whatever was there before; a
        // page-2 reply of 10 after that leaves 30.
        if (page > 1) {
            wishes.addAll(latest);
            adapter.setDatas(wishes);
        } else {
            wishes.clear();
            wishes.addAll(latest);
            adapter.setDatas(wishes);
        }
        // The layout gets the number of rows in this reply, not the running total.
        refreshLayout.setRefershingSuccess(latest.size());
    }

    @Override
    public void refreshFail() {
        // Only a load-more needs undoing: if the request for page 3 fails, page returns to 2,
        // while a failed page-1 refresh leaves it at 1.
        if (page > 1) {
            page -= 1;
        }
        refreshLayout.setRefershingFail();
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Wishes whose author id matches the stored user id open MyWishDetailActivity,
                // others open WishDetailActivity; both get the wish id under the key "wishId".
                if (TextUtils.equals(PrefsUtil.getUserId(),wishes.get(position).getAuthorId())) {
                    Intent intent = new Intent(activity, MyWishDetailActivity.class);
                    intent.putExtra("wishId", wishes.get(position).getId());
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                } else {
                    Intent intent = new Intent(activity, WishDetailActivity.class);
                    intent.putExtra("wishId", wishes.get(position).getId());
                    ActivityUtil.startActivitySlideInRight(activity, intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1, so its reply replaces the whole list.
                page = 1;
                wishListPresenter.setLatestList(page);
            }
        });

        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page number is raised before the request and is lowered again by
                // refreshFail, so a failed load-more is asked for again by the next one.
                page += 1;
                wishListPresenter.setLatestList(page);
            }
        });

        // Returning true marks the long press as handled, so the item click listener does not also
        // fire for it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });
    }


    private void showDeleteDialog(final int position) {

        // A single option, so index 0 is the only which value the handler acts on.
        String[] stringItems = {"删除"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(stringItems, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // The bounds check covers the list having shrunk while the dialog was open, for
                // example after a refresh replaced it with fewer rows.
                if (which == 0 && position < wishes.size()) {
                    // The reply only logs on success or toasts the given tip on failure; it does
                    // not touch the list.
                    ApiClient.getInstance().deleteWish(PrefsUtil.getUserId(), wishes.get(position).getId(), new ApiCallback() {
                        @Override
                        public void success(JSONObject jasonObject) {
                            Log.d("deleteWish", "success: -----"+jasonObject.toString());
                        }

                        @Override
                        public void fail(String tip) {
                            ToastUtil.show(activity,tip);
                        }

                        @Override
                        public void check(String errorrid) {

                        }
                    });
                    // The row is removed straight after the request is sent, without waiting for
                    // its reply, and the adapter gets the shortened list.
                    wishes.remove(position);
                    adapter.setDatas(wishes);
                    // An emptied list triggers a fresh page-1 request, and that reply replaces the
                    // list.
                    if (wishes.size() ==0){
                        wishListPresenter.setLatestList(1);
                    }
                }
            }
        });

        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // Set after setCancelable(false), so a tap outside still closes the dialog; nothing is
        // removed then.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to VdsAgent; no view handling happens here.
        VdsAgent.onClick(this, v);
    }
}
