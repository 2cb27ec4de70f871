/*
 * A compound view that inflates a city card layout and shows a name and an icon. Both can come
 * from the XML attributes city_name and city_iv at inflation time, or from the setters afterwards.
 * setBackColor swaps the inner layout's background for a white rounded rectangle outlined in a
 * caller-chosen colour. Each constructor runs initView first, so the child views are looked up
 * before any attribute or setter writes to them.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc5.R;

public class AcgCityView extends ConstraintLayout {

    private TextView cityName;
    private ImageView cityIcon;
    /**
     * Kept so that setBackColor can resolve dimension resources after construction.
     */
    private Context context;
    private ConstraintLayout cityLayout;

    public AcgCityView(Context context) {
        super(context);
        initView(context);
    }

    public AcgCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView has to run before the attributes are read, because the setText and
        // setImageDrawable calls below write into the views that it looks up.
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AcgCityView);
        String name = typedArray.getString(R.styleable.AcgCityView_city_name);
        Drawable icon = typedArray.getDrawable(R.styleable.AcgCityView_city_iv);

        // If city_name is missing or empty, or city_iv is missing, the text and image that the
        // inflated layout already has stay in place.
        if (!TextUtils.isEmpty(name)) {
            cityName.setText(name);
        }
        if (null != icon) {
            cityIcon.setImageDrawable(icon);
        }
        com.socks.library.KLog.d(TAG, "2 --- " + name);
        // TypedArray objects are pooled by the framework, so recycle hands this one back and it
        // must not be read afterwards.
        typedArray.recycle();
    }

    public AcgCityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Reads the same attributes as the two-argument constructor; defStyleAttr is passed only
        // to the superclass and not to obtainStyledAttributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AcgCityView);
        String name = typedArray.getString(R.styleable.AcgCityView_city_name);
        Drawable icon = typedArray.getDrawable(R.styleable.AcgCityView_city_iv);
        if (!TextUtils.isEmpty(name)) {
            cityName.setText(name);
        }
        if (null != icon) {
            cityIcon.setImageDrawable(icon);
        }
        com.socks.library.KLog.d(TAG, "3 --- " + name);
        typedArray.recycle();
    }

    private static final String TAG = "AcgCityView666";
    private View spacer;
    private CardView cardView;

    private void initView(Context context) {
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this view, and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.acg_city_view, this, true);
        cityIcon = findViewById(R.id.iv_city_icon);
        cityName = findViewById(R.id.tv_city_name);
        cityLayout = findViewById(R.id.cl_city);
        cardView = findViewById(R.id.cv_acg_city);
        spacer = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        params.width = (context.getResources().getDimensionPixelOffset(R.dimen.x182));
        params.height = (context.getResources().getDimensionPixelOffset(R.dimen.x88));
        spacer.setLayoutParams(params);
    }

    /**
     * An empty or null name is ignored, which leaves the current text unchanged.
     */
    public void setCityName(String nameStr) {
        if (!TextUtils.isEmpty(nameStr))
            cityName.setText(nameStr);
    }

    /**
     * Only a positive resource id is applied, so passing 0 keeps the current icon.
     */
    public void setIcon(int res) {
        if (res > 0)
            cityIcon.setImageResource(res);
    }

    /**
     * Each call builds a new drawable: white fill, a stroke of the x2 dimension in the given
     * colour, and corners of radius x16. It replaces any background that cityLayout had before.
     */
    public void setBackColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        drawable.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.x2), color);
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.x16));
        cityLayout.setBackground(drawable);
    }
}
