/*
 * A tag tile showing a title over a name, filled from a TrendItem. In the two-argument
 * constructor, tapping it opens that tag's detail page through PageRouter. Subclasses can change
 * the layout, the title sizing and whether taps navigate, through getLayoutResId,
 * setTopTextSizeByTextLength and canGoTag. setData has to run before a tap, because goTag builds
 * the URL from the type, name and key that setData stores.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.TrendItem;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc5.R;

public class AstroTagView extends LinearLayout {

    protected TextView bottomTextView;
    protected TextView topTextView;
    /**
     * These three are set only by setData and are read by goTag.
     */
    private String tagType;
    private String tagName;
    private String tagKey;
    private Context context;

    public TextView getTopTextView() {
        return topTextView;
    }

    public TextView getBottomTextView() {
        return bottomTextView;
    }

    public AstroTagView(Context context) {
        super(context);
    }

    public AstroTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutResId is called from inside this constructor, so a subclass override takes
        // effect here, before that subclass's own fields are initialised.
        inflater.inflate(getLayoutResId(), this);
        bottomTextView = findViewById(R.id.tv_astro_bottom);
        topTextView = findViewById(R.id.tv_astro_top);
        this.context = context;
        // Every tap is reported to VdsAgent, but it navigates only when canGoTag allows it.
        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (canGoTag()) {
                    goTag();
                }
            }
        });
    }

    protected boolean canGoTag() {
        return true;
    }

    public AstroTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void goTag() {
        // Tags of type "1" or "4" never navigate and send no analytics event.
        if (TextUtils.equals("1", tagType) || TextUtils.equals("4", tagType)) {
            return;
        }
        Analytics.sendEvent(context, "查看更多测试内容", "类别", "标签详细分析");
        // The chart engine builds the path from the stored tag fields, and UrlBuilder turns it
        // into the URL that is opened.
        String tagUrl = ChartEngine.getTagUrl(tagType, tagName, tagKey);
        PageRouter.go(context, UrlBuilder.getUrl(tagUrl), null, true);
    }

    /**
     * The title's length picks its text size before the text is set. The typeface is loaded from
     * the assets again on every call, and the bottom line is always made visible.
     */
    public void setData(TrendItem trendItem) {
        setTopTextSizeByTextLength(trendItem.title.length());
        topTextView.setText(trendItem.title);
        topTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "zhankukuaileti.ttf"));
        bottomTextView.setText(trendItem.name);
        bottomTextView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(bottomTextView, VISIBLE);
        this.tagType = trendItem.type;
        this.tagName = trendItem.name;
        this.tagKey = trendItem.key;
    }

    protected int getLayoutResId() {
        return R.layout.astro_tag_view;
    }

    /**
     * Sizes are in sp: up to 2 characters gives 17, 3 gives 16, 4 gives 15, and 5 or more gives
     * 14. For example, a 4-character title is shown at 15sp.
     */
    protected void setTopTextSizeByTextLength(int length) {
        if (length < 3) {
            topTextView.setTextSize(17);
        } else if (length == 3) {
            topTextView.setTextSize(16);
        } else if (length == 4) {
            topTextView.setTextSize(15);
        } else {
            topTextView.setTextSize(14);
        }
    }
}
