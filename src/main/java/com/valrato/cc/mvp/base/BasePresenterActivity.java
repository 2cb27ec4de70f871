/*
 * Gives an activity a presenter that is created and attached in onCreate and detached in
 * onDestroy.
 */
package com.valrato.cc.mvp.base;

import android.os.Bundle;

import com.valrato.cc.base.BaseActivity;

public abstract class BasePresenterActivity<V, T extends BasePresenter<V>> extends BaseActivity {

    protected T presenter;

    protected abstract T createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // createPresenter must not return null; the unchecked cast expects the activity to
        // implement V.
        presenter.attachView((V) this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

}
