/*
 * Shows the lesson home screen as a paged list, with a banner header and a row of category buttons
 * above rows built from presenter results. Refresh and load-more both ask LessonListPresenter for
 * data, and it answers through showHomeData, failed or noMoreData. A refresh rebuilds the shared
 * items list from the banner, latest, good and operations data, while a later page only appends
 * operations cards. The adapter is given that items list when it is created. Banner auto-play
 * follows the pause, resume and destroy callbacks.
 */
package com.valrato.cc.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseRecycleListActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.lesson.contract.LessonListContract;
import com.valrato.cc.lesson.adapter.FirstPageListAdapter;
import com.valrato.cc.lesson.presenter.LessonListPresenter;
import com.valrato.cc.model.lesson.FirstPageListBean;
import com.valrato.cc.model.lesson.LessonBannerBean;
import com.valrato.cc.model.lesson.LessonBean;
import com.valrato.cc.model.lesson.LessonHomeModel;
import com.valrato.cc.model.lesson.OperationsLessonBean;
import com.valrato.cc.model.lesson.SectionBean;
import com.valrato.cc.view.banner.Banner;
import com.valrato.cc.view.banner.LessonBannerImageLoader;
import com.valrato.cc.view.banner.listener.OnBannerListener;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程 - 第一页
 */
public class KnowledgeClassFirstPageListActivity extends BaseRecycleListActivity implements View.OnClickListener, LessonListContract.View {

    /**
     * Rows handed to the adapter; cleared and rebuilt on refresh, appended to on later pages.
     */
    private List<FirstPageListBean> items = new ArrayList<>();
    /**
     * Banner view from the first header; null until initRecyclerView runs, which is why the
     * lifecycle callbacks check it.
     */
    private Banner banner;
    private LessonListPresenter presenter;

    /**
     * Order matters: the presenter must exist before loadFirstPage requests data, and the
     * banner header must exist before results arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        presenter = new LessonListPresenter(this);
        initRecyclerView();
        loadFirstPage();
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        // Receives the items field itself, which showHomeData later fills.
        FirstPageListAdapter adapter = new FirstPageListAdapter(items);
        return adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            // Stops auto-play when the screen is destroyed; the null check covers a banner that
            // was never created.
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null)
            banner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play runs only while the screen is in the foreground; onPause stops it again.
        if (banner != null)
            banner.startAutoPlay();
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_lesson_list_cp;
    }

    @Override
    public void refresh() {
        // true marks a refresh, so showHomeData clears items and rebuilds every section.
        presenter.getLessonList(true);
    }

    @Override
    public void loadMore() {
        // false asks for the next page, which adds only operations cards.
        presenter.getLessonList(false);
    }

    private void initRecyclerView() {
        // Inflated against the list but not attached, so its layout params fit the list; the
        // adapter adds it as a header below.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_lesson_list, getRecyclerView(), false);
        banner = headerView.findViewById(R.id.banner);
        banner.setImageLoader(new LessonBannerImageLoader());
        View typehead = LayoutInflater.from(this).inflate(R.layout.header_lesson_type, getRecyclerView(), false);
        View constellation = typehead.findViewById(R.id.constellation);
        View emotion = typehead.findViewById(R.id.emotion);
        View training = typehead.findViewById(R.id.training);
        View all = typehead.findViewById(R.id.all);
        constellation.setOnClickListener(this);
        emotion.setOnClickListener(this);
        training.setOnClickListener(this);
        all.setOnClickListener(this);
        // Headers show in the order added: banner first, then the category buttons.
        getAdapter().addHeaderView(headerView);
        getAdapter().addHeaderView(typehead);

    }

    private void loadFirstPage() {
        presenter.getLessonList(true);
    }

    @OnClick(R.id.purchase)
    public void goPurchase() {
        LessonPurchaseActivity.open(this);
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.constellation:
                // Each button opens LessonCategoryActivity with a fixed key; the all button passes
                // whole.
                LessonCategoryActivity.open(this, "constellation");
                break;
            case R.id.emotion:
                LessonCategoryActivity.open(this, "emotion");
                break;
            case R.id.training:
                LessonCategoryActivity.open(this, "training");
                break;
            case R.id.all:
                LessonCategoryActivity.open(this, "whole");
                break;
            default:
                break;
        }
    }

    @Override
    public void showHomeData(LessonHomeModel data, boolean refresh) {
        // Reports success to the base list class first, passing whether this was a refresh.
        success(refresh);
        if (refresh) {
            setupBanner(data.getBanner());
            // Clearing makes a refresh replace the rows rather than append. Example: 2 latest
            // lessons and 3 operations lessons give 1 header plus 2 lesson rows, 2 good rows and 3
            // cards, 8 items in all.
            items.clear();
            addLatestLessons(data.getLatest());
            addGoodLessons(data.getGood());
            addOperationsLessons(data.getOperations());
        } else {
            // Later pages append operations cards below the existing rows and leave the banner
            // alone.
            addOperationsLessons(data.getOperations());
        }
    }

    private void setupBanner(final List<LessonBannerBean> bannerList) {
        // A null or empty list hides the banner instead of showing it blank.
        if (bannerList != null && bannerList.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(banner, View.VISIBLE);
            banner.update(getBannerImg(bannerList));
            banner.start();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    KLog.d("OnBannerClick:" + position);
                    // Indexes the captured bannerList, the same list whose image URLs went to
                    // update, so the position lines up with the image.
                    LessonBannerBean lessonBannerBean = bannerList.get(position);
                    // Reports the click with the position as a string and fields of the clicked
                    // entry, then routes to its jump URL.
                    ServiceFactory.create(MemberService.class).courseTopBannerClick("" + position, lessonBannerBean.getAsccid(), lessonBannerBean.getTitle(), lessonBannerBean.getUsername(), lessonBannerBean.getPrice());
                    PageRouter.goUrl(KnowledgeClassFirstPageListActivity.this, bannerList.get(position).getJump_url());
                }
            });
        } else {
            banner.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(banner, View.GONE);
        }
    }

    private void addLatestLessons(List<LessonBean> data) {
        if (data != null && data.size() > 0) {
            List<FirstPageListBean> temp = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // Each lesson records its index within the latest list; the third lesson gets 2.
                data.get(i).setSelfPosition(i);
                temp.add(new FirstPageListBean(FirstPageListBean.SINGLE_LESSON, data.get(i)));
            }
            // The section header goes in only when there are lessons, and ahead of them.
            items.add(new FirstPageListBean(FirstPageListBean.SECTION, new SectionBean("最新上线")));
            items.addAll(temp);
        }
    }

    private void addGoodLessons(List<LessonBean> data) {
        // Unlike the latest and operations sections, these two rows are added even when data is
        // null or empty; the horizontal row carries the whole list.
        items.add(new FirstPageListBean(FirstPageListBean.SECTION, new SectionBean(R.drawable.icon_lesson_good, "精品好课", "全部", "good")));
        items.add(new FirstPageListBean(FirstPageListBean.HORIZONTAL_LIST, data));
    }

    private void addOperationsLessons(List<OperationsLessonBean> data) {
        if (data != null && data.size() > 0) {
            List<FirstPageListBean> temp = new ArrayList<>();
            for (OperationsLessonBean lessonBean : data) {
                // Each operations lesson becomes one card row.
                temp.add(new FirstPageListBean(FirstPageListBean.CARD, lessonBean));
            }
            items.addAll(temp);
        }
    }

    @Override
    public void failed(String type, boolean refresh) {
        // The error type is ignored; only the refresh flag reaches the base class.
        failed(refresh);
    }

    @Override
    public void noMoreData() {
        // Turns off further paging, then reports the load as finished.
        setHasMore(false);
        loadSuccess(true);
    }

    //banner 数据集合
    public List<String> getBannerImg(List<LessonBannerBean> bannerList) {
        List<String> list = new ArrayList<>();
        // Returns an empty list if no banner view exists; otherwise it returns one image URL per
        // banner entry, in the same order.
        if (banner == null) {
            return list;
        }
        for (int i = 0; i < bannerList.size(); i++) {
            list.add(bannerList.get(i).getImg_url());
        }
        return list;
    }

    public static void open(Context activity) {
        // Starts the screen with no extras.
        Intent intent = new Intent(activity, KnowledgeClassFirstPageListActivity.class);
        activity.startActivity(intent);
    }

}
