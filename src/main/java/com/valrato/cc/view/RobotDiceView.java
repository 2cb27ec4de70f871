/*
 * Renders a three-part dice result into a set of text views and can play a short random roll
 * before settling on a result. setDataUrl is the one entry point that parses a string: it records
 * the two 'x' positions in fields, then passes the same string to the left, centre and right
 * updaters, which rely on those fields being current. startAnimstion(true, cb) queues the first
 * tick on animHandler, and each tick shows a fresh random roll through setDataUrl until the
 * twentieth, which reports diceData to the stored callback and redraws it. diceData is shared by
 * all of these paths, so calling setData during a roll changes the value the roll ends on.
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

/**
 * Shows three dice parsed from a string of the form "NxNxN", optionally prefixed with a "dice:"
 * part: a left die drawn from a letter, a centre die drawn from a capital letter, and a right die
 * shown as its raw number. Two layouts are chosen by the styleable attribute; a view made in
 * code with the one-argument constructor gets the history layout.
 */
public class RobotDiceView extends LinearLayout {
    /**
     * The three die faces; each gets diceFont and its own text and background colours on every
     * setDataUrl call.
     */
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private TextView titleText;
    /**
     * Label views filled alongside the dice: starText from the left value, constellationText from
     * the centre value and positionText from the right value.
     */
    private TextView starText;
    private TextView constellationText;
    private TextView positionText;
    /**
     * Holds the last centre letter drawn; it starts at 'A' and is overwritten on each
     * updateCenterDice call.
     */
    private char currentLetter = 'A';
    /**
     * The value shared by setData, setDataUrl, getDataUrl and the handler. It is what the roll
     * reports and redraws on its final tick.
     */
    private String diceData;
    private int firstSeparator, secondSeparator; // positions of the 'x' separators
    /**
     * Ticks handled in the current roll; it returns to 0 when the twentieth tick ends the roll.
     */
    private int tickCount = 0;
    /**
     * Set only by startAnimstion with move true, and read when the roll ends.
     */
    private EndCallBack endCallBack;
    /**
     * Loaded once in the constructor and applied to all three dice on each update.
     */
    private Typeface diceFont;

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * creates the view. Messages with what 1 drive the roll; any other what is ignored.
     */
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace of one roll: the starting call shows one roll, ticks 1 to 19 each show
                    // another 50 ms apart, and tick 20 ends it. That gives 20 rolls in about 950
                    // ms.
                    tickCount++;
                    LogUtil.d("dice", "count: " + tickCount);
                    if (tickCount >= 20) {
                        if (endCallBack != null)
                            endCallBack.onEndCallBack(diceData);
                        tickCount = 0;
                        // Redraws the stored value. Without a setData call this is simply the last
                        // random roll again.
                        setDataUrl(diceData);
                        // Drops any message still queued for this handler, so no further tick runs
                        // after the roll ends.
                        animHandler.removeCallbacksAndMessages(null);
                    } else {
                        // Passing false shows a new roll without requeueing a tick or replacing
                        // the callback. The delayed send on the next line is what keeps the loop
                        // going.
                        startAnimstion(false, null);
                        animHandler.sendEmptyMessageDelayed(1, 50);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes null attributes, so the styled attribute read in the next constructor falls back to
     * its default of 0.
     */
    public RobotDiceView(Context context) {
        this(context, null);
    }


    /**
     * Inflates the chosen layout into this LinearLayout and looks up its child views. The updaters
     * dereference every view except the title without a null check, so the inflated layout must
     * contain them.
     */
    public RobotDiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing font asset makes Typeface.createFromAsset throw here, during construction.
        diceFont = Typeface.createFromAsset(context.getAssets(), "fonts/xxastro6.ttf");
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DiceView);
        // Reads the first attribute of the DiceView styleable, defaulting to 0.
        int style_type = ta.getInt(0, 0);
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A value of 0 picks the history layout and 1 the robot layout. Any other value inflates
        // nothing, and every lookup below then returns null.
        if (style_type == 0) {
            mLayoutInflater.inflate(R.layout.dice_view_history, this);
        } else if (style_type == 1) {
            mLayoutInflater.inflate(R.layout.dice_view_robot, this);
        }
        leftText = (TextView) findViewById(R.id.dice_left);
        centerText = (TextView) findViewById(R.id.dice_center);
        rightText = (TextView) findViewById(R.id.dice_right);
        titleText = (TextView) findViewById(R.id.tv_dice_title);
        starText = (TextView) findViewById(R.id.xing_xing);
        constellationText = (TextView) findViewById(R.id.xing_zuo);
        positionText = (TextView) findViewById(R.id.gong_wei);
        // Returns the TypedArray to the system once the style has been read; it must not be used
        // after this.
        ta.recycle();
    }

    /**
     * Stores the value only, with no prefix stripping, parsing or redraw. Called during a roll, it
     * sets the result shown on the final tick.
     */
    public void setData(String dataUrl) {
        diceData = dataUrl;
    }

    /**
     * After setDataUrl this is the stripped form, for example "3x5x7" rather than "dice:3x5x7".
     */
    public String getDataUrl() {
        return diceData;
    }

    /**
     * Expects a string of the form "NxNxN" with decimal numbers. With fewer than two 'x'
     * characters a separator stays at -1, and the substring calls in the updaters then throw.
     */
    public void setDataUrl(String dataUrl) {
        // strip a "dice:" style prefix, keeping the part after the colon
        if (dataUrl.contains(":") && dataUrl.contains("dice")) {
            // Splitting "dice:3x5x7" gives ["dice", "3x5x7"], so index 1 is the data. If there is
            // more than one colon, only the part between the first and second colon is kept.
            String[] realData = dataUrl.split(":");
            dataUrl = realData[1];
        }
        diceData = dataUrl;
        // The title text comes from DensityUtil.getDiceDataString applied to the stripped string.
        // It is set only when the inflated layout has a title view.
        String dataText = DensityUtil.getDiceDataString(dataUrl);
        if (titleText != null)
            titleText.setText(dataText);
        // Both separators must be stored before the three updaters run, because they take their
        // substrings from these fields. For "3x5x7" the values are 1 and 3.
        firstSeparator = dataUrl.indexOf("x");
        secondSeparator = dataUrl.indexOf("x", firstSeparator + 1);
        // The left, centre and right parts are drawn in that order from the same string.
        updateLeftDice(dataUrl);
        updateCenterDice(dataUrl);
        updateRightDice(dataUrl);
    }

    /**
     * Shows one random roll. With move set to true, it also stores the callback and starts the
     * 20-tick animation. The false calls made from the handler leave the stored callback as it is,
     * so the handler passes the roll's end to the callback given when the roll started.
     */
    public void startAnimstion(boolean move, EndCallBack endCallBack) {
        if (move)
            animHandler.sendEmptyMessage(1);
        // Each part is Math.random()*100, reduced modulo 12, plus 1, then truncated, which gives a
        // value from 1 to 12. For example, 0.537 gives 53.7, then 5.7, then 6.7, which becomes 6.
        String leftTempStr = "" + (int) (Math.random() * 100 % 12 + 1) + 'x' + (int) (Math.random() * 100 % 12 + 1) + 'x' + (int) (Math.random() * 100 % 12 + 1);
        setDataUrl(leftTempStr);
        // The callback is stored only on the starting call. Handler ticks pass false and keep it.
        if (move)
            this.endCallBack = endCallBack;
    }

    /**
     * Maps the first number to a letter and a colour pair. It also fills starText from
     * AstroUtil.planetNames.
     */
    private void updateLeftDice(String dataUrl) {
        String item = null;
        // After stripping, the string usually has no colon, so indexOf gives -1 and the start is
        // 0. For "3x5x7" the item is "3".
        item = dataUrl.substring(dataUrl.indexOf(":") + 1, firstSeparator);
        if (item != null) {
            // Adding 96 maps 1 to 'a' and 10 to 'j'. Values 11 and 12 give 'k' and 'l', which the
            // next lines replace with 't' and 'u'.
            char leftLetter = (char) (Integer.parseInt(item) + 96);
            if (leftLetter == 'k')
                leftLetter = 't';
            else if (leftLetter == 'l')
                leftLetter = 'u';
            // The font is applied on every update, as well as the text.
            leftText.setTypeface(diceFont);
            leftText.setText("" + leftLetter);
            // The text goes black first, and matching letters override it below. Letters with no
            // branch keep black text and leave the background as the previous update set it.
            leftText.setTextColor(getResources().getColor(R.color.black));
            // Looks up entry N-1, so N must run from 1 to the length of planetNames, or an index
            // error is thrown.
            starText.setText(AstroUtil.planetNames[Integer.parseInt(dataUrl.substring(dataUrl.indexOf(":") + 1, firstSeparator)) - 1]);
            // Each branch sets the text colour, a fill colour and a stroke colour on the
            // background. The stroke width is 1.0 dip converted to pixels by DensityUtil.dip2px.
            if (leftLetter == 'a') {
                leftText.setTextColor(getResources().getColor(R.color.dice_a1));
                // The layout must give this view a GradientDrawable background, or this cast
                // throws. The drawable is changed in place, not replaced.
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_a2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_a1));
            } else if (leftLetter == 'b') {
                leftText.setTextColor(getResources().getColor(R.color.dice_b1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_b2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_b1));
            } else if (leftLetter == 'c') {
                leftText.setTextColor(getResources().getColor(R.color.dice_c1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_c2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_c1));
            } else if (leftLetter == 'd') {
                leftText.setTextColor(getResources().getColor(R.color.dice_d1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_d2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_d1));
            } else if (leftLetter == 'e') {
                leftText.setTextColor(getResources().getColor(R.color.dice_e1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_e2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_e1));
            } else if (leftLetter == 'f') {
                leftText.setTextColor(getResources().getColor(R.color.dice_f1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_f2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_f1));
            } else if (leftLetter == 'g') {
                leftText.setTextColor(getResources().getColor(R.color.dice_g1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_g2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_g1));
            } else if (leftLetter == 'h') {
                leftText.setTextColor(getResources().getColor(R.color.dice_h1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_h2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_h1));
            } else if (leftLetter == 'i') {
                leftText.setTextColor(getResources().getColor(R.color.dice_i1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_i2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_i1));
            } else if (leftLetter == 'j') {
                leftText.setTextColor(getResources().getColor(R.color.dice_j1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_j2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_j1));
            } else if (leftLetter == 't') {
                leftText.setTextColor(getResources().getColor(R.color.dice_k1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_k2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_k1));
            } else if (leftLetter == 'u') {
                leftText.setTextColor(getResources().getColor(R.color.dice_l1));
                GradientDrawable myGrad = (GradientDrawable) leftText.getBackground();
                myGrad.setColor(getResources().getColor(R.color.dice_l2));
                myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_l1));
            }
        }
    }

    /**
     * Maps the middle number to a capital letter and a colour pair. It also fills
     * constellationText from AstroUtil.signNames.
     */
    private void updateCenterDice(String dataUrl) {
        String item = null;
        // Takes the text between the two separators; for "3x5x7" this is "5".
        item = dataUrl.substring(firstSeparator + 1, secondSeparator);
        if (item != null) {
            // Adding 64 maps 1 to 'A' and 12 to 'L'.
            currentLetter = (char) (Integer.parseInt(item) + 64);
        }
        centerText.setTypeface(diceFont);
        centerText.setText("" + currentLetter);
        // Looks up entry N-1, so N must run from 1 to the length of signNames.
        constellationText.setText(AstroUtil.signNames[Integer.parseInt(dataUrl.substring(firstSeparator + 1, secondSeparator)) - 1]);
        // Only 'A' to 'L' have colour branches. Any other letter leaves the text colour and
        // background from the previous update, because nothing is reset first.
        if (currentLetter == 'A') {
            centerText.setTextColor(getResources().getColor(R.color.dice_A1));
            // Same cast rule as the left die: the background must be a GradientDrawable.
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_A2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_A1));
        } else if (currentLetter == 'B') {
            centerText.setTextColor(getResources().getColor(R.color.dice_B1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_B2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_B1));
        } else if (currentLetter == 'C') {
            centerText.setTextColor(getResources().getColor(R.color.dice_C1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_C2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_C1));
        } else if (currentLetter == 'D') {
            centerText.setTextColor(getResources().getColor(R.color.dice_D1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_D2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_D1));
        } else if (currentLetter == 'E') {
            centerText.setTextColor(getResources().getColor(R.color.dice_E1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_E2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_E1));
        } else if (currentLetter == 'F') {
            centerText.setTextColor(getResources().getColor(R.color.dice_F1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_F2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_F1));
        } else if (currentLetter == 'G') {
            centerText.setTextColor(getResources().getColor(R.color.dice_G1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_G2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_G1));
        } else if (currentLetter == 'H') {
            centerText.setTextColor(getResources().getColor(R.color.dice_H1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_H2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_H1));
        } else if (currentLetter == 'I') {
            centerText.setTextColor(getResources().getColor(R.color.dice_I1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_I2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_I1));
        } else if (currentLetter == 'J') {
            centerText.setTextColor(getResources().getColor(R.color.dice_J1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_J2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_J1));
        } else if (currentLetter == 'K') {
            centerText.setTextColor(getResources().getColor(R.color.dice_K1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_K2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_K1));
        } else if (currentLetter == 'L') {
            centerText.setTextColor(getResources().getColor(R.color.dice_L1));
            GradientDrawable myGrad = (GradientDrawable) centerText.getBackground();
            myGrad.setColor(getResources().getColor(R.color.dice_L2));
            myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.dice_L1));
        }
    }

    /**
     * Shows the third part as given, with no parsing, and uses one fixed colour pair whatever the
     * value is.
     */
    private void updateRightDice(String dataUrl) {
        String item = null;
        // Takes everything after the second separator, so "3x5x7" gives "7", and any trailing
        // characters are shown too.
        item = dataUrl.substring(secondSeparator + 1);
        rightText.setTypeface(diceFont);
        rightText.setText("" + item);
        // The label is the raw value followed by a fixed suffix character.
        positionText.setText(item + "宫");
        // The text colour and the stroke share one colour, while the fill uses a second colour.
        rightText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        // The right view also needs a GradientDrawable background.
        GradientDrawable myGrad = (GradientDrawable) rightText.getBackground();
        myGrad.setColor(getResources().getColor(R.color.blue2_new_cece));
        myGrad.setStroke(DensityUtil.dip2px(getContext(), 1.0F), getResources().getColor(R.color.blue1_new_cece));
    }

    /**
     * Implemented by callers of startAnimstion(true, ...) to learn when a roll has finished.
     */
    public interface EndCallBack {
        /**
         * Receives the stored dice value as it is when the twentieth tick runs, before the redraw.
         * This is either the last random roll or a value given through setData.
         */
        public void onEndCallBack(String data);
    }
}
