/*
 * Wires AcgMapActivity's view fields to views looked up by resource id under one root, and routes
 * clicks on 21 of them into the activity's single onViewClicked method. Each click-bound view is
 * first fetched as a plain View, cast into the typed activity field, and also kept in a private
 * field here so its listener can be removed later. The constructor must run after the activity's
 * layout is in place, since every lookup is required and fails when an id is absent. unbind
 * reverses both steps: it nulls the activity fields, then detaches each stored listener, and may
 * run only once.
 */
package com.valrato.cc.acg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc.view.AcgCityView;
import com.valrato.cc.view.AcgStarView;
import com.valrato.cc.view.MyMapView;
import com.valrato.cc5.R;

/**
 * Implements Unbinder so the owner can release every binding through one call; until then this
 * object holds the activity.
 */
public class AcgMapActivity_ViewBinding implements Unbinder {
  /**
   * Serves as the bound flag: non-null from the constructor until unbind, and a second unbind sees
   * null and throws.
   */
  private AcgMapActivity target;

  /**
   * Views that received a click listener, kept apart from the activity's typed fields because
   * unbind nulls those first and still needs these references to remove each listener.
   */
  private View groupAcgShareView;
  private View ivAcgPositionView;
  private View ivAcgAskView;
  private View clMapSwitchView;
  private View clMapAllShowView;
  private View tvCityTaohuaView;
  private View tvCityXingyunView;
  private View tvCityChengjiuView;
  private View tvCitySumingView;
  private View tvCityXuexiView;
  private View tvCityAnjuView;
  private View tvCityLiliangView;
  private View tvCityMolianView;
  private View tvCityJingxiView;
  private View tvCityMengxiangView;
  private View tvCityChongshengView;
  private View ivAppRightSwitchView;
  private View ivAppRightSearchView;
  private View rlAppTitleView;
  private View ivMapShareCloseView;
  private View ivCityOpenView;

  @UiThread
  public AcgMapActivity_ViewBinding(AcgMapActivity target) {
    // The decor view is the window's top view, so lookups span the whole window, including the
    // tv_app_title view; the content view must already be set or each required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcgMapActivity_ViewBinding(final AcgMapActivity target, View source) {
    this.target = target;

    // Reused scratch reference for each view that gets both a field and a listener; its value is
    // copied into the matching private field before being overwritten.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent under source or
    // the view has the wrong type; the quoted field name only feeds that exception message.
    target.tvMapName = Utils.findRequiredViewAsType(source, R.id.tv_map_name, "field 'tvMapName'", TextView.class);
    target.tvMapDistance = Utils.findRequiredViewAsType(source, R.id.tv_map_distance, "field 'tvMapDistance'", TextView.class);
    // Six AcgStarView fields bound in id order map_snv1 to map_snv6; a renamed layout id fails
    // here at bind time rather than later at use.
    target.mapSnv1 = Utils.findRequiredViewAsType(source, R.id.map_snv1, "field 'mapSnv1'", AcgStarView.class);
    target.mapSnv2 = Utils.findRequiredViewAsType(source, R.id.map_snv2, "field 'mapSnv2'", AcgStarView.class);
    target.mapSnv3 = Utils.findRequiredViewAsType(source, R.id.map_snv3, "field 'mapSnv3'", AcgStarView.class);
    target.mapSnv4 = Utils.findRequiredViewAsType(source, R.id.map_snv4, "field 'mapSnv4'", AcgStarView.class);
    target.mapSnv5 = Utils.findRequiredViewAsType(source, R.id.map_snv5, "field 'mapSnv5'", AcgStarView.class);
    target.mapSnv6 = Utils.findRequiredViewAsType(source, R.id.map_snv6, "field 'mapSnv6'", AcgStarView.class);
    // The description names both the field and the click method, so an absent group_acg_share
    // reports both bindings that depend on it.
    view = Utils.findRequiredView(source, R.id.group_acg_share, "field 'groupAcgShare' and method 'onViewClicked'");
    // castView checks that the found view is a constraint Group before storing it; a mismatch
    // throws here rather than as a ClassCastException later.
    target.groupAcgShare = Utils.castView(view, R.id.group_acg_share, "field 'groupAcgShare'", Group.class);
    groupAcgShareView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click, from this or
    // any other debounced view, is still waiting for its re-enable posted to the main thread, so a
    // rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Every listener in this class forwards to the same onViewClicked with the clicked view,
        // so the activity must tell the sources apart from that View.
        target.onViewClicked(clickedView);
      }
    });
    // Bound without a listener, so clicks on these containers do not reach onViewClicked through
    // this class.
    target.acgMapShareInfo = Utils.findRequiredViewAsType(source, R.id.acg_map_share_info, "field 'acgMapShareInfo'", ConstraintLayout.class);
    target.acgShareRoot = Utils.findRequiredViewAsType(source, R.id.acg_share_root, "field 'acgShareRoot'", ConstraintLayout.class);
    // Same three steps as the group above: plain lookup, typed cast into the activity field, and a
    // private copy for unbind.
    view = Utils.findRequiredView(source, R.id.iv_acg_position, "field 'ivAcgPosition' and method 'onViewClicked'");
    target.ivAcgPosition = Utils.castView(view, R.id.iv_acg_position, "field 'ivAcgPosition'", ImageView.class);
    ivAcgPositionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_acg_ask, "field 'ivAcgAsk' and method 'onViewClicked'");
    target.ivAcgAsk = Utils.castView(view, R.id.iv_acg_ask, "field 'ivAcgAsk'", ImageView.class);
    ivAcgAskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // RecyclerView bound for the activity's own use; this class sets no adapter or listener on it.
    target.rvAcgCity = Utils.findRequiredViewAsType(source, R.id.rv_acg_city, "field 'rvAcgCity'", RecyclerView.class);
    // The ConstraintLayout itself receives the listener; its tv_map_switch and iv_map_switch
    // children are bound further down without listeners.
    view = Utils.findRequiredView(source, R.id.cl_map_switch, "field 'clMapSwitch' and method 'onViewClicked'");
    target.clMapSwitch = Utils.castView(view, R.id.cl_map_switch, "field 'clMapSwitch'", ConstraintLayout.class);
    clMapSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_map_all_show, "field 'clMapAllShow' and method 'onViewClicked'");
    target.clMapAllShow = Utils.castView(view, R.id.cl_map_all_show, "field 'clMapAllShow'", ConstraintLayout.class);
    clMapAllShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.acgMapCities = Utils.findRequiredViewAsType(source, R.id.acg_map_cities, "field 'acgMapCities'", ConstraintLayout.class);
    // Found through the same source root as the map views, which reaches this view because the
    // one-argument constructor passes the decor view.
    target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'tvAppTitle'", TextView.class);
    // Eleven AcgCityView entries follow, each with a field, a private copy and a listener; adding
    // one takes a layout id, an activity field, a private field here and a matching pair of lines
    // in unbind.
    view = Utils.findRequiredView(source, R.id.tv_city_taohua, "field 'tvCityTaohua' and method 'onViewClicked'");
    target.tvCityTaohua = Utils.castView(view, R.id.tv_city_taohua, "field 'tvCityTaohua'", AcgCityView.class);
    tvCityTaohuaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_xingyun, "field 'tvCityXingyun' and method 'onViewClicked'");
    target.tvCityXingyun = Utils.castView(view, R.id.tv_city_xingyun, "field 'tvCityXingyun'", AcgCityView.class);
    tvCityXingyunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_chengjiu, "field 'tvCityChengjiu' and method 'onViewClicked'");
    target.tvCityChengjiu = Utils.castView(view, R.id.tv_city_chengjiu, "field 'tvCityChengjiu'", AcgCityView.class);
    tvCityChengjiuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_suming, "field 'tvCitySuming' and method 'onViewClicked'");
    target.tvCitySuming = Utils.castView(view, R.id.tv_city_suming, "field 'tvCitySuming'", AcgCityView.class);
    tvCitySumingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_xuexi, "field 'tvCityXuexi' and method 'onViewClicked'");
    target.tvCityXuexi = Utils.castView(view, R.id.tv_city_xuexi, "field 'tvCityXuexi'", AcgCityView.class);
    tvCityXuexiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_anju, "field 'tvCityAnju' and method 'onViewClicked'");
    target.tvCityAnju = Utils.castView(view, R.id.tv_city_anju, "field 'tvCityAnju'", AcgCityView.class);
    tvCityAnjuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_liliang, "field 'tvCityLiliang' and method 'onViewClicked'");
    target.tvCityLiliang = Utils.castView(view, R.id.tv_city_liliang, "field 'tvCityLiliang'", AcgCityView.class);
    tvCityLiliangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_molian, "field 'tvCityMolian' and method 'onViewClicked'");
    target.tvCityMolian = Utils.castView(view, R.id.tv_city_molian, "field 'tvCityMolian'", AcgCityView.class);
    tvCityMolianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_jingxi, "field 'tvCityJingxi' and method 'onViewClicked'");
    target.tvCityJingxi = Utils.castView(view, R.id.tv_city_jingxi, "field 'tvCityJingxi'", AcgCityView.class);
    tvCityJingxiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_mengxiang, "field 'tvCityMengxiang' and method 'onViewClicked'");
    target.tvCityMengxiang = Utils.castView(view, R.id.tv_city_mengxiang, "field 'tvCityMengxiang'", AcgCityView.class);
    tvCityMengxiangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city_chongsheng, "field 'tvCityChongsheng' and method 'onViewClicked'");
    target.tvCityChongsheng = Utils.castView(view, R.id.tv_city_chongsheng, "field 'tvCityChongsheng'", AcgCityView.class);
    tvCityChongshengView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The field name differs from its id acg_map; only the id decides which view is found.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.acg_map, "field 'mMapView'", MyMapView.class);
    view = Utils.findRequiredView(source, R.id.iv_app_right_switch, "field 'ivAppRightSwitch' and method 'onViewClicked'");
    target.ivAppRightSwitch = Utils.castView(view, R.id.iv_app_right_switch, "field 'ivAppRightSwitch'", ImageView.class);
    ivAppRightSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_app_right_search, "field 'ivAppRightSearch' and method 'onViewClicked'");
    target.ivAppRightSearch = Utils.castView(view, R.id.iv_app_right_search, "field 'ivAppRightSearch'", ImageView.class);
    ivAppRightSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // mapTool and llAppBack receive no listener from this class.
    target.mapTool = Utils.findRequiredViewAsType(source, R.id.map_tool, "field 'mapTool'", ConstraintLayout.class);
    target.llAppBack = Utils.findRequiredViewAsType(source, R.id.ll_app_back, "field 'llAppBack'", LinearLayout.class);
    // The RelativeLayout at rl_app_title is click-bound as well, so a tap on it reaches
    // onViewClicked as its own source.
    view = Utils.findRequiredView(source, R.id.rl_app_title, "field 'rlAppTitle' and method 'onViewClicked'");
    target.rlAppTitle = Utils.castView(view, R.id.rl_app_title, "field 'rlAppTitle'", RelativeLayout.class);
    rlAppTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Bound as a LinearLayout; the element at iv_app_add must be a LinearLayout or subclass, or
    // castView throws during binding.
    target.ivAppAdd = Utils.findRequiredViewAsType(source, R.id.iv_app_add, "field 'ivAppAdd'", LinearLayout.class);
    // findRequiredView without a cast accepts any View type, as also used for viewShare below.
    target.viewPosition = Utils.findRequiredView(source, R.id.view_position, "field 'viewPosition'");
    target.tvMapSwitch = Utils.findRequiredViewAsType(source, R.id.tv_map_switch, "field 'tvMapSwitch'", TextView.class);
    target.ivMapSwitch = Utils.findRequiredViewAsType(source, R.id.iv_map_switch, "field 'ivMapSwitch'", ImageView.class);
    target.tvMapAllShow = Utils.findRequiredViewAsType(source, R.id.tv_map_all_show, "field 'tvMapAllShow'", TextView.class);
    target.ivMapAllShow = Utils.findRequiredViewAsType(source, R.id.iv_map_all_show, "field 'ivMapAllShow'", ImageView.class);
    target.viewShare = Utils.findRequiredView(source, R.id.view_share, "field 'viewShare'");
    target.ivMapShare = Utils.findRequiredViewAsType(source, R.id.iv_map_share, "field 'ivMapShare'", ImageView.class);
    target.tvMapShare = Utils.findRequiredViewAsType(source, R.id.tv_map_share, "field 'tvMapShare'", TextView.class);
    // Click-bound like the others; its private copy ivMapShareCloseView is released near the end
    // of unbind.
    view = Utils.findRequiredView(source, R.id.iv_map_share_close, "field 'ivMapShareClose' and method 'onViewClicked'");
    target.ivMapShareClose = Utils.castView(view, R.id.iv_map_share_close, "field 'ivMapShareClose'", ImageView.class);
    ivMapShareCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Share-area views, including a second set of six star views and the acgShareScreenShot
    // container, are bound without listeners.
    target.tvAcgShareName = Utils.findRequiredViewAsType(source, R.id.tv_acg_share_name, "field 'tvAcgShareName'", TextView.class);
    target.tvAcgCityName = Utils.findRequiredViewAsType(source, R.id.tv_acg_city_name, "field 'tvAcgCityName'", TextView.class);
    target.ivAcgShareImage = Utils.findRequiredViewAsType(source, R.id.iv_acg_share_image, "field 'ivAcgShareImage'", ImageView.class);
    target.star1 = Utils.findRequiredViewAsType(source, R.id.star1, "field 'star1'", AcgStarView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.star2, "field 'star2'", AcgStarView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.star3, "field 'star3'", AcgStarView.class);
    target.star4 = Utils.findRequiredViewAsType(source, R.id.star4, "field 'star4'", AcgStarView.class);
    target.star5 = Utils.findRequiredViewAsType(source, R.id.star5, "field 'star5'", AcgStarView.class);
    target.star6 = Utils.findRequiredViewAsType(source, R.id.star6, "field 'star6'", AcgStarView.class);
    target.acgShareScreenShot = Utils.findRequiredViewAsType(source, R.id.acg_share_screen_shot, "field 'acgShareScreenShot'", ConstraintLayout.class);
    // ivCityOpen is the last click-bound view; its private copy ivCityOpenView is the final pair
    // cleared in unbind.
    view = Utils.findRequiredView(source, R.id.iv_city_open, "field 'ivCityOpen' and method 'onViewClicked'");
    target.ivCityOpen = Utils.castView(view, R.id.iv_city_open, "field 'ivCityOpen'", ImageView.class);
    ivCityOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // An exception anywhere above leaves earlier fields set and later ones null, with listeners
    // attached only to the views already processed.
    target.cvCityClose = Utils.findRequiredViewAsType(source, R.id.cv_city_close, "field 'cvCityClose'", CardView.class);
    target.ivShareQr = Utils.findRequiredViewAsType(source, R.id.iv_share_qr, "field 'ivShareQr'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and clearing the field first makes a second call fail fast
    // instead of re-nulling fields.
    AcgMapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all 58 activity view fields so the activity holds no view references after unbind;
    // activity code that reads them afterwards gets null.
    target.tvMapName = null;
    target.tvMapDistance = null;
    target.mapSnv1 = null;
    target.mapSnv2 = null;
    target.mapSnv3 = null;
    target.mapSnv4 = null;
    target.mapSnv5 = null;
    target.mapSnv6 = null;
    target.groupAcgShare = null;
    target.acgMapShareInfo = null;
    target.acgShareRoot = null;
    target.ivAcgPosition = null;
    target.ivAcgAsk = null;
    target.rvAcgCity = null;
    target.clMapSwitch = null;
    target.clMapAllShow = null;
    target.acgMapCities = null;
    target.tvAppTitle = null;
    target.tvCityTaohua = null;
    target.tvCityXingyun = null;
    target.tvCityChengjiu = null;
    target.tvCitySuming = null;
    target.tvCityXuexi = null;
    target.tvCityAnju = null;
    target.tvCityLiliang = null;
    target.tvCityMolian = null;
    target.tvCityJingxi = null;
    target.tvCityMengxiang = null;
    target.tvCityChongsheng = null;
    target.mMapView = null;
    target.ivAppRightSwitch = null;
    target.ivAppRightSearch = null;
    target.mapTool = null;
    target.llAppBack = null;
    target.rlAppTitle = null;
    target.ivAppAdd = null;
    target.viewPosition = null;
    target.tvMapSwitch = null;
    target.ivMapSwitch = null;
    target.tvMapAllShow = null;
    target.ivMapAllShow = null;
    target.viewShare = null;
    target.ivMapShare = null;
    target.tvMapShare = null;
    target.ivMapShareClose = null;
    target.tvAcgShareName = null;
    target.tvAcgCityName = null;
    target.ivAcgShareImage = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
    target.star6 = null;
    target.acgShareScreenShot = null;
    target.ivCityOpen = null;
    target.cvCityClose = null;
    target.ivShareQr = null;

    // Detaching each listener drops the anonymous object that captured target, so the views no
    // longer keep the activity reachable; the private reference is then nulled so this binding
    // stops holding the view.
    groupAcgShareView.setOnClickListener(null);
    groupAcgShareView = null;
    ivAcgPositionView.setOnClickListener(null);
    ivAcgPositionView = null;
    ivAcgAskView.setOnClickListener(null);
    ivAcgAskView = null;
    clMapSwitchView.setOnClickListener(null);
    clMapSwitchView = null;
    clMapAllShowView.setOnClickListener(null);
    clMapAllShowView = null;
    // City views are released in the order they were bound; each setOnClickListener call must come
    // before nulling its field, or it would run on a null reference.
    tvCityTaohuaView.setOnClickListener(null);
    tvCityTaohuaView = null;
    tvCityXingyunView.setOnClickListener(null);
    tvCityXingyunView = null;
    tvCityChengjiuView.setOnClickListener(null);
    tvCityChengjiuView = null;
    tvCitySumingView.setOnClickListener(null);
    tvCitySumingView = null;
    tvCityXuexiView.setOnClickListener(null);
    tvCityXuexiView = null;
    tvCityAnjuView.setOnClickListener(null);
    tvCityAnjuView = null;
    tvCityLiliangView.setOnClickListener(null);
    tvCityLiliangView = null;
    tvCityMolianView.setOnClickListener(null);
    tvCityMolianView = null;
    tvCityJingxiView.setOnClickListener(null);
    tvCityJingxiView = null;
    tvCityMengxiangView.setOnClickListener(null);
    tvCityMengxiangView = null;
    tvCityChongshengView.setOnClickListener(null);
    tvCityChongshengView = null;
    // The remaining stored views follow the same pair of steps.
    ivAppRightSwitchView.setOnClickListener(null);
    ivAppRightSwitchView = null;
    ivAppRightSearchView.setOnClickListener(null);
    ivAppRightSearchView = null;
    rlAppTitleView.setOnClickListener(null);
    rlAppTitleView = null;
    ivMapShareCloseView.setOnClickListener(null);
    ivMapShareCloseView = null;
    // Last pair; after it, neither this binding nor its stored views reference the activity
    // through the listeners set here.
    ivCityOpenView.setOnClickListener(null);
    ivCityOpenView = null;
  }
}
