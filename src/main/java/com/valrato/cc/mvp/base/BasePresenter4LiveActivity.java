/*
 * Gives a chart-based activity a presenter that is created in onCreate, attached to the activity
 * as its view and detached in onDestroy.
 */
package com.valrato.cc.mvp.base;

import android.os.Bundle;

import com.valrato.cc.activity.chart.AbstractChartActivity;

public abstract class BasePresenter4LiveActivity<V, T extends BasePresenter<V>> extends AbstractChartActivity {

    protected T presenter;

    protected abstract T createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // createPresenter must not return null; the cast to V is unchecked, so the activity is
        // expected to implement V.
        presenter.attachView((V) this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

}
