/*
 * A pay-list row that shows an icon, a title, an optional description, up to ten text labels and a
 * check mark, and implements Checkable so list selection drives its checked state. A caller builds
 * a ViewData with its chained setters and passes it to updateView. updateView sets the title and
 * description, loads the icon from a resource id or a URL through Picasso, and fits the labels
 * into a fixed width budget. setEnabled pushes the enabled state to every child view, and a
 * disabled row cannot be checked. A ViewData marked disabled also gets a zero-saturation gray
 * filter on its icon.
 */
package com.meizu.flyme.indpay.process.pay.widget.list;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.meizu.common.widget.LabelTextView;
import com.meizu.flyme.indpay.process.R;
import com.meizu.pay.base.util.DisplayUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class CheckableListItemView extends ListItemView implements Checkable {

    private boolean checked; // 是否被选中
    private ColorFilter grayFilter; // 灰色滤镜

    protected TextView descView; // 说明栏
    protected TextView titleView; // 标题
    protected CheckedTextView checkView; // 单选按钮
    protected ImageView iconView; // 图标
    /**
     * Ten fixed label slots, filled in layout order by init. setLabels fills them by index, so an
     * eleventh label is never shown.
     */
    protected List<LabelTextView> labelViews; // 标签组
    protected View contentView;
    protected View dividerView;

    protected int labelMaxWidth; // 标签在一行中允许占用的最大像素

    private static final float MAX_WIDTH_DP = 220; // 一行中标签允许占用的最大宽度
    private static final float TITLE_PADDING_DP = 2; // 标题额外的宽度
    private static final float LABEL_TEXT_SIZE_SP = 8; // 标签标题的文字大小
    private static final float TITLE_TEXT_SIZE_SP = 16; // 标题的文字大小
    private static final float LABEL_PADDING_DP = 8; // 标签标题的内边距宽度

    /**
     * Extra drawable state that onCreateDrawableState merges in while the row is checked, so
     * state-list backgrounds can react to it.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * The data last passed to updateView. getTitleWidth reads its title during setLabels.
     */
    protected ViewData viewData;

    protected Context context;

    public CheckableListItemView(Context context){
        this(context, null);
    }
    public CheckableListItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public CheckableListItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        // All three constructors end here, so init runs exactly once per instance.
        init(context);
    }

    /**
     * Inflates the row layout into this LinearLayout and caches the child views; every other
     * method depends on these fields. Blocking descendant focus keeps focus on the row and away
     * from the CheckedTextView inside it.
     */
    public void init(Context context){
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ind_pay_checkable_list_item, this);
        contentView = findViewById(R.id.ll_text_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        checkView = (CheckedTextView) findViewById(R.id.ctv_check);
        iconView = (ImageView) findViewById(R.id.iv_left);
        labelViews = new ArrayList<>();
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label1));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label2));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label3));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label4));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label5));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label6));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label7));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label8));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label9));
        labelViews.add((LabelTextView) findViewById(R.id.ltv_label10));

        dividerView =  findViewById(R.id.divider);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every color to its gray value; applyIconFilter uses this filter for
        // disabled rows.
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

        labelMaxWidth = DisplayUtils.dipToPixel(getContext(), MAX_WIDTH_DP);
    }

    // Checkable的相关方法

    @Override
    public void setChecked(boolean checked) {
        // A disabled row may be unchecked but never checked, and a request to check it is dropped
        // silently.
        if (checked && !isEnabled()) return;
        this.checked = checked;
        checkView.setChecked(checked);
        // Rebuilds the drawable state so that onCreateDrawableState adds or drops state_checked.
        refreshDrawableState();
    }
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, because mergeDrawableStates needs room in the array for
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    @Override
    public boolean isChecked() {
        return checked;
    }
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
    @Override
    public void setEnabled(boolean enabled) {
        iconView.setEnabled(enabled);
        for (LabelTextView labelView : labelViews) {
            labelView.setEnabled(enabled);
        }
        titleView.setEnabled(enabled);
        descView.setEnabled(enabled);
        checkView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void updateView(final ViewData viewData){
        // Stored before setLabels runs, because setLabels measures viewData.title through
        // getTitleWidth.
        this.viewData = viewData;
        setTitleAndDesc(viewData.title, viewData.desc);
        // A negative iconRes (the ViewData default is -1) means no resource was set, so the URL is
        // used. Zero or a positive value goes to loadIconRes, which hides the icon for zero.
        if (viewData.iconRes < 0) {
            loadIconUrl(viewData.iconUrl, viewData.defaultIconRes, viewData.enabled);
        } else {
            loadIconRes(viewData.iconRes, viewData.defaultIconRes, viewData.enabled);
        }
        setLabels(viewData.labels);
    }

    public void showDivider(){
        // The visibility is changed and reported to VdsAgent only when it actually differs.
        if(dividerView.getVisibility()!=View.VISIBLE){
            dividerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dividerView, View.VISIBLE);
        }
    }

    public void hideDivider(){
        if(dividerView.getVisibility()==View.VISIBLE){
            dividerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dividerView, View.GONE);
        }
    }

    @Override
    public void setItemMinHeight(int minHeight) {
        contentView.setMinimumHeight(minHeight);
    }

    @Override
    public void setDividerPaddingLeft(int paddingLeft) {
        // The cast requires the divider's parent to be a LinearLayout. The margin is written into
        // the existing params object in place.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        lp.leftMargin = paddingLeft;
    }

    /**
     * 设置主标题和说明
     */
    private void setTitleAndDesc(String title, String desc){
        titleView.setText(title);
        // A null or empty desc hides the view with GONE, so the title takes the row on its own.
        if(!TextUtils.isEmpty(desc)){
            descView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(descView, View.VISIBLE);
            descView.setText(desc);
        }else{
            descView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(descView, View.GONE);
        }
    }

    /**
     * 加载图标
     */
    private void loadIconUrl(String iconUrl, int defaultRes, final boolean enabled){
        // An empty URL hides the icon and nothing is requested.
        if(TextUtils.isEmpty(iconUrl)){
            iconView.setVisibility(View.GONE);
        }else{
            iconView.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.with(context)
                    .load(iconUrl);
            // Only a positive id is used as the placeholder; the ViewData default of -1 means
            // none.
            if (defaultRes > 0) {
                request.placeholder(defaultRes);
            }
            // The filter is applied in onSuccess, once Picasso has set the loaded drawable. On
            // error no filter is applied.
            request.into(iconView, new Callback() {
                        @Override
                        public void onSuccess() {
                            applyIconFilter(enabled);
                        }

                        @Override
                        public void onError() {

                        }
                    });

        }
    }

    private void loadIconRes(int iconRes, int defaultRes, final boolean enabled) {
        // updateView only sends values of zero or more here, so this hides the icon for zero.
        if (iconRes <= 0) {
            iconView.setVisibility(View.GONE);
        } else {
            RequestCreator request = Picasso.with(context).load(iconRes);
            if (defaultRes > 0) {
                request.placeholder(defaultRes);
            }
            request.into(iconView, new Callback() {
                @Override
                public void onSuccess() {
                    applyIconFilter(enabled);
                }

                @Override
                public void onError() {

                }
            });

            // Sets the resource directly and filters it right away, in addition to the Picasso
            // request above, whose onSuccess applies the filter again.
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
            applyIconFilter(enabled);
        }
    }

    /**
     * Places the labels in order into the ten slots, keeping a running total that starts at the
     * title width plus 2dp of padding. Each non-empty label adds its measured width, and it is
     * shown only while the total stays within labelMaxWidth. A label that does not fit stays in
     * the total, so every later label is hidden as well. Example with a 440 px budget, a 200 px
     * title, 4 px of padding and labels of 120 and 130 px: 324 fits, then 454 does not, so only
     * the first label shows.
     */
    private void setLabels(List<String> labels){
        if(labels!=null && labels.size() > 0){
            // 标题宽度加上已显示标签的宽度，不超过一行允许的最大宽度
            int labelWidth = getTitleWidth() + DisplayUtils.dipToPixel(getContext(),TITLE_PADDING_DP);

            // 这里labels为计划显示的标签列表，判断labels中的元素，是否会显示
            for(int i=0;i<labelViews.size();i++){
                // Slots past the end of the list or holding an empty string are hidden and add no
                // width.
                if(i<labels.size() && !TextUtils.isEmpty(labels.get(i))){
                    int currentLabelWidth = measureLabelWidth(labels.get(i));
                    labelWidth += currentLabelWidth;
                    // 如果当前宽度不超过最大宽度，显示该标签
                    if (labelWidth <= labelMaxWidth){
                        labelViews.get(i).setText(labels.get(i));
                        labelViews.get(i).setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(labelViews.get(i), View.VISIBLE);
                    } else{ // 否则，隐藏该标签
                        labelViews.get(i).setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(labelViews.get(i), View.GONE);
                    }
                }else{
                    labelViews.get(i).setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(labelViews.get(i), View.GONE);
                }
            }
        } else { // 隐藏全部标签
            for(int i=0;i<labelViews.size();i++){
                labelViews.get(i).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(labelViews.get(i), View.GONE);
            }
        }
    }

    /**
     * 获取主标题的宽度
     */
    private int getTitleWidth(){
        // Measures viewData.title with a new Paint at TITLE_TEXT_SIZE_SP, not with the TextView's
        // own paint, and truncates the width to whole pixels.
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtils.spToPixel(getContext(), TITLE_TEXT_SIZE_SP));
        return (int) paint.measureText(viewData.title);
    }

    /**
     * 测量标签的宽度
     */
    private int measureLabelWidth(String labelText){
        // The text width at 8sp is truncated to whole pixels, then 8dp of label padding is added.
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtils.spToPixel(getContext(), LABEL_TEXT_SIZE_SP));
        return (int) paint.measureText(labelText) + DisplayUtils.dipToPixel(getContext(),LABEL_PADDING_DP);
    }

    /**
     * 设置是否灰色滤镜
     */
    private void applyIconFilter(boolean enabled) {
        // A null filter clears gray set earlier, so a reused row that is now enabled shows normal
        // colors. This filters whatever drawable the ImageView holds at that moment, so it must
        // run after the drawable is set.
        iconView.getDrawable().setColorFilter(enabled ? null : grayFilter);
        this.refreshDrawableState();
    }

    /**
     * Builder-style holder read by updateView; each setter returns the same instance so calls can
     * be chained. Defaults are enabled, no icon resource (-1) and no placeholder (-1). label and
     * labels append to the list rather than replace it, so repeated calls add up.
     */
    public static class ViewData {
        private boolean enabled = true;
        private String iconUrl;
        private int iconRes = -1;
        private int defaultIconRes = -1;
        private String title;
        private String desc;
        private List<String> labels = new ArrayList<>();
        public ViewData enable(boolean enable) {
            this.enabled = enable;
            return this;
        }

        public ViewData icon(int res) {
            this.iconRes = res;
            return this;
        }

        public ViewData icon(String url) {
            this.iconUrl = url;
            return this;
        }

        public ViewData defaultIcon(int res) {
            this.defaultIconRes = res;
            return this;
        }

        public ViewData title(String title) {
            this.title = title;
            return this;
        }

        public ViewData desc(String desc) {
            this.desc = desc;
            return this;
        }

        public ViewData label(String label) {
            labels.add(label);
            return this;
        }

        /**
         * The argument must be a non-null list; its elements are appended after any added earlier.
         */
        public ViewData labels(List<String> labels){
            this.labels.addAll(labels);
            return this;
        }
    }

}
