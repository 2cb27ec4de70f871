/*
 * Provides a 40 dp bar showing the current record's name with update, switch and add buttons.
 * ButterKnife binds the buttons and routes their taps to onViewClicked. Each button calls its
 * listener when one is set, and otherwise opens an activity for a result with one of the three
 * request codes, which the host Activity receives. setItem and setSwitchParams supply the data
 * those default actions put into the intent extras.
 */
package com.valrato.cc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.CommonUtils;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc5.R;

public class DocUtilBar extends RelativeLayout {
    @BindView(R.id.tv_doc_name)
    TextView tvDocName;
    @BindView(R.id.iv_doc_update)
    ImageView ivDocUpdate;
    @BindView(R.id.iv_doc_change)
    ImageView ivDocChange;
    @BindView(R.id.iv_doc_add)
    ImageView ivDocAdd;

    /**
     * Request codes the host Activity sees for the add, switch and update screens opened by the
     * default actions.
     */
    public static final int REQUEST_ADD = 1001;
    public static final int REQUEST_SWITCH = 2001;
    public static final int REQUEST_UPDATE = 3001;

    private Item3 item;                // 当前doc
    /**
     * Passed as the "nowJump" extra when the switch list opens; set only through setSwitchParams.
     */
    private boolean nowJump;
    /**
     * Passed as the "from" extra to the switch list; null until setSwitchParams is called.
     */
    private String fromTag;

    private Activity activity;

    public DocUtilBar(Context context) {
        super(context);
        init(context);
    }

    public DocUtilBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DocUtilBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The context is cast to Activity because the default actions start activities for a
        // result from it, so the bar must be created with an Activity context.
        activity = (Activity) context;
        // The inflated bar is given full width and a fixed height of 40 dp converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dp2px(context,40));
        // Inflated with no parent, so ButterKnife binds against this child view and the view is
        // added below with explicit layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.doc_util_bar_view, null);
        ButterKnife.bind(this, v);
        v.setLayoutParams(params);
        this.addView(v);

    }

    public void setItem(Item3 item) {
        this.item = item;
        if (this.item != null) {
            // Shows "自己" when the record belongs to the current user, otherwise the record's name;
            // a null item leaves the old text in place.
            tvDocName.setText(UserUtils.isSelf(activity, this.item.itemId) ? "自己" : this.item.name);
        }
    }

    public Item3 getItem() {
        return item;
    }

    public void setSwitchParams(String fromTag, boolean nowJump) {
        this.fromTag = fromTag;
        this.nowJump = nowJump;
    }

    @OnClick({R.id.tv_doc_name, R.id.iv_doc_update, R.id.iv_doc_change, R.id.iv_doc_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_doc_update:
                if (updateListener != null) {
                    updateListener.onUpdataClick();
                } else {
                    openUpdateDoc();
                }
                break;
            case R.id.iv_doc_change:
                if (switchListener != null) {
                    switchListener.onSwitchClick();
                } else {
                    openSwitchList();
                }
                break;
            case R.id.iv_doc_add:
                if (addListener != null) {
                    addListener.onAddClick();
                } else {
                    openAddDoc();
                }
                break;
        }
    }


    private OnUpdateClickListener updateListener;

    private OnAddClickListener addListener;

    private OnSwitchClickListener switchListener;

    public void setOnDocUpdateListener(OnUpdateClickListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setOnDocAddListener(OnAddClickListener addListener) {
        this.addListener = addListener;
    }

    public void setOnDocSwitchListener(OnSwitchClickListener switchListener) {
        this.switchListener = switchListener;
    }

    public interface OnUpdateClickListener {
        void onUpdataClick();
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnSwitchClickListener {
        void onSwitchClick();
    }

    /**
     * Opens the add screen with selfMode false and no item, so it starts a new record.
     */
    private void openAddDoc() {
        Intent intent = new Intent(activity, AddDocActivity.class);
        intent.putExtra("selfMode", false);
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, REQUEST_ADD);
    }

    /**
     * The switch list gets whatever fromTag and nowJump were last set; both keep their defaults if
     * setSwitchParams was never called.
     */
    private void openSwitchList() {
        Intent intent = new Intent(activity, DocSwiftListActivity.class);
        intent.putExtra("from", fromTag);
        intent.putExtra("nowJump", nowJump);
        ActivityUtil.startActivityForResultSlideInRight(activity, intent, REQUEST_SWITCH);
    }

    /**
     * Does nothing until setItem has supplied a record; otherwise opens the same add screen in
     * edit mode with the record and whether it is the user's own.
     */
    private void openUpdateDoc() {
        if (item != null) {
            Intent intent = new Intent(activity, AddDocActivity.class);
            intent.putExtra("selfMode", UserUtils.isSelf(activity, item.itemId));
            intent.putExtra("item", item);
            ActivityUtil.startActivityForResultSlideInRight(activity, intent, REQUEST_UPDATE);
        }
    }

}
