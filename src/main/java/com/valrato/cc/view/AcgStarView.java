/*
 * A compound view that shows a title next to a row of five star icons. setStarNumbers turns a
 * whole-number score into full, half and grey stars. setTitleVisiable shows or hides the title.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc5.R;

public class AcgStarView extends ConstraintLayout {

    private TextView starName;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public AcgStarView(Context context) {
        super(context);
        initView(context);
    }

    public AcgStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AcgStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.acg_star_view, this, true);
        starName = findViewById(R.id.tv_star_name);
        star1 = findViewById(R.id.iv_star1);
        star2 = findViewById(R.id.iv_star2);
        star3 = findViewById(R.id.iv_star3);
        star4 = findViewById(R.id.iv_star4);
        star5 = findViewById(R.id.iv_star5);

    }


    /**
     * Each visibility change is also reported to the VdsAgent analytics hook, which keeps that
     * tracking in step with what is on screen.
     */
    public void setTitleVisiable(boolean isVisiable) {
        if (isVisiable) {
            starName.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(starName, VISIBLE);
        } else {
            starName.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(starName, GONE);
        }
    }


    /**
     * Each star after the first covers two points of the score. Star k (k from 2 to 5) is grey
     * below 2k-1, half at 2k-1, and full above that. The first star is always full. For example, 7
     * gives stars 1–3 full, star 4 half and star 5 grey, and 10 or more fills all five.
     */
    public void setStarNumbers(String name, int number) {
        com.socks.library.KLog.d(number);
        starName.setText(name);
        star1.setImageResource(R.drawable.acg_icon_star_yellow);
        star2.setImageResource(number < 3 ? R.drawable.acg_icon_star_grey : number == 3 ? R.drawable.acg_icon_star_half_yellow : R.drawable.acg_icon_star_yellow);
        star3.setImageResource(number < 5 ? R.drawable.acg_icon_star_grey : number == 5 ? R.drawable.acg_icon_star_half_yellow : R.drawable.acg_icon_star_yellow);
        star4.setImageResource(number < 7 ? R.drawable.acg_icon_star_grey : number == 7 ? R.drawable.acg_icon_star_half_yellow : R.drawable.acg_icon_star_yellow);
        star5.setImageResource(number < 9 ? R.drawable.acg_icon_star_grey : number == 9 ? R.drawable.acg_icon_star_half_yellow : R.drawable.acg_icon_star_yellow);
    }


}
