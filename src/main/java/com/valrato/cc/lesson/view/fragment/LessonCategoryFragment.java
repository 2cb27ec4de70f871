/*
 * Loads the courses of the category passed to newInstance into the base class's list, page by
 * page, remembering the last page that loaded. The category travels in the fragment's arguments,
 * so it is read back in onCreate. The first load starts only once the view exists. A load ends as
 * failed when the request fails, the server reports an error, or no adapter is there when the
 * answer arrives.
 */
package com.valrato.cc.lesson.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseRecycleListFragment;
import com.valrato.cc.lesson.adapter.FirstPageListAdapter;
import com.valrato.cc.model.lesson.LessonBean;
import com.valrato.cc.model.lesson.LessonCategoryModel;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * The courses of one category, paged from 1 (getLessonCategoryList); a tap opens the classroom.
 */
public class LessonCategoryFragment extends BaseRecycleListFragment<LessonBean> {

    private String category;
    /**
     * The last page that loaded successfully; 0 until the first success.
     */
    private int page;

    public static LessonCategoryFragment newInstance(String category) {
        LessonCategoryFragment fragment = new LessonCategoryFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when there are no arguments; it is then passed to getLessonCategoryList as is.
        category = getArguments() == null ? null : getArguments().getString("category");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, once the view exists, rather than in onCreate.
        startRefresh();
    }

    @Override
    public BaseQuickAdapter<LessonBean, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<LessonBean, BaseViewHolder>(R.layout.item_lesson_single, null) {
            @Override
            protected void convert(BaseViewHolder helper, LessonBean item) {
                FirstPageListAdapter.bindLesson(helper.itemView, item);
            }
        };
    }

    @Override
    public void refresh() {
        load(true);
    }

    @Override
    public void loadMore() {
        load(false);
    }

    private void load(final boolean refresh) {
        // 1 on refresh, otherwise the page after the last success, e.g. 3 after page 2.
        final int wanted = refresh ? 1 : page + 1;
        ApiClient.getInstance().getLessonCategoryList(category, wanted, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LessonCategoryModel model = JsonUtils.fromJson(response.toString(), LessonCategoryModel.class);
                // When the answer arrives, getAdapter may be null; that case is treated like an
                // error.
                if (model == null || model.getError() != 0 || getAdapter() == null) {
                    failed(refresh);
                    return;
                }
                // Set only on success, so a failed load-more retries the same page.
                page = wanted;
                if (refresh) {
                    getAdapter().getData().clear();
                }
                if (model.getList() != null) {
                    getAdapter().getData().addAll(model.getList());
                }
                // The data list is edited directly, so the adapter has to be told to redraw.
                getAdapter().notifyDataSetChanged();
                // More pages remain while current_page is below total_page, e.g. 1 of 3.
                setHasMore(model.getCurrent_page() < model.getTotal_page());
                LessonCategoryFragment.this.success(refresh);
            }

            @Override
            public void fail(String message) {
                failed(refresh);
            }

            @Override
            public void check(String message) {
                failed(refresh);
            }
        });
    }
}
