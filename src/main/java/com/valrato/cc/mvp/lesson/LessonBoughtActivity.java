/*
 * Lists the lessons the user has bought, one page at a time, with pull-to-refresh and load-more.
 * Requests go through the LessonBoughtContract presenter, which answers through setList with the
 * page it loaded or through refreshFail; the activity remembers the last received page number in
 * page. Page 0 replaces the adapter's data while a later page is appended to it, and either way an
 * empty result swaps the list frame for the empty-state layout. Tapping a row opens its
 * getHejiUrl() address and title through PageRouter, and the button opens LessonListActivity.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.BoughtLesson;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.view.SwipeRefreshWithLoadMoreLayout;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class LessonBoughtActivity extends BasePresenterActivity implements View.OnClickListener, LessonBoughtContract.View {
    private SwipeRefreshWithLoadMoreLayout refreshLayout;
    private ListView listView;
    private Button lessonListButton;
    private int page;
    private LinearLayout backLayout;
    private BoughtLessonAdapter adapter;
    private RelativeLayout emptyLayout;
    private FrameLayout contentLayout;
    /**
     * Typed as the contract so the view can request pages; it is the same object createPresenter
     * hands to the base class.
     */
    private LessonBoughtContract.Presenter boughtPresenter;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to a protected factory that also stores the presenter in boughtPresenter; an
        // override of createLessonBoughtPresenter that does not assign that field leaves it null
        // for initViews and the listeners.
        return createLessonBoughtPresenter();
    }

    protected LessonBoughtPresenter createLessonBoughtPresenter() {
        boughtPresenter = new LessonBoughtPresenter(this);
        // The cast holds because the field was just assigned a LessonBoughtPresenter.
        return (LessonBoughtPresenter) boughtPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_bought);
        initViews();
        initListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_lesson_bought);
        lessonListButton = (Button) findViewById(R.id.bt_lesson_bought);
        backLayout = (LinearLayout) findViewById(R.id.ll_app_back);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_lesson_bought_empty);
        contentLayout = (FrameLayout) findViewById(R.id.fl_lesson_bought);
        refreshLayout = (SwipeRefreshWithLoadMoreLayout) findViewById(R.id.ptrf_layout_lesson_bought);
        TextView titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("已购课程");

        // The first request is for page 0, which replaces rather than appends. boughtPresenter
        // must already be set here, so createPresenter has to have run before initViews.
        page = 0;
        boughtPresenter.setList(page);
        adapter = new BoughtLessonAdapter(this);
        listView.setAdapter(adapter);

    }

    private void initListeners() {
        lessonListButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 0, so its result replaces the whole list.
                page = 0;
                boughtPresenter.setList(page);
            }
        });
        refreshLayout.setOnLoadmoreListener(new SwipeRefreshWithLoadMoreLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The next page is requested, and the page counter only advances once setList
                // receives that page, so a failed page is requested again on the next load-more.
                boughtPresenter.setList(page + 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Only positions backed by the adapter are handled, so getItem is always called
                // with an index below getCount().
                if (position < adapter.getCount()) {
                    PageRouter.go(LessonBoughtActivity.this, ((BoughtLesson) adapter.getItem(position)).getHejiUrl(),
                            ((BoughtLesson) adapter.getItem(position)).getTitle());
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (id == R.id.bt_lesson_bought) {
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing LessonListActivity in the task is brought
            // forward and the activities above it are closed instead of a new one being stacked;
            // setFlags replaces any other flags on the intent.
            ActivityUtil.startActivityBottmoToTop(this, new Intent(this, LessonListActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.ll_app_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setList(List<BoughtLesson> list, int page) {
        // The received page number becomes the current one, so the next load-more asks for page +
        // 1 counted from here.
        this.page = page;
        if (page > 0) {
            // Later pages are appended to the list the adapter already holds: 20 shown rows plus a
            // page of 5 gives 25 rows set back on the adapter.
            List<BoughtLesson> meged = adapter.getmList();
            if (meged == null) {
                meged = new ArrayList<>();
            }
            meged.addAll(list);
            // Here the empty state shows only when both the held list and the new page are empty.
            if (meged.size() == 0) {
                contentLayout.setVisibility(View.INVISIBLE);
                // Each visibility change is also reported to VdsAgent so the analytics agent sees
                // it.
                VdsAgent.onSetViewVisibility(contentLayout, View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.INVISIBLE);
                adapter.setData(meged);
            }

        } else {
            // For page 0 only the new list counts: an empty first page hides the content frame
            // even if rows were shown before the refresh.
            if (list.size() == 0) {
                contentLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(contentLayout, View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.INVISIBLE);
                adapter.setData(list);
            }
        }
        // The count passed is the size of the received page, not the merged total, so in the
        // example above the refresh layout gets 5.
        refreshLayout.setRefershingSuccess(list.size());
    }

    @Override
    public void refreshFail() {
        // On failure the page counter is left unchanged.
        refreshLayout.setRefershingFail();
    }
}
