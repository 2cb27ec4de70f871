/*
 * Holds the view for a presenter through a weak reference, so the presenter alone does not keep
 * the view reachable; getView returns null before attachView, after detachView, or once the view
 * has been collected.
 */
package com.valrato.cc.mvp.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> {
    protected Reference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    protected V getView() {
        if (isViewAttached()) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Calling it again is harmless, because the reference is already null.
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
