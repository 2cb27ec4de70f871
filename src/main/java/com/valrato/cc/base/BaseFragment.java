/*
 * Base fragment that inflates a subclass-supplied view, binds it with ButterKnife and then runs a
 * fixed chain of setup hooks. The chain runs right after the view is created, or, when lazyLoad is
 * set, the first time the fragment becomes user-visible with its view in place. onAttach casts the
 * host to BaseActivity and stores it under two field names. The initialized flag keeps the lazy
 * path from running init twice, and it also lets onResume call loadData on each resume of a lazy
 * fragment. Lifecycle and visibility changes are passed to VdsAgent, and the ButterKnife binding
 * is released in onDestroyView.
 */
package com.valrato.cc.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.util.LogUtil;

/**
 * fragment 基类
 */
@Instrumented
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

  /**
   * Host activity, null until onAttach; the cast there throws ClassCastException if the host is
   * not a BaseActivity.
   */
  protected BaseActivity activity;
  /** The same host activity, under the name some fragments use. */
  protected BaseActivity baseActivity;
  /**
   * Set in onCreateView, so a non-null value means the view hierarchy exists; the lazy path checks
   * it before running init.
   */
  protected View contentView;
  /**
   * Handle returned by ButterKnife.bind, used to release the bound view fields when the view is
   * destroyed.
   */
  protected Unbinder unbinder;
  /**
   * Read in onViewCreated, setUserVisibleHint and onResume, so a subclass must set it before
   * onViewCreated runs for it to take effect.
   */
  protected boolean lazyLoad = false;
  /**
   * Only ever set to true, so the lazy path runs init at most once per fragment instance; the
   * non-lazy path in onViewCreated does not read it.
   */
  protected boolean initialized = false;
  /**
   * The view handed to onViewCreated, kept so that a later setUserVisibleHint(true) can pass it to
   * init.
   */
  protected View view;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException here if the host activity does not extend BaseActivity.
    this.activity = (BaseActivity) activity;
    this.baseActivity = this.activity;
    LogUtil.d("activity","current fragment is ----- "+this.getClass().toString());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // ButterKnife binds this fragment's annotated fields to views inside the returned layout, so
    // createView must return a non-null view that contains them.
    contentView = createView(inflater, container, savedInstanceState);
    unbinder = ButterKnife.bind(this, contentView);
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LogUtil.d("activity","onViewCreated ----- " + this.getClass().toString());
    this.view = view;
    // Non-lazy fragments initialize on every view creation, whatever the value of initialized.
    if (!lazyLoad) {
      init(view);
      initialized = true;
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * 初始化视图
   */
  private void init(View view) {
    // Order matters: initView creates the widgets the later steps use, and initData runs last so
    // data lands on ready views.
    initView(view);
    initAdapter();
    setupViews(view);
    initEvents();
    initListener();
    bindViews(view);
    initData();
  }

  @Override
  public void setUserVisibleHint(boolean visible) {
    // VdsAgent is told about the new hint before the framework stores it.
    VdsAgent.setFragmentUserVisibleHint(this, visible);
    super.setUserVisibleHint(visible);
    LogUtil.d("activity",
        this.getClass().toString() + " visible: ----- " + visible + " ----- isInit: ----- "
            + initialized
            + " ----- mInflater: ----- " + contentView);
    // 懒加载：视图已创建且对用户可见时才初始化
    if (lazyLoad && contentView != null && this.view != null && !initialized && getUserVisibleHint()) {
      // A lazy page whose hint turns true before onCreateView sees contentView still null and
      // skips this step; init then waits until the hint is set to true again after the view
      // exists.
      init(this.view);
      initialized = true;
    }
  }

  @Override
  public void onResume() {
    // VdsAgent is notified before the framework resume runs.
    VdsAgent.onFragmentResume(this);
    super.onResume();
    LogUtil.d("activity",
        this.getClass().toString() + " ----- View: --- " + this.view + " ----- isInit: ----- "
            + initialized
            + " ----- mInflater: ----- " + contentView);
    LogUtil.d("activity6","current Fragment is: ----- " + this.getClass().toString());
    // Only lazy fragments that have already run init reload on every resume; non-lazy fragments
    // never reach loadData.
    if (lazyLoad && contentView != null && this.view != null && (initialized)) {
      loadData();
    }
  }

  /**
   * The default name comes from Class.toString, e.g. "class com.example.HomeFragment"; it is what
   * onPageVisible receives.
   */
  protected String getPageName() {
    return getClass().toString();
  }

  private void notifyVisible() {
    if (!isVisibleToUser()) {
      return;
    }
    onPageVisible(getPageName());
  }

  /**
   * A fragment in a pager can be resumed while its hint is false, so both conditions are required.
   */
  public boolean isVisibleToUser() {
    return isResumed() && getUserVisibleHint();
  }

  /**
   * 视图销毁时解绑
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Null when onCreateView never reached the bind call.
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  /**
   * 页面可见
   */
  protected void onPageVisible(String pageName) {
  }

  /**
   * 创建视图
   */
  protected abstract View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState);

  /**
   * 绑定Views
   */
  private void bindViews(View view) {
  }

  /**
   * 初始化视图
   */
  protected abstract void initView(View view);

  /**
   * 设置视图
   */
  private void setupViews(View view) {
  }

  /**
   * 初始化adapter
   */
  private void initAdapter() {
  }

  /**
   * 初始化事件
   */
  protected void initEvents() {
  }

  /**
   * 设置监听 (listeners of the views made in initView)
   */
  protected void initListener() {
  }

  /**
   * 加载数据
   */
  protected void loadData() {

  }

  protected void initData() {
  }

  /**
   * 按id获取title，默认返回空字符串
   */
  protected String getTitleById(int id) {
    return "";
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Called after the framework has applied the hidden state.
    VdsAgent.onFragmentHiddenChanged(this, hidden);
  }

  /**
   * 判断是否需要加载的
   */
  protected boolean isNeedLoad() {
    // Subclasses override this to report whether loading is needed; the base class always answers
    // no.
    return false;
  }

  @Override
  public void onPause() {
    super.onPause();
    // VdsAgent is notified after the framework pause completes.
    VdsAgent.onFragmentPause(this);
  }
}
