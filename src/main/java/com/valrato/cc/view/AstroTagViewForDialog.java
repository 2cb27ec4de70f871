/*
 * A variant of the tag tile used inside the add-profile dialog. It uses its own layout, replaces
 * length-based sizing with auto-sizing, and turns off navigation on tap.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valrato.cc5.R;

public class AstroTagViewForDialog extends AstroTagView {
    public AstroTagViewForDialog(Context context) {
        super(context);
    }

    public AstroTagViewForDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setTopTextSizeByTextLength(int length) {
        // The title length is ignored here. The title auto-sizes uniformly between 12sp and 19sp
        // in 1sp steps to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(topTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(topTextView,12, 19, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    @Override
    protected boolean canGoTag() {
        // The tap listener still reports to VdsAgent, but goTag is never called.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.astro_tag_view_for_dialog;
    }
}
