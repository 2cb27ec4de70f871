package com.valrato.cc.mvp.base;

import android.os.Bundle;

import com.valrato.cc.base.BaseFragment;

/**
 * Fragment base: createPresenter must return the presenter, which is created in onCreate and
 * detached in onDestroy.
 */
public abstract class BasePresenterFragment<V, T extends BasePresenter<V>> extends BaseFragment {

	protected T presenter;

	protected abstract T createPresenter();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		presenter = createPresenter();
		// Unchecked cast; the fragment must implement V.
		presenter.attachView((V) this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.detachView();
	}

}
