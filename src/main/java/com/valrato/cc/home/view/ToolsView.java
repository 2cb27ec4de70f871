/*
 * Shows three home tool entries plus a "more" entry and reports taps to one registered listener.
 * Each tap writes a fixed type code into a single shared ToolsBean and passes that same instance
 * to the listener, so any reference the listener keeps changes on the next tap.
 */
package com.valrato.cc.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrato.cc.model.home.ToolsBean;
import com.valrato.cc5.R;

public class ToolsView extends LinearLayout implements View.OnClickListener {
    private View moreView;
    private ToolsClickListener itemClickListener; //点击的回调
    /**
     * One instance is reused for every tap rather than created per click.
     */
    private ToolsBean clickedItem = new ToolsBean();

    public ToolsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_home_tools, this, false);
        addView(view);
        // Lookups go through the inflated child, which is already attached by addView.
        moreView = view.findViewById(R.id.more);
        moreView.setOnClickListener(this);
        view.findViewById(R.id.toolsXingZuo).setOnClickListener(this);
        view.findViewById(R.id.toolsHePan).setOnClickListener(this);
        view.findViewById(R.id.toolsXingPan).setOnClickListener(this);
    }

    /**
     * 用于控制更多按钮是否显示
     */
    public void setIsMoreViewVisible(boolean visible) {
        if (moreView != null) {
            moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setItemClick(ToolsClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // "more" and any unknown id map to 6, and the three tools map to 1, 4 and 3; only the type
        // field is written.
        switch (v.getId()) {
            case R.id.more:
                clickedItem.setType(6);
                break;
            case R.id.toolsXingZuo:
                clickedItem.setType(1);
                break;
            case R.id.toolsHePan:
                clickedItem.setType(4);
                break;
            case R.id.toolsXingPan:
                clickedItem.setType(3);
                break;
            default:
                clickedItem.setType(6);
                break;
        }
        // With no listener registered, the type is still updated but the tap goes nowhere.
        if (itemClickListener != null) {
            itemClickListener.toolsClick(clickedItem);
        }
    }

    public interface ToolsClickListener {
        void toolsClick(ToolsBean data);
    }
}
