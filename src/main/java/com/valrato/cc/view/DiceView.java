/*
 * Inflates a three-dice panel with a chart view and fills it from a string of the form planet x
 * sign x house, which may carry a "dice:" prefix. setDataUrl finds the two 'x' separators and
 * stores their positions in fields that bindLeftDice, bindCenterDice and bindRightDice then read,
 * so those positions must be set before any bind runs. Each bind sets one die's glyph, colours and
 * caption. The same three numbers, each reduced by one, go to ChartEngine, and the result is shown
 * in the AstroView. showControl and the toggle button decide whether the toggle and the chart are
 * visible.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc5.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骰子视图控件
 */
public class DiceView extends LinearLayout {

    // 显示模式
    public static final int CONTROL_ALL = 0;// 显示控制按钮及星盘图
    /**
     * These modes are read by showControl; any other value leaves both views as they are.
     */
    public static final int CONTROL_TEXT_ONLY = 1;// 显示控制按钮,不显示星盘图
    public static final int CONTROL_ASTRO_ONLY = 2;// 不显示控制按钮,显示星盘图
    public static final int CONTROL_NONE = 3;// 不显示控制按钮及星盘图

    private TextView leftDice;
    private TextView centerDice;
    private TextView rightDice;
    private TextView titleText;

    private ConstraintLayout diceContainer;
    private TextView toggleModeText;// 切换星盘视图模式
    private AstroView astroView;

    /**
     * Caption views for the planet, sign and house names. setDataUrl fills their text, and
     * setDiceBg sets their colour.
     */
    private TextView xingXing;// 左侧行星
    private TextView xingZuo;// 星座
    private TextView gongWei;// 宫位

    /**
     * Records only what the toggle button last did. showControl changes visibility without
     * updating it, so after showControl(CONTROL_ALL) the first tap still takes the false branch
     * and keeps the chart visible.
     */
    private boolean normalMode = false;// 为true时显示星盘


    /**
     * Keeps the last centre letter between calls and starts at 'A'. bindCenterDice overwrites it
     * before reading it.
     */
    private char centerChar = 'A';
    private Typeface diceTypeface;
    /**
     * Positions of the first and second 'x' in the last string passed to setDataUrl. All three
     * bind methods read them.
     */
    private int firstSeparatorIndex;
    private int secondSeparatorIndex;

    public DiceView(Context context) {
        super(context);
        initView(context);
    }

    public DiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dice_view, this, true);
        // The dice glyphs are drawn with this font from assets. createFromAsset throws if the
        // asset is missing, which makes construction fail.
        diceTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/xxastro6.ttf");
        // dice左侧
        leftDice = (TextView) findViewById(R.id.dice_left);
        // dice中间
        centerDice = (TextView) findViewById(R.id.dice_center);

        // dice右侧
        rightDice = (TextView) findViewById(R.id.dice_right);
        // 头部标题
        titleText = (TextView) findViewById(R.id.tv_dice_title);

        xingXing = (TextView) findViewById(R.id.xing_xing);
        xingZuo = (TextView) findViewById(R.id.xing_zuo);
        gongWei = (TextView) findViewById(R.id.gong_wei);

        // dice容器
        diceContainer = (ConstraintLayout) findViewById(R.id.csl_dice);
        // 切换模式
        toggleModeText = (TextView) findViewById(R.id.tv_dice_show_astro);
        // 星盘View
        astroView = (AstroView) findViewById(R.id.dice_astro);
        // The chart is for display only here, so it does not react to clicks.
        astroView.setClickable(false);// 不可点击

        // Each tap flips normalMode and shows or hides the chart. The label then names the mode
        // the next tap switches to. Every click and visibility change is also reported to
        // VdsAgent.
        toggleModeText.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (normalMode) {
                    toggleModeText.setText("星盘模式");
                    astroView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(astroView, GONE);
                    normalMode = false;
                } else {
                    toggleModeText.setText("普通模式");
                    astroView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(astroView, VISIBLE);
                    normalMode = true;
                }
            }
        });
    }

    /**
     * 设置切换按钮及星盘的显示状态
     *
     * @param mode 显示模式
     */
    public void showControl(int mode) {
        // Each case sets the toggle and the chart separately and reports each change to VdsAgent.
        // normalMode and the toggle label stay as they were.
        switch (mode) {
            case CONTROL_ALL:
                toggleModeText.setVisibility(VISIBLE);//显示控制切换
                VdsAgent.onSetViewVisibility(toggleModeText, VISIBLE);
                astroView.setVisibility(VISIBLE);//显示_星盘
                VdsAgent.onSetViewVisibility(astroView, VISIBLE);
                break;
            case CONTROL_TEXT_ONLY:
                toggleModeText.setVisibility(VISIBLE);//显示控制切换
                VdsAgent.onSetViewVisibility(toggleModeText, VISIBLE);
                astroView.setVisibility(GONE);//不显示_星盘
                VdsAgent.onSetViewVisibility(astroView, GONE);
                break;
            case CONTROL_ASTRO_ONLY:
                toggleModeText.setVisibility(GONE);//不显示控制切换
                VdsAgent.onSetViewVisibility(toggleModeText, GONE);
                astroView.setVisibility(VISIBLE);//显示_星盘
                VdsAgent.onSetViewVisibility(astroView, VISIBLE);
                break;
            case CONTROL_NONE:
                toggleModeText.setVisibility(GONE);//不显示控制切换
                VdsAgent.onSetViewVisibility(toggleModeText, GONE);
                astroView.setVisibility(GONE);//不显示_星盘
                VdsAgent.onSetViewVisibility(astroView, GONE);
                break;
            default:
                break;
        }

    }
    public void setDiceBg (){
        // Alternative styling: a fixed container background with white caption and title text. The
        // dice colours are not touched, and a later setDataUrl does not undo this styling, because
        // it only sets caption text.
        diceContainer.setBackgroundResource(R.drawable.lesson_dice_tarot_bg);
        xingXing.setTextColor(getResources().getColor(R.color.white));
        xingZuo.setTextColor(getResources().getColor(R.color.white));
        gongWei.setTextColor(getResources().getColor(R.color.white));
        titleText.setTextColor(getResources().getColor(R.color.white));
    }

    // 数据格式: 行星x星座x宫位, 可带 "dice:" 前缀
    public void setDataUrl(String dataUrl) {
        try {

            KLog.d("setDataUrl", "dataUrl ----- " + dataUrl);
            // Example "dice:3x5x10": the first 'x' is at index 6 and the second at index 8. If
            // there is no second 'x', secondSeparatorIndex is -1 and the substring in
            // bindCenterDice throws.
            firstSeparatorIndex = dataUrl.indexOf("x");// 第一次分割骰子
            secondSeparatorIndex = dataUrl.indexOf("x", firstSeparatorIndex + 1);// 第二次分割骰子

            // 第一个骰子
            bindLeftDice(dataUrl);
            // 第二个骰子
            bindCenterDice(dataUrl);
            // 第三个骰子
            bindRightDice(dataUrl);
            // Splits the text after the prefix again: "3x5x10" gives 3, 5 and 10, which are passed
            // to the chart as zero-based 2, 4 and 9.
            String diceString = dataUrl.contains("dice:") ? dataUrl.split(":")[1] : dataUrl;
            String[] ary = diceString.split("x");

            int diceLeft = Integer.valueOf(ary[0]) - 1;
            int diceCenter = Integer.valueOf(ary[1]) - 1;
            int diceRight = Integer.valueOf(ary[2]) - 1;
            KLog.d("setDataUrl", diceLeft, diceCenter, diceRight);

            // If the chart result cannot be parsed as JSON, the stack trace is printed and the
            // chart keeps its old data. The dice stay updated.
            try {
                Object json = ChartEngine.getDiceChart(diceLeft, diceCenter, diceRight);
                astroView.setAstroData(new JSONObject(json.toString()), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception exception) {
            KLog.d("setDataUrl", exception.toString());
        }

    }

    // 第一个骰子
    private void bindLeftDice(String dataUrl) {
        // Takes the text between the prefix colon and the first 'x'. Without a colon, indexOf
        // gives -1, so the text starts at 0. In the example this is "3".
        String str = dataUrl.substring(dataUrl.indexOf(":") + 1, firstSeparatorIndex);
        if (null != str) {
            // Adding 97, the code for 'a', maps 1 to 'a', 2 to 'b' and so on, so 3 gives 'c'.
            // Values 11 and 12 would give 'k' and 'l'; those are replaced by 't' and 'u', which
            // the code then shows and colours instead.
            char word = (char) (Integer.parseInt(str) + 97 - 1);
            if (word == 'k') {
                word = 't';
            } else if (word == 'l') {
                word = 'u';
            }
            leftDice.setTypeface(diceTypeface);
            leftDice.setText(word + "");
            leftDice.setTextColor(getResources().getColor(R.color.black));

            // The caption is taken from AstroUtil.planetNames at the value minus one. A value of
            // 0, or one past the array's end, throws here after the die has already been drawn.
            xingXing.setText(AstroUtil.planetNames[Integer.parseInt(dataUrl.substring(dataUrl.indexOf(":") + 1, firstSeparatorIndex)) - 1]);

            // Each letter has its own text colour, fill and 1dp border colour. The background is
            // changed in place, so the layout must give this die a GradientDrawable background, or
            // the cast throws. A letter outside these twelve keeps the black text set above and
            // the previous background colours.
            if (word == 'a') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_a1));//.dice_a1 字体颜色
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();//渐变
                myGrad.setColor(getResources().getColor(R.color.dice_a2));//背景颜色
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_a1));//边框线
            } else if (word == 'b') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_b1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_b2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_b1));
            } else if (word == 'c') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_c1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_c2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_c1));
            } else if (word == 'd') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_d1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_d2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_d1));
            } else if (word == 'e') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_e1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_e2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_e1));
            } else if (word == 'f') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_f1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_f2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_f1));
            } else if (word == 'g') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_g1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_g2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_g1));
            } else if (word == 'h') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_h1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_h2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_h1));
            } else if (word == 'i') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_i1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_i2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_i1));
            } else if (word == 'j') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_j1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_j2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_j1));
            } else if (word == 't') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_t1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_t2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_t1));
            } else if (word == 'u') {
                leftDice.setTextColor(getResources().getColor(R.color.dice_u1));
                GradientDrawable myGrad = (GradientDrawable) leftDice.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_u2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_u1));
            }

        }

    }


    // 第二个骰子
    private void bindCenterDice(String dataUrl) {
        // A-L
        String centerDiceString = dataUrl.substring(firstSeparatorIndex + 1, secondSeparatorIndex);

        if (null != centerDiceString) {
            // Adding 65, the code for 'A', maps 1 through 12 to 'A' through 'L', so 5 gives 'E'.
            centerChar = (char) (Integer.parseInt(centerDiceString) + 65 - 1);
        }
        centerDice.setTypeface(diceTypeface);
        centerDice.setText(String.valueOf(centerChar));
        // Parses the same substring again and indexes AstroUtil.signNames at the value minus one.
        // A value below 1 or past the array's end throws here.
        xingZuo.setText(AstroUtil.signNames[Integer.parseInt(dataUrl.substring(firstSeparatorIndex + 1, secondSeparatorIndex)) - 1]);

        // Same colour scheme as the left die. Letters beyond 'L' keep this die's previous text
        // colour and background, because no colour is set before these branches.
        if (centerChar == 'A') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_A1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();//渐变
            myGrad.setColor(getResources().getColor(R.color.dice_A2));//背景颜色
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_A1));  //边框线
        } else if (centerChar == 'B') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_B1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_B2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_B1));
        } else if (centerChar == 'C') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_C1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_C2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_C1));
        } else if (centerChar == 'D') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_D1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_D2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_D1));
        } else if (centerChar == 'E') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_E1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_E2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_E1));
        } else if (centerChar == 'F') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_F1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_F2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_F1));
        } else if (centerChar == 'G') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_G1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_G2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_G1));
        } else if (centerChar == 'H') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_H1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_H2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_H1));
        } else if (centerChar == 'I') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_I1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_I2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_I1));
        } else if (centerChar == 'J') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_J1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_J2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_J1));
        } else if (centerChar == 'K') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_K1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_K2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_K1));
        } else if (centerChar == 'L') {
            centerDice.setTextColor(getResources().getColor(R.color.dice_L1));
            GradientDrawable myGrad = (GradientDrawable) centerDice.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_L2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.dice_L1));
        }

    }

    // 第三个骰子
    private void bindRightDice(String dataUrl) {
        // Everything after the second 'x' is used as-is, without parsing, so "10" shows as the
        // text "10" and the caption "10宫".
        String gongWeiString = dataUrl.substring(secondSeparatorIndex + 1);
        rightDice.setTypeface(diceTypeface);
        rightDice.setText("" + gongWeiString);
        gongWei.setText(gongWeiString + "宫");

        // The right die always uses the same blue text, fill and border, whatever the house
        // number.
        rightDice.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        GradientDrawable myGrad = (GradientDrawable) rightDice.getBackground();
        myGrad.setColor(getResources().getColor(R.color.blue2_new_cece));
        myGrad.setStroke(DensityUtil.dip2px(getContext(), 1f), getResources().getColor(R.color.blue1_new_cece));
        // The title parses the planet and sign numbers from dataUrl again and joins the two names
        // and the house into one line. Example: 3 and 5 give the third planet name, the fifth sign
        // name and "10宫".
        titleText.setText("投出了「" + AstroUtil.planetNames[Integer.parseInt(dataUrl.substring(dataUrl.indexOf(":") + 1, firstSeparatorIndex)) - 1]
                + " " + AstroUtil.signNames[Integer.parseInt(dataUrl.substring(firstSeparatorIndex + 1, secondSeparatorIndex)) - 1]
                + " " + gongWeiString + "宫」");

    }


}
