/*
 * Shows a map for one stored chart record. The record is loaded by the id passed to open, and
 * ChartEngine.getACG turns its birth fields into a line string that the map view draws. Tapping a
 * place on the map fills a bottom card with six star scores. A row of eleven city views and a
 * horizontal city list share one index, so selecting a city either way highlights the same
 * position and asks the map to select that city's id. Sharing captures the map, renders a share
 * layout to a bitmap through a Handler message, passes it to ShareBuilder, and retries the capture
 * up to three times when the render gives null.
 */
package com.valrato.cc.acg;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.socks.library.KLog;
import com.valrato.cc.acg.model.AcgCityModel;
import com.valrato.cc.acg.model.MarkerInfo;
import com.valrato.cc.acg.model.PoiInfo;
import com.valrato.cc.acg.search.AcgSearchActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.LoadingDialog;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.AcgCityView;
import com.valrato.cc.view.AcgStarView;
import com.valrato.cc.view.MyMapView;
import com.valrato.cc5.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ACG行星地图界面
 */
public class AcgMapActivity extends BaseActivity {
    /**
     * Log tag passed to KLog when a new record arrives in onActivityResult.
     */
    private static final String TAG = "AcgMapActivity666";
    /**
     * Intent extra key written by open and read back in initViews to look up the record.
     */
    private static final String EXTRA_ACG_MAP_ID = "ACG_MAP_ID";
    /**
     * Request code for the search screen; its result is handled only when the result code is 8888.
     */
    private static final int REQUEST_CODE_SEARCH = 7777;
    /**
     * Map view that draws the lines, markers and city selection; onCreate, onSaveInstanceState and
     * the lifecycle observer drive its lifecycle.
     */
    @BindView(R.id.acg_map)
    MyMapView mMapView;
    /**
     * star1 to star6 show the six scores on the share card, filled by showShareInfo, while mapSnv1
     * to mapSnv6 show the same scores on the map panel via showMapStars.
     */
    @BindView(R.id.star1)
    AcgStarView star1;
    @BindView(R.id.ll_app_back)
    LinearLayout llAppBack;
    @BindView(R.id.tv_app_title)
    TextView tvAppTitle;
    @BindView(R.id.iv_app_add)
    LinearLayout ivAppAdd;
    @BindView(R.id.iv_app_right_switch)
    ImageView ivAppRightSwitch;
    @BindView(R.id.iv_app_right_search)
    ImageView ivAppRightSearch;
    @BindView(R.id.rl_app_title)
    RelativeLayout rlAppTitle;
    @BindView(R.id.map_tool)
    ConstraintLayout mapTool;
    @BindView(R.id.iv_acg_position)
    ImageView ivAcgPosition;
    @BindView(R.id.iv_acg_ask)
    ImageView ivAcgAsk;
    @BindView(R.id.star2)
    AcgStarView star2;
    @BindView(R.id.star3)
    AcgStarView star3;
    @BindView(R.id.star4)
    AcgStarView star4;
    @BindView(R.id.star5)
    AcgStarView star5;
    @BindView(R.id.star6)
    AcgStarView star6;
    @BindView(R.id.map_snv1)
    AcgStarView mapSnv1;
    @BindView(R.id.map_snv2)
    AcgStarView mapSnv2;
    @BindView(R.id.map_snv3)
    AcgStarView mapSnv3;
    @BindView(R.id.map_snv4)
    AcgStarView mapSnv4;
    @BindView(R.id.map_snv5)
    AcgStarView mapSnv5;
    @BindView(R.id.map_snv6)
    AcgStarView mapSnv6;
    @BindView(R.id.tv_map_switch)
    TextView tvMapSwitch;
    @BindView(R.id.tv_map_all_show)
    TextView tvMapAllShow;
    @BindView(R.id.tv_map_share)
    TextView tvMapShare;
    @BindView(R.id.cl_map_switch)
    ConstraintLayout clMapSwitch;
    @BindView(R.id.cl_map_all_show)
    ConstraintLayout clMapAllShow;
    @BindView(R.id.iv_map_switch)
    ImageView ivMapSwitch;
    @BindView(R.id.iv_map_all_show)
    ImageView ivMapAllShow;
    @BindView(R.id.iv_map_share)
    ImageView ivMapShare;
    /**
     * Clicking this group starts the capture-and-share chain in captureAndShare.
     */
    @BindView(R.id.group_acg_share)
    Group groupAcgShare;
    @BindView(R.id.tv_map_distance)
    TextView tvMapDistance;
    @BindView(R.id.tv_map_name)
    TextView tvMapName;
    @BindView(R.id.iv_city_open)
    ImageView ivCityOpen;
    @BindView(R.id.cv_city_close)
    CardView cvCityClose;
    @BindView(R.id.acg_map_cities)
    ConstraintLayout acgMapCities;

    /**
     * Bottom card for the tapped place; its visibility decides whether the back key closes it and
     * whether the show or hide animation runs.
     */
    @BindView(R.id.acg_map_share_info)
    ConstraintLayout acgMapShareInfo;
    @BindView(R.id.iv_map_share_close)
    ImageView ivMapShareClose;
    @BindView(R.id.tv_acg_share_name)
    TextView tvAcgShareName;
    @BindView(R.id.view_share)
    View viewShare;
    @BindView(R.id.view_position)
    View viewPosition;
    @BindView(R.id.tv_acg_city_name)
    TextView tvAcgCityName;
    /**
     * Layout that is drawn into the shared bitmap; the QR image is made visible only for the
     * duration of that draw.
     */
    @BindView(R.id.acg_share_screen_shot)
    ConstraintLayout acgShareScreenShot;
    /**
     * Made visible once the captured map image is loaded, and hidden again when the share UI is
     * dismissed.
     */
    @BindView(R.id.acg_share_root)
    ConstraintLayout acgShareRoot;
    @BindView(R.id.iv_acg_share_image)
    ImageView ivAcgShareImage;
    @BindView(R.id.iv_share_qr)
    ImageView ivShareQr;
    /**
     * initViews collects the eleven city views in this order, and position i here must match
     * position i of the adapter's city list because both are indexed alike.
     */
    @BindView(R.id.tv_city_taohua)
    AcgCityView tvCityTaohua;
    @BindView(R.id.tv_city_xingyun)
    AcgCityView tvCityXingyun;
    @BindView(R.id.tv_city_chengjiu)
    AcgCityView tvCityChengjiu;
    @BindView(R.id.tv_city_suming)
    AcgCityView tvCitySuming;
    @BindView(R.id.tv_city_xuexi)
    AcgCityView tvCityXuexi;
    @BindView(R.id.tv_city_anju)
    AcgCityView tvCityAnju;
    @BindView(R.id.tv_city_liliang)
    AcgCityView tvCityLiliang;
    @BindView(R.id.tv_city_molian)
    AcgCityView tvCityMolian;
    @BindView(R.id.tv_city_jingxi)
    AcgCityView tvCityJingxi;
    @BindView(R.id.tv_city_mengxiang)
    AcgCityView tvCityMengxiang;
    @BindView(R.id.tv_city_chongsheng)
    AcgCityView tvCityChongsheng;

    /**
     * After initViews this holds the list from adapter.getOriginCityList; selectCity resets and
     * sets its clicked flags before handing it back to the adapter.
     */
    private List<AcgCityModel> cityModels = new ArrayList<>();
    private AcgCityAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Counts consecutive null renders; handleScreenshot retries while it is below 3 and resets it
     * to 0 after a successful render.
     */
    private int retryCount = 0;
    @BindView(R.id.rv_acg_city)
    RecyclerView rvAcgCity;
    /**
     * Current chart record; when the id matches nothing it is null, so no lines are drawn and the
     * title keeps its layout text.
     */
    private Item3 item;
    private String itemId;
    /**
     * City views indexed in the same order as cityModels; each view's tag holds its city number.
     */
    private List<AcgCityView> cityViews;

    /**
     * Message 1 renders the share layout: the QR image is shown just for the draw call, so it
     * appears in the bitmap but not on screen, and the bitmap then goes to handleScreenshot.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ivShareQr.setVisibility(View.VISIBLE);
                Bitmap bitmap = view2Bitmap(acgShareScreenShot);
                ivShareQr.setVisibility(View.GONE);
                handleScreenshot(bitmap);
            }
        }
    };

    /**
     * Starts this screen for the given record id; an id that ItemDbHelper cannot find leaves the
     * map without lines.
     */
    public static void open(Context context, String itemId) {
        Intent intent = new Intent(context, AcgMapActivity.class);
        intent.putExtra(EXTRA_ACG_MAP_ID, itemId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acg_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews loads item, which loadAstroLines needs, and the map view
        // receives onCreate before any lines are drawn on it.
        super.onCreate(savedInstanceState);
        mMapView.onCreate(savedInstanceState);
        getLifecycle().addObserver(mMapView);
        initViews();
        loadAstroLines();
        setupMapListeners();
    }

    /** 显示地点详情 */
    private void showPoiDetail(PoiInfo poi) {
        // Called by the map view for a tapped place; a null place is ignored, so the card stays as
        // it was.
        if (poi == null) {
            return;
        }
        Log.d("testno", "select8");
        // The map panel and the share card are both filled from the same place before the card is
        // shown.
        tvMapName.setText(poi.getPoiName());
        tvMapDistance.setText(poi.getDistance());
        showMapStars(poi);
        showShareInfo(poi);
        setShareInfoVisible(true);
    }

    /** 设置分享内容显示 */
    private void setShareInfoVisible(boolean isShow) {
        // The card is shown only when it is GONE, so a tap while it is already up just updates its
        // contents without replaying the slide-in; the map tool buttons are hidden while the card
        // shows.
        if (isShow) {
            if (acgMapShareInfo.getVisibility() == View.GONE) {
                acgMapShareInfo.setVisibility(View.VISIBLE);
                acgMapShareInfo.setAnimation(AnimUtil.moveFromBottom(250L));
                mapTool.setVisibility(View.GONE);
            }
        } else {
            // Hiding always clears the markers and the city selection, even when the card is
            // already gone; a null id with index -1 resets every highlight without selecting
            // anything on the map.
            mMapView.removeAllMarkers();
            selectCity(null, true, false, -1);
            // The card stays visible during the slide-out and becomes GONE only at animation end,
            // while the map tools come back at once.
            if (acgMapShareInfo.getVisibility() == View.VISIBLE) {
                Animation animation = AnimUtil.disappearToBottom(250L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        acgMapShareInfo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                acgMapShareInfo.setAnimation(animation);
                mapTool.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleCities() {
        // Decides the direction from the panel's current visibility, then turns the arrow and
        // animates the panel together.
        if (acgMapCities.getVisibility() != View.VISIBLE) {
            rotateCityArrow(true);
            animateCities(true);
        } else {
            rotateCityArrow(false);
            animateCities(false);
        }
    }

    private void animateCities(boolean isOpen) {
        // When opening, the panel is made visible first so the scale from zero height can be seen;
        // the pivot at top centre makes it unfold downward over 250 ms.
        if (isOpen) {
            acgMapCities.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                   Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(250);
            acgMapCities.startAnimation(scaleAnimation);
        } else {
            // Closing keeps the panel visible while it shrinks toward its top edge and sets GONE
            // only when the animation ends, so toggleCities still treats it as open until then.
            ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                   Animation.RELATIVE_TO_SELF, 0.0f);
            scaleAnimation.setDuration(250);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    acgMapCities.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            acgMapCities.startAnimation(scaleAnimation);
        }
    }

    private void rotateCityArrow(boolean isOpen) {
        // Opening turns the arrow from 0 to 180 degrees and closing from 180 back to 0, so the
        // arrow ends in the position that matches the panel.
        ObjectAnimator rotate =
            ObjectAnimator.ofFloat(ivCityOpen, "rotation", isOpen ? 0f : 180f, isOpen ? 180f : 0);
        rotate.setDuration(250);
        rotate.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the saved state to the map view, matching the bundle that onCreate passes to
        // it.
        mMapView.onSaveInstanceState(outState);
    }

    private void initViews() {
        // Reads the id stored by open; getItemFromDbUtils may return null, and parseAstrocmd runs
        // before the title and the lines use the record.
        itemId = getIntent().getStringExtra(EXTRA_ACG_MAP_ID);
        this.item = ItemDbHelper.getItemFromDbUtils(itemId);
        if (this.item != null) {
            item.parseAstrocmd();
            tvAppTitle.setText(item.name);
        }

        // The adapter gets back the list it produced, so adapter positions are indexes into
        // cityModels.
        adapter = new AcgCityAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvAcgCity.setLayoutManager(layoutManager);
        rvAcgCity.setAdapter(adapter);
        cityModels = adapter.getOriginCityList();
        adapter.setData(cityModels);

        // Clearing markers on the map also closes the place card, and taps in the list go to
        // onCityItemClick by position.
        mMapView.setOnMapMarkerClear(() -> hideShareInfo());
        adapter.setItemClickListener(index -> onCityItemClick(index));

        // cityView
        cityViews = new ArrayList<>();
        cityViews.add(tvCityTaohua);
        cityViews.add(tvCityXingyun);
        cityViews.add(tvCityChengjiu);
        cityViews.add(tvCitySuming);
        cityViews.add(tvCityXuexi);
        cityViews.add(tvCityAnju);
        cityViews.add(tvCityLiliang);
        cityViews.add(tvCityMolian);
        cityViews.add(tvCityJingxi);
        cityViews.add(tvCityMengxiang);
        cityViews.add(tvCityChongsheng);
        // View i takes the name and city number of model i, and the number is stored as the view
        // tag that onViewClicked and selectCity read back. Models beyond the eleven views are
        // skipped, and a city number missing from AcgConstants.starInfos leaves that view's icon
        // unset.
        for (int i = 0; i < cityModels.size(); i++) {
            if (i < cityViews.size()) {
                cityViews.get(i).setTag(cityModels.get(i).getCityNo());
                cityViews.get(i).setCityName(cityModels.get(i).getCityName());
                AcgConstants.StarInfo info = AcgConstants.starInfos.get(cityModels.get(i).getCityNo());
                if (info != null) {
                    cityViews.get(i).setIcon(info.getImageResource());
                }
            }
        }
    }

    private void onCityItemClick(int index) {
        // Selecting from the list neither closes the city panel nor scrolls the list.
        selectCity(cityModels.get(index).getCityNo(), false, false, index);
    }

    /** Load astro lines */
    private void loadAstroLines() {
        // With no record there is nothing to compute, so the map keeps whatever lines it already
        // has.
        if (item == null) {
            return;
        }

        // getACG takes the record's date, time, its timezone as a double, and its x and y; the
        // result is turned into a string, and only a non-empty one is drawn.
        String buffer = ChartEngine.getACG(item.year, item.month, item.day, item.hour, item.minute,
                                        Double.valueOf(item.timezone), item.x, item.y)
            .toString();
        if (!TextUtils.isEmpty(buffer)) {
            mMapView.drawLines(buffer);
        }
    }

    private void showMapStars(PoiInfo poiInfo) {
        // Labels and getters are in the same order as in showShareInfo, so the map panel and the
        // share card show identical scores.
        mapSnv1.setStarNumbers("婚恋", poiInfo.getLove());
        mapSnv2.setStarNumbers("工作", poiInfo.getWork());
        mapSnv3.setStarNumbers("财富", poiInfo.getMoney());
        mapSnv4.setStarNumbers("健康", poiInfo.getHealth());
        mapSnv5.setStarNumbers("旅行", poiInfo.getTravel());
        mapSnv6.setStarNumbers("幸运", poiInfo.getLucky());
    }

    private void setupMapListeners() {
        Log.d("testno", "select7");
        // Routes taps on map places to showPoiDetail.
        mMapView.setOnMapPoiClick(this::showPoiDetail);
    }

    @OnClick({2131297152, 2131297379, 2131296806, 2131296563, 2131296561, 2131297049, 2131297047, 2131298557,
              2131297077, 2131297076, 2131299591, 2131299592, 2131299580, 2131299590, 2131299593, 2131299579,
              2131299586, 2131299588, 2131299585, 2131299587, 2131299581})
    public void onViewClicked(View view) {
        // Dispatches every id listed in the annotation by comparing the clicked view's id.
        switch (view.getId()) {
        case R.id.iv_app_right_switch: // 切换命盘
            // With no self record the user is sent to add one (request 1001), and otherwise to the
            // record list (request 2001); both results return through onActivityResult.
            if (ItemDbHelper.getSelfDoc() == null) {
                openAddDoc();
            } else {
                openDocSwiftList();
            }
            break;
        case R.id.iv_acg_position: // 定位
            // The place card is closed before the map is recentred.
            hideShareInfo();
            mMapView.moveCamera2Center();
            break;
        case R.id.iv_acg_ask:
            AcgInfoActivity.open(this);
            break;
        case R.id.tv_city_chengjiu:
        case R.id.tv_city_anju:
        case R.id.tv_city_taohua:
        case R.id.tv_city_suming:
        case R.id.tv_city_xingyun:
        case R.id.tv_city_xuexi:
        case R.id.tv_city_chongsheng:
        case R.id.tv_city_mengxiang:
        case R.id.tv_city_jingxi:
        case R.id.tv_city_molian:
        case R.id.tv_city_liliang: {
            // Finds the clicked view's position in cityViews and selects the city by its tag,
            // closing the panel and scrolling the list to the same position.
            for (int i = 0; i < cityViews.size(); i++) {
                if (view.getId() == cityViews.get(i).getId()) {
                    selectCity((String)cityViews.get(i).getTag(), true, true, i);
                }
            }
            break;
        }
        case R.id.cl_map_all_show: // 全图显示
            mMapView.moveCamera2All();
            break;
        case R.id.cl_map_switch:
            ToastUtil.showCenter(this, "换一个");
            break;
        case R.id.iv_app_right_search: // 搜索
            // The chosen place comes back through onActivityResult with REQUEST_CODE_SEARCH.
            AcgSearchActivity.open(currentActivity, REQUEST_CODE_SEARCH);
            break;
        case R.id.iv_city_open: // 打开城市列表
            toggleCities();
            break;
        case R.id.iv_map_share_close: // 关闭
            setShareInfoVisible(false);
            break;
        case R.id.group_acg_share: // 分享
            captureAndShare();
            break;
        default:
            break;
        }
    }

    /** Capture view and share */
    private void captureAndShare() {
        // Requests the loading dialog with a delay argument of 500, then asks the map for a
        // screenshot. The chain continues through showShareImage, the handler and
        // handleScreenshot, which calls this method again on a retry.
        LoadingDialog.getInstance().showDelayed(currentActivity, 500);
        mMapView.getMapScreenShot(bitmap -> showShareImage(bitmap));
    }

    private void showShareInfo(PoiInfo poiInfo) {
        // With no record, the share name keeps its previous text.
        if (item != null) {
            tvAcgShareName.setText(item.name);
        }
        // Joins the place's extra text and its name with a full-width colon; for example, extra A
        // and name B give A：B.
        tvAcgCityName.setText(String.format(Locale.CHINA, "%s：%s", poiInfo.getExtra(), poiInfo.getPoiName()));
        star1.setStarNumbers("婚恋", poiInfo.getLove());
        star2.setStarNumbers("工作", poiInfo.getWork());
        star3.setStarNumbers("财富", poiInfo.getMoney());
        star4.setStarNumbers("健康", poiInfo.getHealth());
        star5.setStarNumbers("旅行", poiInfo.getTravel());
        star6.setStarNumbers("幸运", poiInfo.getLucky());
    }

    private void showShareImage(Bitmap bitmap) {
        // Loads the map bitmap through Glide with the options from buildRequestOptions; on success
        // the image goes into the share layout, which is then made visible.
        Glide.with(currentActivity)
            .load(bitmap)
            .apply(buildRequestOptions())
            .into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ivAcgShareImage.setImageDrawable(resource);
                    acgShareRoot.setVisibility(View.VISIBLE);
                    // Rendering is deferred with post so the share layout is laid out with the new
                    // image before view2Bitmap reads its measured size.
                    acgShareScreenShot.post(() -> {
                        sendHandlerMessage();
                    });
                }

                private void sendHandlerMessage() {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // On a load failure the dialog is dismissed and a toast asks the user to try
                    // again; retryCount does not change here.
                    super.onLoadFailed(errorDrawable);
                    LoadingDialog.getInstance().dismiss();
                    ToastUtil.show(currentActivity, "分享失败，请重试");
                }
            });
    }

    private void handleScreenshot(Bitmap bitmap) {
        // A null render starts a new capture only while retryCount is below 3. The count goes 1,
        // 2, 3 over three retries, so a fourth null in a row ends the retries.
        if (bitmap == null) {
            if (retryCount < 3) {
                retryCount++;
                captureAndShare();
            }
        } else {
            // On success the counter is reset for the next share, and the place card and loading
            // dialog are closed before the share sheet opens.
            retryCount = 0;
            setShareInfoVisible(false);
            LoadingDialog.getInstance().dismiss();
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE)
                .withImage(bitmap)
                .setDialogTransparent()
                .setShareCallback(new ShareCallback() {
                    @Override
                    public void onShareUIDismiss() {
                        super.onShareUIDismiss();
                        // When the share UI is dismissed, the QR image is set visible again and
                        // the share layout is hidden.
                        ivShareQr.setVisibility(View.VISIBLE);
                        acgShareRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onShareUIShow() {
                        super.onShareUIShow();
                    }
                })
                .commonShare();
        }
    }

    /**
     * 把一个View转换成图片
     *
     */
    public Bitmap view2Bitmap(View view) {
        // Draws the view onto an ARGB_4444 bitmap of its measured width and height, so the view
        // must already have been measured; it returns null only for a null view.
        if (view == null) {
            return null;
        }
        // 创建对应大小的bitmap
        Bitmap bitmap =
            Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public Bitmap imgRes2Bitmap() {
        // Decodes the QR drawable from raw resources, preferring ARGB_4444; BitmapFactory returns
        // null when the stream cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        InputStream open = getResources().openRawResource(R.drawable.acg_share_qr);
        Bitmap btp = BitmapFactory.decodeStream(open, null, options);
        return btp;
    }

    /**
     * 将2个bitmap合并为一个bitmap
     */
    public Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        try {
            // Returns null when either input is null, or when allocation throws OutOfMemoryError.
            if (firstBitmap == null || secondBitmap == null) {
                KLog.e("firstBitmap or secondBitmap is null");
                return null;
            } else {
                // The result is as wide as the first bitmap and as tall as both together minus
                // space, so the second overlaps the first by space pixels; a 1080x1920 first
                // bitmap, a 300-high second and a space of 16 give a 1080x2204 canvas.
                int secondBitmapHeight = secondBitmap.getHeight();
                int space = currentActivity.getResources().getDimensionPixelOffset(R.dimen.x16);
                Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
                    firstBitmap.getHeight() + secondBitmapHeight - space, firstBitmap.getConfig());
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                // The whole canvas is filled white before either bitmap is drawn.
                canvas.drawRect(0, 0, firstBitmap.getWidth(),
                    firstBitmap.getHeight() + secondBitmapHeight - space, paint);
                Matrix firstMatrix = new Matrix();
                firstMatrix.postTranslate(0, 0);
                canvas.drawBitmap(firstBitmap, firstMatrix, null);
                Matrix secondMatrix = new Matrix();
                secondMatrix.setScale(firstBitmap.getWidth() / secondBitmap.getWidth(),
                    secondBitmap.getHeight() / secondBitmap.getHeight());
                // The second bitmap is moved across by half the width difference and down by the
                // first height minus space; with widths 1080 and 300 and the numbers above, that
                // is 390 across and 1904 down.
                secondMatrix.postTranslate(firstBitmap.getWidth() / 2 - secondBitmap.getWidth() / 2,
                    firstBitmap.getHeight() - space);
                canvas.drawBitmap(secondBitmap, secondMatrix, null);
                return bitmap;
            }
        } catch (OutOfMemoryError error) {
            Log.d("OutOfMemory", "merge " + error.toString());
            return null;
        }
    }

    private RequestOptions buildRequestOptions() {
        // Caches everything on disk, uses a 60000 ms timeout and high priority, and applies a
        // centre crop before rounding the corners by the x10 dimension.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .timeout(60000)
            .priority(Priority.HIGH)
            .transforms(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.x10)));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open place card and leaves the screen only when the card is hidden.
        if (acgMapShareInfo.getVisibility() == View.VISIBLE) {
            setShareInfoVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    private void selectCity(String selectedCityId, boolean isCloseList, boolean isScroll, int index) {
        // isCloseList closes the city panel if it is open, isScroll scrolls the list to index, and
        // index -1 means nothing is highlighted; any other index must be valid in both cityModels
        // and cityViews.
        if (isCloseList && acgMapCities.getVisibility() == View.VISIBLE) {
            toggleCities();
        }
        // All flags and backgrounds are reset first so that at most one city stays highlighted.
        for (AcgCityModel model : cityModels) {
            model.setClicked(false);
        }
        for (AcgCityView cityView : cityViews) {
            cityView.setBackColor(Color.WHITE);
        }
        // The chosen view takes the colour of its tag's entry in AcgConstants.starInfos and stays
        // white if there is no entry.
        if (index != -1) {
            cityModels.get(index).setClicked(true);
            AcgConstants.StarInfo info = AcgConstants.starInfos.get((String)cityViews.get(index).getTag());
            if (info != null) {
                cityViews.get(index).setBackColor(info.getColor());
            }
        }
        adapter.setData(cityModels);
        if (isScroll && index >= 0) {
            smoothScrollToCity(index);
        }

        // The map is asked to select a city only for a non-empty id, so the reset call from
        // setShareInfoVisible leaves the map's selection alone.
        if (!TextUtils.isEmpty(selectedCityId)) {
            mMapView.selectCity(selectedCityId);
        }
    }

    private void smoothScrollToCity(int item) {
        // Hands the list's layout manager a CityLinearSmoothScroller aimed at the given position.
        CityLinearSmoothScroller smoothScroller = new CityLinearSmoothScroller(this);
        smoothScroller.setTargetPosition(item);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2001 with result code 3002 comes back from the record list; the returned id is
        // looked up again, the lines are redrawn and the card is closed.
        if (requestCode == 2001 && resultCode == 3002) {
            // 从替换命盘界面返回
            if (data != null) {
                itemId = data.getStringExtra("itemId");
                item = ItemDbHelper.getItemFromDbUtils(itemId);
                if (item != null) {
                    item.parseAstrocmd();
                    tvAppTitle.setText(item.name);
                    loadAstroLines();
                    hideShareInfo();
                }
            }
        } else if (requestCode == 1001 && resultCode == 3001) {
            // 从添加命盘界面返回
            if (data != null) {
                // Request 1001 with result code 3001 comes back from the add-record screen; the
                // record arrives serialized in the item bundle, and its own itemId replaces the
                // stored id.
                item = (Item3)data.getBundleExtra("item").getSerializable("item");
                if (item != null) {
                    item.parseAstrocmd();
                    KLog.d(TAG, "onActivityResult === " + item.toString());
                    tvAppTitle.setText(item.name);
                    itemId = item.itemId;
                    loadAstroLines();
                    hideShareInfo();
                }
            }
        } else if (requestCode == REQUEST_CODE_SEARCH && resultCode == 8888) {
            handleSearchResult(data);
        }
    }

    private void hideShareInfo() {
        // Shared by the marker-clear callback, recentring, and both record-change results.
        setShareInfoVisible(false);
    }

    private void handleSearchResult(Intent data) {
        if (data != null) {
            // The result is either one parcelable MarkerInfo or a serializable list, and only the
            // first entry of a list is placed on the map.
            Object object = data.getParcelableExtra("map_poi_result");
            if (object instanceof MarkerInfo) {
                mMapView.addMarkerToMap((MarkerInfo)object, 17);
            } else {
                try {
                    // The cast is unchecked, so a list holding other types fails only at get(0),
                    // still inside the try where the error is logged.
                    ArrayList<MarkerInfo> markerInfoList =
                        (ArrayList<MarkerInfo>)(data.getSerializableExtra("map_poi_result"));
                    if (markerInfoList != null && markerInfoList.size() > 0) {
                        mMapView.addMarkerToMap(markerInfoList.get(0), 17);
                    }
                } catch (Exception e) {
                    KLog.d(e.toString());
                }
            }
        }
    }

    private void openDocSwiftList() {
        // Opens the record list with request 2001, which onActivityResult matches with result code
        // 3002.
        Intent intent = new Intent(currentActivity, DocSwiftListActivity.class);
        intent.putExtra("from", "ChartActivity");
        intent.putExtra("nowJump", false);
        ActivityUtil.startActivityForResultSlideInRight(currentActivity, intent, 2001);
    }

    private void openAddDoc() {
        // Opens the add-record screen in self mode with request 1001, which onActivityResult
        // matches with result code 3001.
        Intent intent = new Intent(currentActivity, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(currentActivity, intent, 1001);
    }
}
