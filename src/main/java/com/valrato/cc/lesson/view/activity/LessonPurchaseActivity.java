/*
 * Fills the base class's list with pages of bought courses, keeping in page the last page that
 * loaded and asking for the next one on load more. Each response decides whether the link to the
 * old lesson module and the empty hint are shown, and whether more pages remain. A check answer
 * from the server ends the load and sends the user to login or phone binding with its message.
 */
package com.valrato.cc.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseRecycleListActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.lesson.adapter.FirstPageListAdapter;
import com.valrato.cc.model.lesson.LessonBean;
import com.valrato.cc.model.lesson.LessonPurchaseModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.JsonUtils;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * The courses the user bought, paged from 1 (getLessonPurchaseList); a tap opens the classroom.
 * When the user also bought lessons of the old lesson module, a link leads to those.
 */
public class LessonPurchaseActivity extends BaseRecycleListActivity<LessonBean> {

    /** The old lesson module's bought lessons (named, not linked, as PageRouter does). */
    private static final String OLD_BOUGHT = "com.valrato.cc.mvp.lesson.LessonBoughtActivity";

    /**
     * The last page that loaded successfully; 0 before the first load.
     */
    private int page;

    public static void open(Context context) {
        context.startActivity(new Intent(context, LessonPurchaseActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_purchase_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_purchase_old).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is named by a class string, so it is opened through setClassName
                // rather than a class reference.
                ActivityUtil.startActivitySlideInRight(LessonPurchaseActivity.this,
                        new Intent().setClassName(LessonPurchaseActivity.this, OLD_BOUGHT));
            }
        });
        startRefresh();
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_lesson_purchase;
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
        // 1 on refresh, otherwise one past the last success, e.g. 2 after page 1.
        final int wanted = refresh ? 1 : page + 1;
        ApiClient.getInstance().getLessonPurchaseList(wanted, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LessonPurchaseModel model = JsonUtils.fromJson(response.toString(), LessonPurchaseModel.class);
                if (model == null || model.getError() != 0) {
                    failed(refresh);
                    return;
                }
                // Set only on success, so after a failure load-more asks for the same page again.
                page = wanted;
                if (refresh) {
                    // A refresh replaces the list instead of appending to it.
                    getAdapter().getData().clear();
                }
                if (model.getList() != null) {
                    getAdapter().getData().addAll(model.getList());
                }
                // Shown only when has_old_course is 1; any other value hides the link.
                findViewById(R.id.tv_purchase_old).setVisibility(model.getHas_old_course() == 1 ? View.VISIBLE : View.GONE);
                // Checked after the merge, so it reflects every row loaded so far, not just this
                // page.
                findViewById(R.id.tv_purchase_empty).setVisibility(getAdapter().getData().isEmpty() ? View.VISIBLE : View.GONE);
                // E.g. current_page 2 of total_page 2 gives false, so no further page is asked
                // for.
                setHasMore(model.getCurrent_page() < model.getTotal_page());
                LessonPurchaseActivity.this.success(refresh);
            }

            @Override
            public void fail(String message) {
                failed(refresh);
            }

            @Override
            public void check(String message) {
                failed(refresh);
                // The failure is reported first, then the login or bind-phone screen opens with
                // the server's message.
                PageRouter.startActivityToLoginOrBindPhone(LessonPurchaseActivity.this, message);
            }
        });
    }
}
