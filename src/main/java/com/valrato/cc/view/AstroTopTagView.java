/*
 * A header bar of five tabs plus a share button. Tapping a tab passes its index (0–4) to the
 * registered TagClickListener and then highlights that tab. select keeps track of the current text
 * and icon pair, so that the previous highlight can be reset. setPosition highlights a tab from
 * code, and setTopFortuneTag turns the bar into a three-tab layout.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc5.R;

public class AstroTopTagView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout tagLayout1;
    private RelativeLayout tagLayout2;
    private RelativeLayout tagLayout3;
    private RelativeLayout tagLayout4;
    private RelativeLayout tagLayout5;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    private TextView tagText5;
    private ImageView tagIcon1;
    private ImageView tagIcon2;
    private ImageView tagIcon3;
    private ImageView tagIcon4;
    private ImageView tagIcon5;
    private LinearLayout shareButton;
    /**
     * While this is null, tab taps change nothing, not even the highlight.
     */
    private TagClickListener tagClickListener;
    /**
     * selectedText and selectedIcon hold the currently highlighted pair, so the next select call
     * knows what to un-highlight.
     */
    private TextView selectedText;
    private ImageView selectedIcon;

    public void setOnTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }


    public interface TagClickListener {
        void onTagClick(int position);
    }

    public AstroTopTagView(Context context) {
        super(context);
        initView(context);
    }


    public AstroTopTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AstroTopTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_header_tag, this);
        tagLayout1 = findViewById(R.id.rl_header_tag_1);
        tagLayout2 = findViewById(R.id.rl_header_tag_2);
        tagLayout3 = findViewById(R.id.rl_header_tag_3);
        tagLayout4 = findViewById(R.id.rl_header_tag_4);
        tagLayout5 = findViewById(R.id.rl_header_tag_5);
        tagText1 = findViewById(R.id.tv_header_tag_1);
        tagText2 = findViewById(R.id.tv_header_tag_2);
        tagText3 = findViewById(R.id.tv_header_tag_3);
        tagText4 = findViewById(R.id.tv_header_tag_4);
        tagText5 = findViewById(R.id.tv_header_tag_5);
        tagIcon1 = findViewById(R.id.iv_header_tag_1);
        tagIcon2 = findViewById(R.id.iv_header_tag_2);
        tagIcon3 = findViewById(R.id.iv_header_tag_3);
        tagIcon4 = findViewById(R.id.iv_header_tag_4);
        tagIcon5 = findViewById(R.id.iv_header_tag_5);
        shareButton = findViewById(R.id.iv_app_add);
        // The first tab is recorded as selected, but no colour is applied here, so the layout
        // decides how the first tab looks at the start.
        selectedText = tagText1;
        selectedIcon = tagIcon1;
        bindClickListeners();
    }

    private void bindClickListeners() {
        tagLayout1.setOnClickListener(this);
        tagLayout2.setOnClickListener(this);
        tagLayout3.setOnClickListener(this);
        tagLayout4.setOnClickListener(this);
        tagLayout5.setOnClickListener(this);
    }

    /**
     * The share button's listener is replaced outright; nothing from this class is added to it.
     */
    public void setShareClick(OnClickListener onShareClickListener) {
        shareButton.setOnClickListener(onShareClickListener);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Each tab reports its index to the listener before its highlight changes. A tap on any
        // other view falls through to default and does nothing.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_header_tag_1:
                if (null != tagClickListener) {
                    tagClickListener.onTagClick(0);
                    setPosition(0);
                }
                break;
            case R.id.rl_header_tag_2:
                if (null != tagClickListener) {
                    tagClickListener.onTagClick(1);
                    setPosition(1);
                }
                break;
            case R.id.rl_header_tag_3:
                if (null != tagClickListener) {
                    tagClickListener.onTagClick(2);
                    setPosition(2);
                }
                break;
            case R.id.rl_header_tag_4:
                if (null != tagClickListener) {
                    tagClickListener.onTagClick(3);
                    setPosition(3);
                }
                break;
            case R.id.rl_header_tag_5:
                if (null != tagClickListener) {
                    tagClickListener.onTagClick(4);
                    setPosition(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The previous pair is greyed and its icon hidden before the new pair is highlighted. If the
     * same tab is chosen again, the second step restores its highlight, so it stays selected.
     */
    private void select(TextView textView, ImageView iconView) {
        selectedText.setTextColor(getResources().getColor(R.color.cece_vip_text_8f8f8f));
        selectedIcon.setVisibility(GONE);
        textView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        iconView.setVisibility(VISIBLE);

        selectedText = textView;
        selectedIcon = iconView;
    }

    /**
     * Relabels the first three tabs, and hides tabs 4 and 5 with GONE so they take no space and
     * cannot be tapped.
     */
    public void setTopFortuneTag() {
        tagText1.setText("周运");
        tagText2.setText("月运");
        tagText3.setText("年运");
        tagLayout4.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tagLayout4, GONE);
        tagLayout5.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tagLayout5, GONE);
    }

    /**
     * An index outside 0–4 is ignored. Selecting a tab this way never calls the listener, so
     * onTagClick fires only for user taps.
     */
    public void setPosition(int position) {
        switch (position) {
            case 0:
                select(tagText1, tagIcon1);
                break;
            case 1:
                select(tagText2, tagIcon2);
                break;
            case 2:
                select(tagText3, tagIcon3);
                break;
            case 3:
                select(tagText4, tagIcon4);
                break;
            case 4:
                select(tagText5, tagIcon5);
                break;
            default:
                break;
        }
    }
}
