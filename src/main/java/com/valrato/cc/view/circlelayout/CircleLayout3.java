/*
 * Builds a seven-slot circle of views: one slot at the center and six around it, each holding an
 * image, a name label and a second text label, filled from a CircleAdapter by show(). Every slot
 * is placed by margins from a zero-size anchor centered in the parent, with positions derived from
 * radius, itemSize and a vertical stretch factor. Either the two-argument constructor or
 * initCircleLayout must build the views before show, initView or any touch. Touches pass through
 * onTouch, which highlights slots, then handleTouch, which reports a click, long press or
 * connection to CircleEventListener; drags are drawn by onDraw as a dotted line.
 */
package com.valrato.cc.view.circlelayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.StringUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.listener.CircleEventListener;
import com.valrato.cc.util.CircleItemHolder;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends RelativeLayout so each slot can be positioned with rules and margins against the
 * centered anchor, and is its own touch listener once initView registers it.
 */
public class CircleLayout3 extends RelativeLayout implements View.OnTouchListener {

    /**
     * Seven holders in slot order: index 0 is the center, 1 is straight above it and 2 to 6 go
     * clockwise; adapter positions and touch indices both use this order.
     */
    private List<CircleItemHolder> items;
    private CircleAdapter adapter;
    /**
     * Id of the zero-size anchor view; every slot's params use ABOVE and RIGHT_OF this id, so its
     * margins are measured from the center point.
     */
    private final static int centerViewId = 111;

    private Context layoutContext;
    public ImageView centerImage;
    private View.OnClickListener leftAction;
    private View.OnClickListener rightAction;
    private CircleEventListener eventListener;
    public ImageView bottomImage;
    private ImageView leftActionImage;
    private ImageView rightActionImage;
    private TextView extraTextFirst;
    private TextView extraTextSecond;

    /**
     * Pixel geometry set by layoutCircleItems or initCircleLayout; placeView offsets and the label
     * sizes in createItem and show() are computed from radius and itemSize.
     */
    private int radius;
    private int topOffset;
    private int itemSize;
    private int minGap;
    private boolean first = false;
    private final static int touchSlop = 20;                // 过滤滑动的轻微抖动(单位：像素)

    private int downX;
    private int downY;
    /**
     * Slot pressed at ACTION_DOWN, or -1 when no press is active; the long-press runnable and the
     * click/connect decision both read it.
     */
    private int selectedIndex;
    /**
     * Slot under the finger at the latest down or up event; it differs from selectedIndex only
     * when the finger is released over another slot.
     */
    private int hoverIndex;
    private final DottedLineDrawer dottedDrawer = new DottedLineDrawer(getContext());
    private final TouchState touchState = new TouchState();
    /**
     * Drag line as x0, y0, x1, y1; set only on ACTION_MOVE and cleared at the start of every touch
     * event, so the line survives only until the next non-move event.
     */
    private int[] touchPath = null;
    private final Paint paint = new Paint();
    /**
     * Created in setCircleEventListener and null before that call.
     */
    private Runnable longPressRunnable;
    /**
     * Lets the ACTION_UP that follows a long press skip the click; cleared on every release.
     */
    private boolean longPressTriggered = false;

    private TextView bottomText;
    private int bottomHeight = 0;
    private int itemCount = 0;

    /**
     * Background drawables; nameBackground goes on each name label in createItem, the other three
     * are picked in show() from the gender field of the mood string.
     */
    private int nameBackground;
    private int maleBackground;
    private int femaleBackground;
    private int unknownBackground;

    /**
     * Builds no slots, so initCircleLayout has to run before show, initView or any touch.
     */
    public CircleLayout3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameBackground = R.drawable.biaoqian_name;
        maleBackground = R.drawable.biaoqian_nan;
        femaleBackground = R.drawable.biaoqian_nv;
        unknownBackground = R.drawable.biaoqian_weizhi;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circle_view);
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        LogUtil.d("circleLayout", screenWidth + " " + screenHeight);
        int centerImageH = DensityUtil.dip2px(context, 106);
        int centerImageW = DensityUtil.dip2px(context, 33);
        LogUtil.d("circleLayout", centerImageH + " " + centerImageW);
        // Height minus 106 dp goes in as the first argument and width minus 33 dp as the second,
        // matching layoutCircleItems' parameter order; on a 1080 × 1920 screen at density 3 this
        // gives about 981 px for the width term.
        layoutCircleItems(context, screenHeight - centerImageH, screenWidth - centerImageW);
        a.recycle();
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the dotted drag
        // line.
        this.setWillNotDraw(false);
    }

    /**
     * Like the three-argument constructor, this builds no slots; initCircleLayout must be called
     * first.
     */
    public CircleLayout3(Context context) {
        super(context);
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public CircleAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CircleAdapter adapter) {

        this.adapter = adapter;

    }


    public View.OnClickListener getLeftAction() {
        return leftAction;
    }

    /**
     * Stores the listener and attaches it to the left image only when that view exists; otherwise
     * it is only kept for the getter.
     */
    public void setLeftAction(View.OnClickListener leftAction) {
        this.leftAction = leftAction;
        if (leftActionImage != null)
            leftActionImage.setOnClickListener(leftAction);

    }

    public View.OnClickListener getRightAction() {
        return rightAction;
    }

    public void setRightAction(View.OnClickListener rightAction) {
        this.rightAction = rightAction;
        if (rightActionImage != null)
            rightActionImage.setOnClickListener(rightAction);
    }

    public CircleEventListener getCircleEventListener() {
        return eventListener;
    }

    public void setCircleEventListener(CircleEventListener listener) {
        eventListener = listener;
        // The runnable reads selectedIndex when it fires, so it reports the slot pressed at
        // ACTION_DOWN; handleTouch posts it only while eventListener is non-null, which also keeps
        // the null runnable from being posted before this setter runs.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                eventListener.onLongClicked(selectedIndex);
                longPressTriggered = true; // Đánh dấu long press đã xảy ra
            }
        };
    }

    /**
     * With ABOVE and RIGHT_OF the center anchor, a slot's left margin pushes it right and its
     * bottom margin pushes it up from the center point; placeView fills in those margins.
     */
    private LayoutParams createItemLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, centerViewId);
        params.addRule(RelativeLayout.RIGHT_OF, centerViewId);
        return params;
    }

    /**
     * Always seven slots; show() and both placement methods index 0 to 6 directly, so the count
     * cannot change here alone.
     */
    private void createItems(Context context) {
        items = new ArrayList<CircleItemHolder>();
        for (int i = 0; i < 7; i++) {
            items.add(createItem(context, i));
        }
    }

    /**
     * Each slot is a vertical LinearLayout holding a FrameLayout (square image with an overlapping
     * name label) above a hidden second text view; the frame's id is the slot index.
     */
    private CircleItemHolder createItem(Context context, int i) {
        LinearLayout vg = new LinearLayout(context);
        vg.setOrientation(LinearLayout.VERTICAL);
        vg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        FrameLayout itemFrame = new FrameLayout(context);
        itemFrame.setId(i);
        LinearLayout.LayoutParams itemFrameParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        itemFrame.setLayoutParams(itemFrameParams);

        TextView friendName = new TextView(context);
        LinearLayout.LayoutParams friendNamepams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
        friendNamepams.gravity = Gravity.CENTER;
        // Sized from itemSize: with itemSize 254 the label is (int)(254 / 1.2666667) = 200 px wide
        // and (int)(200.5 / 3.625) = 55 px high.
        friendNamepams.height = (int) (itemSize / 1.2666667f / 3.625f);
        friendNamepams.width = (int) (itemSize / 1.2666667f);
        friendNamepams.topMargin = DensityUtil.dip2px(getContext(), context.getResources().getDimension(R.dimen.x2));

        friendName.setTextColor(getResources().getColor(R.color.white));
        friendName.setBackgroundResource(R.drawable.connert_sun_bg);
        friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x26));
        friendName.setLayoutParams(friendNamepams);
        friendName.setSingleLine(true);
        friendName.setGravity(Gravity.CENTER);
        friendName.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(friendName, View.INVISIBLE);

        ImageView imgView = new ImageView(context);
        FrameLayout.LayoutParams pams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        // The fixed size makes the image an itemSize square; it stays invisible until show() finds
        // a name for the slot.
        pams.height = pams.width = itemSize;
        imgView.setLayoutParams(pams);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgView.setVisibility(View.INVISIBLE);

        itemFrame.addView(imgView);
        TextView name = new TextView(context);
        FrameLayout.LayoutParams txt_pams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER

        );

        // The name label is about 0.35 of itemSize high and 222/152 of it wide, and its top margin
        // puts its vertical middle on the image's bottom edge plus the x6 dimension: for itemSize
        // 254 that is 88 px high, 370 px wide and a margin of about 209.7 px plus x6.
        txt_pams4.height = (int) ((itemSize) / 2.8679245f);
        txt_pams4.width = (int) (itemSize * 222f / 152);
        txt_pams4.topMargin = (int) (itemSize - itemSize / 2.8679245f / 2 + context.getResources().getDimension(R.dimen.x6));
        name.setGravity(Gravity.CENTER);
        name.setLayoutParams(txt_pams4);
        name.setSingleLine(true);
        // Single line of at most five ems, ellipsized at the end so long names stay inside the
        // label background.
        name.setMaxEms(5);
        name.setBackgroundResource(nameBackground);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x27));
        name.setTextColor(context.getResources().getColor(R.color.cece_main_text_color));
        itemFrame.addView(name);
        vg.addView(itemFrame);
        vg.addView(friendName);
        return new CircleItemHolder(vg, itemFrame, imgView, name, friendName);
    }

    /**
     * Rounds to nearest by adding 0.5 before the int cast: 10 sp at scaledDensity 2.75 gives 27.5
     * + 0.5 = 28.
     */
    public static int sp2px(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        //缩放因子为getResources().getDisplayMetrics().scaledDensity
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Radius is 250/640 and itemSize 166/640 of the width argument; ven stretches vertical offsets
     * by 0.8 times height over width. With 981 × 1602 px: radius (int)(250 · 1.5328) = 383,
     * itemSize 254 and ven 1602 / 981 · 0.8 ≈ 1.306.
     */
    private void layoutCircleItems(Context context, float centerImageH, float centerImageW) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
        float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
        this.bottomHeight = 0;
        this.radius = (int) (250 * ((int) centerImageW / 640.0));
        this.itemSize = (int) (166 * ((int) centerImageW / 640.0));
        layoutContext = context;
        // 0.866 is cos 30°, so ring slots lie either straight above or below the center or at
        // ±0.866 · radius horizontally.
        double cos = 0.866;
        double collusion = 0.8;
        double ven = (int) centerImageH / (double) (int) centerImageW * collusion;

        Resources contextResources = context.getResources();

        topOffset = 0;
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, contextResources.getDisplayMetrics());
        // Larger of one eighth of itemSize and 12 dp: itemSize 254 at density 3 gives max(31.75,
        // 36) = 36.
        minGap = (int) Math.max((itemSize * 0.125), pixels);

        // Filling the parent lets CENTER_IN_PARENT put the anchor in the middle of the whole
        // available area.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 中心锚点控件，其余控件都相对它定位
        View centerView = new View(context);
        centerView.setId(centerViewId);
        // Zero size makes the anchor's edges meet at one point, so ABOVE and RIGHT_OF both refer
        // to the center.
        LayoutParams centerParams = new LayoutParams(0, 0);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerParams.setMargins(0, 0, 0, 0);
        centerView.setLayoutParams(centerParams);
        addView(centerView);
        // Pinned to the parent bottom with height bottomHeight, which is 0 on this path.
        bottomText = new TextView(context);
        LayoutParams bottomTextLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomTextLP.alignWithParent = true;
        bottomTextLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomText.setTextColor(Color.WHITE);
        bottomText.setGravity(Gravity.CENTER);
        bottomText.setLayoutParams(bottomTextLP);
        bottomText.setHeight(bottomHeight);
        addView(bottomText);

        // Items are created only after itemSize is set, because createItem sizes every view from
        // it.
        createItems(context);
        // Offsets are relative to the center with positive y going up; the shared bottomHeight / 2
        // + topOffset term raises all slots equally.
        addView(placeView(items.get(0).itemLayout, 0, topOffset + bottomHeight / 2));

        // Slot 1 sits straight above the center at radius · ven; slot 4 mirrors it below.
        addView(placeView(items.get(1).itemLayout, 0, (int) (radius * ven) + bottomHeight / 2 + topOffset));

        // Trace with radius 383 and ven 1.306: x = (int)(383 · 0.866) = 331, y = (int)(191 ·
        // 1.306) = 249, where radius / 2 is integer division.
        addView(placeView(items.get(2).itemLayout, (int) (radius * cos), (int) (radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(3).itemLayout, (int) (radius * cos), (int) (-radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(4).itemLayout, 0, (int) (-radius * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(5).itemLayout, (int) (-radius * cos), (int) (-radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(6).itemLayout, (int) (-radius * cos), (int) (radius / 2 * ven) + bottomHeight / 2 + topOffset));
    }

    /**
     * Takes geometry from the caller instead of the screen, uses a fixed 8 dp topOffset and sets a
     * background colour, then builds its own anchor, bottom text and seven slots exactly as
     * layoutCircleItems does.
     */
    public void initCircleLayout(Context context, int radius, int itemSize, double ven, int bottomHeight) {
        this.bottomHeight = bottomHeight;
        this.radius = radius;
        this.itemSize = itemSize;
        layoutContext = context;
        double cos = 0.866;

        Resources r = context.getResources();
        topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
        minGap = (int) Math.max((itemSize * 0.125), pixels);

        setBackgroundResource(R.color.blue2_new_cece);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 中心锚点控件，其余控件都相对它定位
        View centerView = new View(context);
        centerView.setId(centerViewId);
        LayoutParams centerParams = new LayoutParams(0, 0);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerParams.setMargins(0, 0, 0, 0);
        centerView.setLayoutParams(centerParams);
        addView(centerView);
        bottomText = new TextView(context);
        LayoutParams bottomTextLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomTextLP.alignWithParent = true;
        bottomTextLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomText.setTextColor(Color.WHITE);
        bottomText.setGravity(Gravity.CENTER);
        bottomText.setLayoutParams(bottomTextLP);
        // bottomHeight sets this view's height, and half of it also shifts every slot upward.
        bottomText.setHeight(bottomHeight);
        addView(bottomText);

        createItems(context);

        addView(placeView(items.get(0).itemLayout, 0, bottomHeight / 2 + topOffset));

        addView(placeView(items.get(1).itemLayout, 0, (int) (radius * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(2).itemLayout, (int) (radius * cos), (int) (radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(3).itemLayout, (int) (radius * cos), (int) (-radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(4).itemLayout, 0, (int) (-radius * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(5).itemLayout, (int) (-radius * cos), (int) (-radius / 2 * ven) + bottomHeight / 2 + topOffset));

        addView(placeView(items.get(6).itemLayout, (int) (-radius * cos), (int) (radius / 2 * ven) + bottomHeight / 2 + topOffset));
    }

    /**
     * Measuring with unspecified specs (0, 0) gives the view's natural size; subtracting half of
     * it makes the view's center, not its corner, land at (offsetX, offsetY). A 254 × 300 slot at
     * (331, 249) gets left margin 204 and bottom margin 99.
     */
    private View placeView(View v, int offsetX, int offsetY) {
        LayoutParams lp = createItemLayoutParams();
        v.measure(0, 0);
        lp.setMargins(offsetX - v.getMeasuredWidth() / 2, 0, 0, offsetY - v.getMeasuredHeight() / 2);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * Only hides the bottom text view; the argument does not reach it.
     */
    public void setBottomText(String text) {
        bottomText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomText, View.GONE);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Does nothing without an adapter. For each slot it loads the image, then fills labels by
     * adapter.getMode: mode 0 shows the name and parses getMood into the second label, any other
     * mode hides that label. Each pass also resets slot 0's placement and image size, hides both
     * extra texts when both exist and makes ring slots 1 to 6 visible.
     */
    public void show() {
        if (adapter != null) {
            for (int i = 0; i < 7; ++i) {
                int mode = adapter.getMode(i);
                adapter.showImage(items.get(i).imageView, i);
                // Slot 0 is already a child, so this call only replaces its layout params with the
                // centered ones.
                View v = placeView(items.get(0).itemLayout, 0, bottomHeight / 2 + topOffset);
                setSelfImageParams(itemSize);
                if (extraTextFirst != null && extraTextSecond != null) {
                    extraTextFirst.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(extraTextFirst, View.GONE);
                    extraTextSecond.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(extraTextSecond, View.GONE);
                }
                for (int j = 1; j <= 6; ++j) {
                    items.get(j).itemLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(items.get(j).itemLayout, View.VISIBLE);
                }

                if (mode == 0) {
                    // A null name hides the name label and leaves image and second label as they
                    // were; any non-null name, even a blank one, shows the label and the image.
                    if (adapter.getName(i) == null) {
                        items.get(i).nameText.setVisibility(View.INVISIBLE);
                        VdsAgent.onSetViewVisibility(items.get(i).nameText, View.INVISIBLE);
                    } else {
                        items.get(i).nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(items.get(i).nameText, View.VISIBLE);
                        items.get(i).imageView.setVisibility(View.VISIBLE);
                        items.get(i).nameText.setText(adapter.getName(i));
                        // The mood string is split on "|" into gender and code; split drops
                        // trailing empty fields, so "m|Leo" gives two parts, "|Leo" two with a
                        // blank first part, and "m|" only one part, which hides the label.
                        if (!adapter.getMood(i).equals("")) {
                            String[] contains = adapter.getMood(i).split("\\|");
                            if (contains.length == 2) {
                                // A recognized three-letter code in the second part is replaced
                                // with its display label; any other code is shown as given.
                                if ("Cap".equals(contains[1])) {
                                    contains[1] = "摩羯";
                                } else if ("Aqu".equals(contains[1])) {
                                    contains[1] = "水瓶";
                                } else if ("Pis".equals(contains[1])) {
                                    contains[1] = "双鱼";
                                } else if ("Ari".equals(contains[1])) {
                                    contains[1] = "白羊";
                                } else if ("Tau".equals(contains[1])) {
                                    contains[1] = "金牛";
                                } else if ("Gem".equals(contains[1])) {
                                    contains[1] = "双子";
                                } else if ("Can".equals(contains[1])) {
                                    contains[1] = "巨蟹";
                                } else if ("Leo".equals(contains[1])) {
                                    contains[1] = "狮子";
                                } else if ("Vir".equals(contains[1])) {
                                    contains[1] = "处女";
                                } else if ("Lib".equals(contains[1])) {
                                    contains[1] = "天秤";
                                } else if ("Sco".equals(contains[1])) {
                                    contains[1] = "天蝎";
                                } else if ("Sag".equals(contains[1])) {
                                    contains[1] = "射手";
                                }
                                // With both parts non-blank the label shows the code, gets the
                                // male background for "m", the female one for "f" and keeps its
                                // earlier background for any other value; the left padding is
                                // itemSize / 1.2666667 / 3, 66 px at itemSize 254.
                                if (StringUtils.isNotBlank(contains[0]) && StringUtils.isNotBlank(contains[1])) {
                                    items.get(i).signText.setText(contains[1]);
                                    items.get(i).signText.setVisibility(View.VISIBLE);
                                    VdsAgent.onSetViewVisibility(items.get(i).signText, View.VISIBLE);
                                    if ("m".equals(contains[0])) {
                                        items.get(i).signText.setBackgroundResource(maleBackground);
                                    } else if ("f".equals(contains[0])) {
                                        items.get(i).signText.setBackgroundResource(femaleBackground);
                                    }
                                    items.get(i).signText.setText(contains[1]);
                                    items.get(i).signText.setPadding((int) (itemSize / 1.2666667f / 3), 0, 0, 0);
                                } else {
                                    items.get(i).signText.setVisibility(View.VISIBLE);
                                    VdsAgent.onSetViewVisibility(items.get(i).signText, View.VISIBLE);
                                    items.get(i).signText.setBackgroundResource(unknownBackground);
                                    items.get(i).signText.setText("未知");
                                }
                            } else {
                                items.get(i).signText.setVisibility(View.INVISIBLE);
                                VdsAgent.onSetViewVisibility(items.get(i).signText, View.INVISIBLE);
                            }
                        } else {
                            items.get(i).signText.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(items.get(i).signText, View.INVISIBLE);
                        }
                    }
                } else {
                    // Non-zero modes never show the second label; the name label hides for a null
                    // or blank name, while the image appears for any non-null name.
                    items.get(i).signText.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(items.get(i).signText, View.INVISIBLE);
                    if (adapter.getName(i) == null) {
                        items.get(i).nameText.setVisibility(View.INVISIBLE);
                        VdsAgent.onSetViewVisibility(items.get(i).nameText, View.INVISIBLE);
                    } else {
                        items.get(i).imageView.setVisibility(View.VISIBLE);
                        if (StringUtils.isBlank(adapter.getName(i))) {
                            items.get(i).nameText.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(items.get(i).nameText, View.INVISIBLE);
                        } else {
                            items.get(i).nameText.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(items.get(i).nameText, View.VISIBLE);
                        }
                        items.get(i).nameText.setText(adapter.getName(i));
                    }
                }

            }
        }

    }

    /**
     * Resets the center image to an itemSize square with the same params createItem uses.
     */
    private void setSelfImageParams(int itemSize) {

        FrameLayout.LayoutParams selfImgPamas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        selfImgPamas.width = selfImgPamas.height = itemSize;
        items.get(0).imageView.setLayoutParams(selfImgPamas);

    }

    /**
     * Requires the slots to exist; registers this layout as its own touch listener and clears
     * highlights and selection so the first press starts from -1.
     */
    public void initView() {
        setOnTouchListener(this);
        resetItemBackgrounds();
        resetSelection();
    }

    /**
     * Returns the first slot in list order whose frame contains the event point, or -1 when none
     * does.
     */
    private int findTouchedIndex(MotionEvent event) {
        int result = 0;
        for (CircleItemHolder item : items) {
            if (isPointInView(layoutContext, event, item.frameLayout)) {
                return result;
            } else {
                result++;
            }
        }

        return -1;
    }

    /**
     * Always returns false; onTouch decides whether the event is consumed. DOWN records the
     * pressed slot and schedules a long press, UP turns the press into a connection or click and
     * resets state, MOVE records the drag line and may cancel the long press.
     */
    private boolean handleTouch(MotionEvent event) {
        int xMove = (int) event.getX();
        int yMove = (int) event.getY();

        // Coordinates are read before this check, but a disabled layout changes no touch state.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Both indices come from the same lookup, so the equality test below reduces to a
                // slot being hit with a listener set.
                hoverIndex = findTouchedIndex(event);
                selectedIndex = findTouchedIndex(event);
                if (hoverIndex == selectedIndex && selectedIndex >= 0 && eventListener != null) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                hoverIndex = findTouchedIndex(event);
                // Release over a different slot reports onConnected(from, to); release outside
                // every slot (-1) reports nothing.
                if (hoverIndex >= 0 && selectedIndex >= 0 && hoverIndex != selectedIndex) {
                    if (eventListener != null) {
                        eventListener.onConnected(selectedIndex, hoverIndex);
                    }
                } else if (hoverIndex == selectedIndex && selectedIndex >= 0 && !longPressTriggered) {
                    if (!longPressTriggered && eventListener != null) {
                        eventListener.onClicked(selectedIndex);
                    }
                }
                // Runs for every release: removing the callback stops a long press firing after a
                // short tap, and resetting selectedIndex to -1 keeps onDraw from drawing until the
                // next press.
                touchState.setEnd(true);
                longPressTriggered = false;
                removeCallbacks(longPressRunnable);
                resetItemBackgrounds();
                resetSelection();
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                // The line runs from the press point to the current finger position; invalidate
                // makes onDraw paint it.
                touchPath = new int[]{downX, downY, (int) event.getX(), (int) event.getY()};
                invalidate();
                touchState.setDoing(true);
                // Press at (100, 100) and move to (115, 125): dy is 25 > 20, so the long press is
                // cancelled while the drag goes on.
                if (Math.abs(downX - xMove) > touchSlop || Math.abs(downY - yMove) > touchSlop) {
                    longPressTriggered = false;
                    removeCallbacks(longPressRunnable);
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * getLocationInWindow overwrites the two seeded values with the frame's window coordinates,
     * and the vertical bounds are moved up by the circle_top dimension; all edges are exclusive.
     * Frame at window (200, 500), 254 × 254, circle_top 150: x must be in (200, 454) and y in
     * (350, 604).
     */
    private boolean isPointInView(Context context, MotionEvent event, View vg) {
        int[] position = new int[2];
        int topOffset = (int) context.getResources().getDimension(R.dimen.circle_top);
        position[0] = vg.getLeft();
        position[1] = vg.getTop();
        vg.getLocationInWindow(position);
        int[] left_top = {position[0], position[1]};
        int[] right_bottom = {left_top[0] + vg.getWidth(), left_top[1] + vg.getHeight()};
        if (event.getX() > left_top[0] && event.getX() < right_bottom[0] && (event.getY() > left_top[1] - topOffset && event.getY() < right_bottom[1] - topOffset)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on every touch event before handleTouch: slots under the finger get the pressed
     * background, other slots get the normal one except the selected slot; while selectedIndex is
     * -1 nothing is reset. If touchState reports no drag, the touched slot becomes selectedIndex,
     * which handleTouch overwrites on DOWN.
     */
    private void updateHighlight(MotionEvent event) {
        int index = 0;
        for (CircleItemHolder item : items) {
            if (isPointInView(layoutContext, event, item.frameLayout)) {
                item.imageView.setBackgroundResource(R.drawable.circle_background_pressed);

                if (!touchState.isDoing()) {
                    selectedIndex = index;
                    touchState.setBegin(true);
                }

            } else if ((selectedIndex != -1 && index != selectedIndex)) {
                item.imageView.setBackgroundResource(R.drawable.circle_background_normal);
            }
            index++;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchPath = null;
        updateHighlight(event);
        if (!isEnabled()) {
            return false;
        } else if (handleTouch(event)) {
            // Both branches return true, so an enabled layout keeps receiving the rest of the
            // gesture; a disabled one returns false.
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchPath != null) {
            this.dottedDrawer.setCanvas(canvas);
            this.dottedDrawer.setPaint(paint);
            if (selectedIndex >= 0) {
                this.dottedDrawer.drawDottedAL(touchPath[0], touchPath[1], touchPath[2], touchPath[3]);
            }
        }
    }

    /**
     * Sets every slot's image back to the normal background after a release or in initView.
     */
    private void resetItemBackgrounds() {
        for (CircleItemHolder item : items) {
            item.imageView.setBackgroundResource(R.drawable.circle_background_normal);
        }
    }

    /**
     * -1 in both indices means no press is active, which also stops onDraw from drawing the line.
     */
    private void resetSelection() {
        selectedIndex = -1;
        hoverIndex = -1;
    }
}
