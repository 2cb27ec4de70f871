/*
 * Binds and clears the activity's docUtilBar field. The constructor looks up doc_util_bar under
 * the given root view, or under the window's decor view when no root is given, and unbind sets the
 * field back to null.
 */
package com.valrato.cc.mvp.astrochart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrato.cc.view.DocUtilBar;
import com.valrato.cc5.R;

public class AstroAllViewActivity_ViewBinding implements Unbinder {
    private AstroAllViewActivity activity;

    @UiThread
    public AstroAllViewActivity_ViewBinding(AstroAllViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AstroAllViewActivity_ViewBinding(AstroAllViewActivity activity, View rootView) {
        this.activity = activity;

        // findRequiredViewAsType throws if the view is missing or is of another type.
        activity.docUtilBar = Utils.findRequiredViewAsType(rootView, R.id.doc_util_bar, "field 'docUtilBar'", DocUtilBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AstroAllViewActivity activity = this.activity;
        // A second unbind throws, because the first one drops the activity reference.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        activity.docUtilBar = null;
    }
}
