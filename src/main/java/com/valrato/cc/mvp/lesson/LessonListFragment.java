/*
 * Shows one page set of lesson collections, for the type and category it was created with, in a
 * ListView with swipe refresh and load more. The presenter is asked for a page number and answers
 * through setList or refreshFail. Page 0 replaces the adapter's data, and higher pages append to
 * it. Tapping a row routes to that collection's URL with its title. Each resume sends a
 * "com.valrato.cc.closenotice" broadcast with type "float".
 */
package com.valrato.cc.mvp.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.LessonCollection;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class LessonListFragment extends BasePresenterFragment implements LessonListContract.LessonListView {

    private String type;
    private String category;
    private int page;
    private LessonListAdapter adapter;
    private ListView listView;
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    /**
     * Typed reference to the object createPresenter returns, so initView and the listeners can
     * call setList without a cast.
     */
    private LessonListContract.LessonListPresenterContract presenter;

    @Override
    protected BasePresenter createPresenter() {
        return createLessonListPresenter();
    }

    /**
     * The arguments are set on fields and kept in a Bundle, so type and category survive if the
     * system recreates this fragment.
     */
    public static LessonListFragment getInstance(String type, String category) {
        LessonListFragment fragment = new LessonListFragment();
        fragment.type = type;
        fragment.category = category;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    protected LessonListPresenter createLessonListPresenter() {
        // The field is assigned here as a side effect, and initView depends on it, so this must
        // run before initView.
        presenter = new LessonListPresenter(this);
        return (LessonListPresenter) presenter;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedIntanseState) {
        return inflater.inflate(R.layout.fragment_lesson_list, container, false);
    }

    @Override
    protected void initView(View v) {
        listView = (ListView) v.findViewById(R.id.lv_list_lesson);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) v.findViewById(R.id.ptrf_layout);
        adapter = new LessonListAdapter(activity);
        listView.setAdapter(adapter);
        // The fields start null when the system rebuilds the fragment without getInstance, so they
        // are read back from the arguments here.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            category = args.getString("category");
        }
        // The first load always asks for page 0, so setList replaces the adapter's data.
        page = 0;
        presenter.setList(page, type, category);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent i = new Intent();
        i.setAction("com.valrato.cc.closenotice");
        i.putExtra("type", "float");
        activity.sendBroadcast(i);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            // Positions at or past adapter.getCount() are ignored, so a tap on any row beyond the
            // data does nothing.
            if (position < adapter.getCount()) {
                PageRouter.go(activity, ((LessonCollection) adapter.getItem(position)).getHejiUrl(),
                        ((LessonCollection) adapter.getItem(position)).getTitle());
            }
        });

        refreshLayout.setOnRefreshListener(() -> {
            // Resetting to 0 makes setList replace the list instead of appending to it.
            page = 0;
            presenter.setList(page, type, category);
        });

        refreshLayout.setOnLoadmoreListener(() -> {
            // The page is incremented before the request and is rolled back in refreshFail, so
            // after a failed load more the next one asks for the same page.
            page += 1;
            presenter.setList(page, type, category);
        });

    }

    @Override
    public void setList(List<LessonCollection> lists, int page) {
        // For example, page 2 arriving with 10 items on top of 20 shown gives 30; a page 0 reply
        // replaces everything.
        if (page > 0) {
            List<LessonCollection> dataList = adapter.getmList();
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(lists);
            adapter.setDatas(dataList);
        } else {
            adapter.setDatas(lists);
        }
        // Passes the size of this batch, not the total; an empty page passes 0.
        refreshLayout.setRefershingSuccess(lists.size());
    }

    @Override
    public void refreshFail() {
        // A failed page 0 stays at 0, while a failed page 3 steps back to 2 so the next load more
        // retries it.
        if (page > 0) {
            page -= 1;
        }
        refreshLayout.setRefershingFail();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }
}
