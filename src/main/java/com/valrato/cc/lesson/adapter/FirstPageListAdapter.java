/*
 * The bean's item type selects both a layout in onCreateDefViewHolder and a binder in convert, so
 * the two switches must stay in step. bindLesson is static and shared: rows on the home list,
 * cards inside the sideways list and rows inside an operations block all go through it, so each of
 * those layouts needs the same view ids. A type that neither switch knows gets the single-lesson
 * layout and is left unbound.
 */
package com.valrato.cc.lesson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.lesson.view.activity.KnowledgeClassRoomDetailActivity;
import com.valrato.cc.lesson.view.activity.LessonCategoryActivity;
import com.valrato.cc.model.lesson.FirstPageListBean;
import com.valrato.cc.model.lesson.LessonBean;
import com.valrato.cc.model.lesson.OperationsLessonBean;
import com.valrato.cc.model.lesson.SectionBean;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Rows of the lesson home page, one layout per FirstPageListBean type: a single lesson, the
 * sideways list of good lessons, an operations block, or a section title. A tap on a lesson opens
 * its classroom; a tap on a section's link opens that category.
 */
public class FirstPageListAdapter extends BaseQuickAdapter<FirstPageListBean, BaseViewHolder> {

    public FirstPageListAdapter(List<FirstPageListBean> data) {
        super(R.layout.item_lesson_single, data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The view type comes from the bean at this position in the adapter's data list.
        return data.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case FirstPageListBean.HORIZONTAL_LIST:
                layout = R.layout.item_lesson_good;
                break;
            case FirstPageListBean.CARD:
                layout = R.layout.item_lesson_operation;
                break;
            case FirstPageListBean.SECTION:
                layout = R.layout.item_lesson_section;
                break;
            // SINGLE_LESSON and any unknown type both land here.
            default:
                layout = R.layout.item_lesson_single;
                break;
        }
        // Inflated against the parent without attaching, because the RecyclerView adds the row
        // itself.
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    protected void convert(BaseViewHolder helper, FirstPageListBean item) {
        switch (item.getItemType()) {
            case FirstPageListBean.SINGLE_LESSON:
                bindLesson(helper.itemView, item.getLesson());
                break;
            case FirstPageListBean.HORIZONTAL_LIST:
                bindGood(helper, item.getGood());
                break;
            case FirstPageListBean.CARD:
                bindOperation(helper, item.getOperation());
                break;
            case FirstPageListBean.SECTION:
                bindSection(helper, item.getSectionBean());
                break;
            default:
                break;
        }
    }

    /** Fills a lesson row (item_lesson_single or item_lesson_card); a tap opens the classroom. */
    public static void bindLesson(View row, final LessonBean lesson) {
        // A null lesson changes nothing: the row keeps its earlier views and click listener.
        if (lesson == null) {
            return;
        }
        ImageLoader.showImage((ImageView) row.findViewById(R.id.iv_lesson_img), lesson.getList_img());
        ((TextView) row.findViewById(R.id.tv_lesson_title)).setText(lesson.getTitle());
        // Only the summary may be missing from a layout. The image, title and price views are used
        // without a null check.
        View summary = row.findViewById(R.id.tv_lesson_summary);
        if (summary != null) {
            ((TextView) summary).setText(lesson.getLittle_summary());
        }
        ((TextView) row.findViewById(R.id.tv_lesson_price)).setText(priceText(lesson));
        // The listener is replaced on every bind, so a reused row opens the lesson it shows now.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassRoom(v.getContext(), lesson);
            }
        });
    }

    /** "免费" for a free lesson, else the price (the discounted one when there is one). */
    private static String priceText(LessonBean lesson) {
        // Example: disprice "" with price "29.9" gives "¥29.9"; disprice "19.9" gives "¥19.9";
        // price "0.00" gives "免费". Only "0" and "0.00" count as zero, so "0.0" gives "¥0.0".
        String price = TextUtils.isEmpty(lesson.getDisprice()) ? lesson.getPrice() : lesson.getDisprice();
        if (TextUtils.isEmpty(price) || "0".equals(price) || "0.00".equals(price)) {
            return "免费";
        }
        return "¥" + price;
    }

    private static void openClassRoom(Context context, LessonBean lesson) {
        Intent intent = new Intent(context, KnowledgeClassRoomDetailActivity.class);
        intent.putExtra("course_id", lesson.getId());
        context.startActivity(intent);
    }

    private void bindGood(BaseViewHolder helper, List<LessonBean> good) {
        RecyclerView list = helper.getView(R.id.rv_lesson_good);
        // The horizontal manager is set once and stays on the view when the outer row is bound
        // again.
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        // A new inner adapter over the good lessons is made on every bind; each card is filled
        // through bindLesson.
        list.setAdapter(new BaseQuickAdapter<LessonBean, BaseViewHolder>(R.layout.item_lesson_card, good) {
            @Override
            protected void convert(BaseViewHolder holder, LessonBean lesson) {
                bindLesson(holder.itemView, lesson);
            }
        });
    }

    private void bindOperation(BaseViewHolder helper, OperationsLessonBean operation) {
        if (operation == null) {
            return;
        }
        helper.setText(R.id.tv_operation_tips, operation.getTips());
        // Color.parseColor throws on a malformed string and on null, and both are
        // RuntimeExceptions.
        try {
            ((TextView) helper.getView(R.id.tv_operation_tips)).setTextColor(Color.parseColor(operation.getTips_color()));
        } catch (RuntimeException ignored) {
            // no or a bad colour: the layout's colour stays
        }
        ImageView image = helper.getView(R.id.iv_operation_img);
        // The image view is hidden when there is no picture, but showImage is still called with
        // the empty value.
        image.setVisibility(TextUtils.isEmpty(operation.getImg()) ? View.GONE : View.VISIBLE);
        ImageLoader.showImage(image, operation.getImg());
        LinearLayout lessons = helper.getView(R.id.ll_operation_lessons);
        // The block's view is reused between binds, so old lesson rows are removed first;
        // otherwise rows would pile up.
        lessons.removeAllViews();
        if (operation.getList() != null) {
            for (LessonBean lesson : operation.getList()) {
                // Each row is inflated against the block without attaching, then added explicitly,
                // so the block's layout params apply.
                View row = LayoutInflater.from(lessons.getContext()).inflate(R.layout.item_lesson_single, lessons, false);
                bindLesson(row, lesson);
                lessons.addView(row);
            }
        }
    }

    private void bindSection(BaseViewHolder helper, final SectionBean section) {
        if (section == null) {
            return;
        }
        ImageView icon = helper.getView(R.id.iv_section_icon);
        // getImg is a drawable resource id, with 0 meaning no icon; the hidden icon keeps whatever
        // drawable it had.
        icon.setVisibility(section.getImg() == 0 ? View.GONE : View.VISIBLE);
        if (section.getImg() != 0) {
            icon.setImageResource(section.getImg());
        }
        helper.setText(R.id.tv_section_title, section.getTitletext());
        // A null link text is shown as empty.
        helper.setText(R.id.tv_section_go, section.getGoText() == null ? "" : section.getGoText());
        // With no router, the link's listener is cleared, so a reused row does not open an earlier
        // section's category.
        helper.getView(R.id.tv_section_go).setOnClickListener(section.getRouter() == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonCategoryActivity.open(v.getContext(), section.getRouter());
            }
        });
    }
}
