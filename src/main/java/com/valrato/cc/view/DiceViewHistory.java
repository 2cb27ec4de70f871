/*
 * Shows three dice faces in an inflated layout, each a text view drawn with an asset font plus a
 * label view beside it. setDataUrl parses a string of three numbers joined by 'x' and stores the
 * two separator positions in shared fields. It then hands the string to styleLeft, styleCenter and
 * styleRight in that order, which set each glyph, its label text and its background colours.
 * startAnimstion(true, ...) starts a Handler loop that shows random faces every 50 ms. After 20
 * ticks the loop draws the string stored by setData and passes it to the listener; setDataUrl only
 * draws and never changes that stored string.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

public class DiceViewHistory extends LinearLayout {

    private TextView leftView;
    private TextView centerView;
    private TextView rightView;
    private TextView titleView;
    private TextView starView;
    private TextView zuoView;
    private TextView palaceView;

    /**
     * Index of the first 'x' in the string most recently passed to setDataUrl. styleLeft and
     * styleCenter read it, so it must be set before they run.
     */
    private int firstX;
    /**
     * Index of the second 'x', found by searching from firstX + 1; styleCenter and styleRight cut
     * their numbers around it.
     */
    private int secondX;
    /**
     * Only styleCenter writes this field; styleLeft declares a local variable of the same name, so
     * the left die never changes it.
     */
    private char currentLetter = 'A';

    private Typeface font;
    /**
     * Final result shown when the animation ends and passed to the listener. Only setData assigns
     * it; drawing random or explicit faces through setDataUrl leaves it as it was.
     */
    private String dataUrl;

    /**
     * Inflates nothing and loads no font, so every view field and font stay null; only the
     * attribute constructor prepares the view for the style methods.
     */
    public DiceViewHistory(Context context) {
        super(context);
    }

    /**
     * Ticks handled so far in the current animation run; reset to 0 when a run reaches 20.
     */
    private int tickCount = 0;

    /**
     * Stores the result without redrawing; the faces change only when setDataUrl runs, which the
     * animation end does with this value.
     */
    public void setData(String url) {
        dataUrl = url;

    }

    public String getDataUrl() {
        return dataUrl;
    }

    private OnAnimEndListener endListener;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the view, and messages run there one at a time.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 drives the animation; other codes are ignored.
            if (msg.what == 1) {
                tickCount++;
                LogUtil.d("dice", "count: " + tickCount);
                // On the 20th tick the run ends: 19 earlier ticks each posted the next one 50 ms
                // later, so a run lasts about 950 ms after the first tick.
                if (tickCount >= 20) {
                    if (endListener != null) {
                        // The listener receives dataUrl before the faces are redrawn with it.
                        endListener.onEndCallBack(dataUrl);
                    }
                    tickCount = 0;
                    String url = dataUrl;
                    // Replaces the last random faces with the stored result.
                    setDataUrl(url);
                    // Drops any message still queued, so a run that was started twice stops
                    // together instead of leaving a stray tick.
                    animHandler.removeCallbacksAndMessages(null);
                } else {
                    // Passing false draws a new random set without queuing another message; the
                    // next tick is queued on the following line.
                    startAnimstion(false, endListener);
                    animHandler.sendEmptyMessageDelayed(1, 50);
                }

            }
        }
    };


    /**
     * Loads the dice font from assets and picks the layout from the first DiceView attribute
     * before looking up the child views.
     */
    public DiceViewHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/xxastro6.ttf");
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DiceView);
        // Layout selector: 0 inflates dice_view_history, 1 inflates dice_view_ask; any other value
        // inflates nothing and every lookup below returns null.
        int type = ta.getInt(0, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == 0) {
            inflater.inflate(R.layout.dice_view_history, this);
        } else if (type == 1) {
            inflater.inflate(R.layout.dice_view_ask, this);
        }

        // These lookups run against whatever layout was just inflated, so both layouts must use
        // these ids for the style methods to find the views.
        leftView = (TextView) findViewById(R.id.dice_left);
        centerView = (TextView) findViewById(R.id.dice_center);
        rightView = (TextView) findViewById(R.id.dice_right);
        titleView = (TextView) findViewById(R.id.tv_dice_title);  // 上面对应的title
        starView = (TextView) findViewById(R.id.xing_xing);  // 星星
        zuoView = (TextView) findViewById(R.id.xing_zuo);  // 星座
        palaceView = (TextView) findViewById(R.id.gong_wei);  // 宫位
        // The TypedArray is only needed for the layout type, so it is recycled once the lookups
        // are done.
        ta.recycle();

    }

    /**
     * Draws the three dice from a string without storing it; dataUrl is untouched. Only
     * NumberFormatException is caught, so a part that is not a number stops the drawing at that
     * step and keeps the views already updated.
     */
    public void setDataUrl(String url) {
        try {
            // The title comes from DensityUtil and is set only if the layout has a title view.
            String datestr = DensityUtil.getDiceDataString(url);
            if (titleView != null)
                titleView.setText(datestr);

            // three numbers joined by 'x', optionally preceded by a ':' prefix
            firstX = url.indexOf("x");
            // For "3x5x7" firstX is 1 and secondX is 3, giving the parts "3", "5" and "7".
            secondX = url.indexOf("x", firstX + 1);
            // The order matters only in that each method reads the indexes set above; none depends
            // on another's output.
            styleLeft(url);
            styleCenter(url);
            styleRight(url);

        } catch (NumberFormatException e) {

        }
    }

    /**
     * Notified once per completed animation run with the stored result string.
     */
    public interface OnAnimEndListener {
        public void onEndCallBack(String data);
    }

    /**
     * With isStart true this queues the first tick and draws one random set at once; the handler
     * calls it with false for every later tick. The listener passed here replaces the stored one
     * on each call.
     */
    public void startAnimstion(boolean isStart, OnAnimEndListener listener) {
        if (isStart) {
            // Queued rather than handled inline, so when called on the handler's thread the
            // listener below is stored before the first tick reads it.
            animHandler.sendEmptyMessage(1);
        }


        // Math.random() * 100 lies in [0, 100), % 12 in [0, 12), and + 1 in [1, 13), so the cast
        // gives 1 to 12; for example 0.57 gives 57 % 12 = 9, then 10.
        int pos1 = (int) ((Math.random() * 100 % 12) + 1);
        int pos2 = (int) ((Math.random() * 100 % 12) + 1);
        int pos3 = (int) ((Math.random() * 100 % 12) + 1);

        // Built in the same "NxNxN" form that setDataUrl parses, with no ':' prefix.
        String newUrl = pos1 + "x" + pos2 + "x" + pos3;
        setDataUrl(newUrl);
        endListener = listener;
    }

    /**
     * 左边的骰子
     */
    private void styleLeft(String data) {
        // When the string has no ':', indexOf returns -1 and the start becomes 0; with a prefix
        // such as "p:3x5x7" the start is just after the colon, giving "3".
        String value = data.substring(data.indexOf(":") + 1, firstX);
        if (value != null) {
            // Maps 1 to 'a', 2 to 'b' and so on, so "3" gives 'c'.
            char currentLetter = (char) (Integer.parseInt(value) + 'a' - 1);
            // Values 11 and 12 would give 'k' and 'l'; they are drawn as 't' and 'u' instead, and
            // the colour branches below test those letters.
            if (currentLetter == 'k') {
                currentLetter = 't';
            } else if (currentLetter == 'l') {
                currentLetter = 'u';
            }
            leftView.setTypeface(font);
            leftView.setText("" + currentLetter);
            leftView.setTextColor(getResources().getColor(R.color.black));
            // The label uses the number itself, not the remapped letter, so 3 reads
            // planetNames[2].
            starView.setText(AstroUtil.planetNames[Integer.parseInt(data.substring(data.indexOf(":") + 1, firstX)) - 1]);

            // Each letter has its own pair of colours: text and a 1 dp stroke use the "1" colour,
            // the fill uses the "2" colour. The background must be a GradientDrawable or the cast
            // fails.
            if (currentLetter == 'a') {
                leftView.setTextColor(getResources().getColor(R.color.dice_a1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_a2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_a1));
            } else if (currentLetter == 'b') {
                leftView.setTextColor(getResources().getColor(R.color.dice_b1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_b2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_b1));
            } else if (currentLetter == 'c') {
                leftView.setTextColor(getResources().getColor(R.color.dice_c1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_c2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_c1));
            } else if (currentLetter == 'd') {
                leftView.setTextColor(getResources().getColor(R.color.dice_d1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_d2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_d1));
            } else if (currentLetter == 'e') {
                leftView.setTextColor(getResources().getColor(R.color.dice_e1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_e2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_e1));
            } else if (currentLetter == 'f') {
                leftView.setTextColor(getResources().getColor(R.color.dice_f1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_f2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_f1));
            } else if (currentLetter == 'g') {
                leftView.setTextColor(getResources().getColor(R.color.dice_g1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_g2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_g1));
            } else if (currentLetter == 'h') {
                leftView.setTextColor(getResources().getColor(R.color.dice_h1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_h2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_h1));
            } else if (currentLetter == 'i') {
                leftView.setTextColor(getResources().getColor(R.color.dice_i1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_i2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_i1));
            } else if (currentLetter == 'j') {
                leftView.setTextColor(getResources().getColor(R.color.dice_j1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_j2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_j1));

            } else if (currentLetter == 't') {
                leftView.setTextColor(getResources().getColor(R.color.dice_k1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_k2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_k1));

            } else if (currentLetter == 'u') {
                leftView.setTextColor(getResources().getColor(R.color.dice_l1));
                GradientDrawable gradientDrawable = (GradientDrawable) leftView.getBackground();
                gradientDrawable.setColor(getResources().getColor(R.color.dice_l2));
                gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_l1));

            }
        }
    }


    /**
     * 中间的骰子
     */
    private void styleCenter(String data) {
        // The middle number lies strictly between the two separators: "3x5x7" gives "5".
        String value = data.substring(firstX + 1, secondX);
        if (value != null) {
            // Upper-case mapping with no remapping: 5 gives 'E', 12 gives 'L'.
            currentLetter = (char) (Integer.parseInt(value) + 'A' - 1);
        }
        centerView.setTypeface(font);
        centerView.setText("" + currentLetter);
        // Label index is the number minus one, so 5 reads signNames[4].
        zuoView.setText(AstroUtil.signNames[Integer.parseInt(data.substring(firstX + 1, secondX)) - 1]);
        // Same colour scheme as the left die; a letter past 'L' matches no branch and keeps the
        // colours from the previous draw.
        if (currentLetter == 'A') {
            centerView.setTextColor(getResources().getColor(R.color.dice_A1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_A2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_A1));

        } else if (currentLetter == 'B') {
            centerView.setTextColor(getResources().getColor(R.color.dice_B1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_B2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_B1));
        } else if (currentLetter == 'C') {
            centerView.setTextColor(getResources().getColor(R.color.dice_C1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_C2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_C1));
        } else if (currentLetter == 'D') {
            centerView.setTextColor(getResources().getColor(R.color.dice_D1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_D2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_D1));
        } else if (currentLetter == 'E') {
            centerView.setTextColor(getResources().getColor(R.color.dice_E1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_E2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_E1));
        } else if (currentLetter == 'F') {
            centerView.setTextColor(getResources().getColor(R.color.dice_F1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_F2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_F1));
        } else if (currentLetter == 'G') {
            centerView.setTextColor(getResources().getColor(R.color.dice_G1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_G2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_G1));
        } else if (currentLetter == 'H') {
            centerView.setTextColor(getResources().getColor(R.color.dice_H1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_H2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_H1));
        } else if (currentLetter == 'I') {
            centerView.setTextColor(getResources().getColor(R.color.dice_I1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_I2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_I1));
        } else if (currentLetter == 'J') {
            centerView.setTextColor(getResources().getColor(R.color.dice_J1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_J2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_J1));
        } else if (currentLetter == 'K') {
            centerView.setTextColor(getResources().getColor(R.color.dice_K1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_K2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_K1));
        } else if (currentLetter == 'L') {
            centerView.setTextColor(getResources().getColor(R.color.dice_L1));
            GradientDrawable gradientDrawable = (GradientDrawable) centerView.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.dice_L2));
            gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.dice_L1));
        }
    }


    /**
     * 右边的骰子
     */
    private void styleRight(String data) {
        // Everything after the second 'x' is used as is, without parsing, so it cannot raise
        // NumberFormatException.
        String value = data.substring(secondX + 1);
        rightView.setTypeface(font);
        rightView.setText("" + value);
        // Label is the raw number with the 宫 suffix, for example "7宫".
        palaceView.setText(value + "宫");

        // Unlike the other two dice, the right die uses one fixed colour pair whatever its value.
        rightView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        GradientDrawable gradientDrawable = (GradientDrawable) rightView.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.blue2_new_cece));
        gradientDrawable.setStroke(DensityUtil.dip2px(getContext(), 1), getResources().getColor(R.color.blue1_new_cece));
    }

}
