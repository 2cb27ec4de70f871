/*
 * Shows a compatibility score between two charts and plays it back one scoring point at a time.
 * Both chart records are looked up in two local databases, and any that are missing are fetched
 * from the server. Once two JSON records are ready, renderScore runs the chart engine, fills the
 * header and starts ScoreTickerThread after a delay. That thread sends a message each second, and
 * ScoreMessageHandler then adds one ScoreItem to the list and raises the animated total. The share
 * buttons capture the screen as an image and hand it to ShareBuilder, optionally uploading it
 * first.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.FileInitializer;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.adapter.ScoreAdapter;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreItem;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.view.RiseNumberTextView;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads every input from the "bundle" extra of the launching Intent, and the "wxUid" extra for the
 * share image; the type value decides which buttons appear.
 */
public class ConnectScoreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order matters: initData fills ids and names, initViews inflates footerView
        // before bindListeners uses it, and fetchConnectItems may call renderScore synchronously
        // when both records are cached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_score);
        initData();
        initViews();
        bindListeners();
        fetchConnectItems();
        shownItems = new ArrayList<>();
        // The header is added before setAdapter, which older Android releases require for ListView
        // headers.
        listView.addHeaderView(headerView);
        // The adapter starts with no data; the handler later passes it the growing shownItems
        // list.
        itemAdapter = new ScoreAdapter(ConnectScoreActivity.this, null);
        listView.setAdapter(itemAdapter);
        listView.setDividerHeight(0);
        // The "user" and "wx" types hide the chart-compare button and show the share row instead;
        // "yuanfen" keeps the compare button; any other type leaves both as laid out.
        if ("user".equals(type) || "wx".equals(type)) {
            compareButton.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(compareButton, View.INVISIBLE);
            shareButton.setText("分享给小伙伴");
            shareLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
        } else if ("yuanfen".equals(type)) {
            compareButton.setText("合盘");
            compareButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(compareButton, View.VISIBLE);
        }
    }

    private void bindListeners() {
        footerView.setOnClickListener(this);
    }

    private void initData() {
        // Two local stores are opened: self_item.db is searched first and all_item.db second, as
        // findItem shows.
        selfItemDb = com.lidroid.xutils.DbUtils.create(this, "self_item.db");
        allItemDb = com.lidroid.xutils.DbUtils.create(this, "all_item.db");
        imageLoader = ItemDbHelper.getBitmapUtils(this, R.drawable.empty_photo);
        // The progress dialog stays up until renderScore dismisses it, or until the activity
        // finishes on failure.
        showDialog();
        ticker = new ScoreTickerThread();
        itemJsons = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // getBundleExtra returns null when the extra is absent, so this activity always expects to
        // be started with the "bundle" extra.
        item1Id = bundle.getString("item1Id");
        item2Id = bundle.getString("item2Id");
        item1Name = bundle.getString("item1name");
        item2Name = bundle.getString("item2name");
        item1Icon = bundle.getString("item1icon");
        type = bundle.getString("type");
        score = bundle.getString("score");
        // decrypt selects network image loading in renderScore and, together with isCheck, gates
        // the score comparison report.
        decrypt = bundle.getBoolean("decrypt");
        item2Icon = bundle.getString("item2icon");
        checkEnabled = bundle.getBoolean("isCheck");

        Log.d("conntect", item1Id + " " + item2Id + " ");

        if (item1Icon != null && !item1Icon.startsWith("http://") && !item1Icon.startsWith("https://")) {
            item1Icon = "sys://" + item1Icon;
        }

        if (item2Icon != null && !item2Icon.startsWith("http://") && !item2Icon.startsWith("https://")) {
            item2Icon = "sys://" + item2Icon;
        }
    }

    private void initViews() {
        topFragment = (FrameLayout) findViewById(R.id.top_fragment);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_score_footer, null);
        versionText = (TextView) footerView.findViewById(R.id.tv_version);
        headerView = LayoutInflater.from(this).inflate(R.layout.score_item_head, null);
        leftText = (TextView) headerView.findViewById(R.id.tv_rys_left);
        compareButton = (TextView) findViewById(R.id.tv_app_share);
        compareButton.setText("合盘");
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        compareButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        topText = (TextView) findViewById(R.id.tv_top);
        rightText = (TextView) headerView.findViewById(R.id.tv_rys_right);
        scoreText = (RiseNumberTextView) headerView.findViewById(R.id.tv_score);
        if (FileInitializer.getHomeNumberTf() != null) {
            scoreText.setTypeface(FileInitializer.getHomeNumberTf());
        }
        leftIcon = (ImageView) headerView.findViewById(R.id.left_icon);
        rightIcon = (ImageView) headerView.findViewById(io.rong.imlib.R.id.right_icon);
        quantityText = (TextView) headerView.findViewById(R.id.tv_quantity);
        textLayout = (LinearLayout) findViewById(R.id.ll_connect_text);
        progressLayout = (RelativeLayout) findViewById(R.id.ll_connect_progress);
        topImage = (ImageView) findViewById(R.id.iv_top);
        bottomImage = (ImageView) findViewById(R.id.iv_bottom);
        listView = (ListView) findViewById(R.id.item_list);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("缘分评分");
        // The strip is 320 by 40 dp in blue1_new_cece; loadImage can overlay it at the bottom of a
        // photo when doodled is true.
        doodleBitmap =
            ItemDbHelper.getARectBitmap(DensityUtil.dip2px(ConnectScoreActivity.this, 320.0F), DensityUtil.dip2px(ConnectScoreActivity.this, 40.0F),
                getResources().getColor(R.color.blue1_new_cece));
        userShareImage = (ImageView) findViewById(R.id.iv_user_share);
        userShareImage1 = (ImageView) findViewById(R.id.iv_user_share_1);
        // The hidden share image is loaded now so it has already been drawn by the time
        // shareToPlatform captures the share layout.
        imageLoader.display(userShareImage, UrlBuilder.getScoreShare(getIntent().getStringExtra("wxUid"), item2Id));
    }

    /**
     * Builds itemJsons so that index 0 holds the first chart and index 1 the second, and fetches
     * from the server only the records that are not cached.
     */
    private void fetchConnectItems() {
        List<String> itemToFetch = new ArrayList<>();
        // Without an item1 name, item1 is always fetched from the server, even if it is cached
        // locally.
        if (item1Name == null) {
            itemToFetch.add(item1Id);
        } else {
            Item3 item = findItem(item1Id);
            if (item == null) {
                itemToFetch.add(item1Id);
            } else {
                itemJsons.add(item.toJson());
            }
        }

        Item3 item = findItem(item2Id);
        if (item == null) {
            itemToFetch.add(item2Id);
        } else {
            itemJsons.add(item.toJson());
        }

        if (itemToFetch.size() > 0) {
            String item1 = null;
            String item2 = null;
            // The list holds at most two ids, so only the single-id and two-id cases carry a
            // request.
            switch (itemToFetch.size()) {
                case 1:
                    item1 = itemToFetch.get(0);
                    break;
                case 2:
                    item1 = itemToFetch.get(0);
                    item2 = itemToFetch.get(1);
                    break;
                default:
                    return;
            }

            // Records whether the first fetched id is item1, which decides where the server's
            // first record is inserted.
            final boolean item1Fetched = TextUtils.equals(itemToFetch.get(0), item1Id);
            ApiClient.getInstance().getConnectItem3(item1, item2, new ApiCallback() {
                @Override
                public void success(JSONObject response) {
                    Log.d("getConnectItem3", "success ----- " + response.toString());
                    try {
                        if (response.getInt("error") == 3) {
                            ToastUtil.show(ConnectScoreActivity.this, response.getString("message"));
                        } else if (response.getInt("error") == 0) {
                            JSONObject item = response.getJSONObject("item");
                            String json1 = AbstractChartActivity.itemToJson(item);
                            // A fetched item1 goes first, and other server items are appended after
                            // any cached item. renderScore always scores only the first two entries.
                            itemJsons.add(item1Fetched ? 0 : itemJsons.size(), json1);
                            // If the response has no "item2" object, getJSONObject throws, the
                            // append is skipped and renderScore still runs with what is already in
                            // the list.
                            JSONObject item2 = response.getJSONObject("item2");
                            String json2 = AbstractChartActivity.itemToJson(item2);
                            itemJsons.add(json2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after error 3 and other error codes as well; renderScore returns at
                    // once if fewer than two records are present.
                    renderScore();
                }

                @Override
                public void check(String message) {
                    PageRouter.startActivityToLoginOrBindPhone(ConnectScoreActivity.this, message);
                }

                @Override
                public void fail(String message) {
                    ToastUtil.show(ConnectScoreActivity.this, message);
                    // A failed fetch closes the screen, since no score can be drawn without both
                    // records.
                    ConnectScoreActivity.this.finish();
                    Log.d("getConnectItem3", "fail ----- " + message);
                }
            });
        } else {
            renderScore();
        }
    }

    /**
     * Loads path into the view through imageLoader and shows the result with the default
     * round-image animation; doodled adds doodleBitmap along the bottom first. Failed loads leave
     * the view unchanged.
     */
    private void loadImage(ImageView item1, String path, final boolean doodled) {
        imageLoader.display(item1, path, new com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, com.lidroid.xutils.bitmap.BitmapDisplayConfig bitmapDisplayConfig, com.lidroid.xutils.bitmap.callback.BitmapLoadFrom bitmapLoadFrom) {
                if (doodled) {
                    ItemDbHelper.setDefaultRoundImageAnimation(imageView, ItemDbHelper.doodleInBottom(bitmap, doodleBitmap));
                } else {
                    ItemDbHelper.setDefaultRoundImageAnimation(imageView, bitmap);
                }
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

            }
        });
    }

    /**
     * Needs two records in itemJsons. It expects a JSON object from ChartEngine.getScore with
     * "ver", "name_1", "totalScore" and a "list" of scoring points. A missing name_1 or list
     * throws JSONException, which shows an error toast and closes the screen.
     */
    private void renderScore() {
        if (itemJsons == null || itemJsons.size() < 2) {
            return;
        }
        final String scoreString = ChartEngine.getScore(itemJsons.get(0), itemJsons.get(1), null);
        try {
            JSONObject json = new JSONObject(scoreString);
            version = json.optString("ver");
            if (!StringUtil.isBlank(version)) {
                // A blank version leaves the footer text as laid out; the same version string is
                // later passed to the footer link.
                versionText.setText("测测打分引擎V" + version);
            }

            // With decrypt the icons are loaded from their paths. Without it, each icon uses a
            // bundled drawable named after the lower-cased icon string plus "_old"; getIdentifier
            // returns 0 when no such drawable exists.
            if (decrypt) {
                loadImage(topImage, item1Icon, false);
                loadImage(bottomImage, item2Icon, false);
                loadImage(leftIcon, item1Icon, false);
                loadImage(rightIcon, item2Icon, false);
            } else {
                ItemDbHelper.showRoundResImage(ConnectScoreActivity.this, topImage, item1Icon, getResources().getIdentifier(
                    "drawable/" + item1Icon.toLowerCase() + "_old", null,
                    getPackageName()));
                ItemDbHelper.showRoundResImage(ConnectScoreActivity.this, bottomImage, item2Icon, getResources().getIdentifier(
                    "drawable/" + item2Icon.toLowerCase() + "_old", null,
                    getPackageName()));
                ItemDbHelper
                        .showRoundResImage(ConnectScoreActivity.this, leftIcon, item1Icon, getResources().getIdentifier("drawable/" + item1Icon.toLowerCase() + "_old", null,
                                getPackageName()));
                ItemDbHelper
                        .showRoundResImage(ConnectScoreActivity.this, rightIcon, item2Icon, getResources().getIdentifier("drawable/" + item2Icon.toLowerCase() + "_old", null,
                                getPackageName()));
            }

            // The engine's name for the first chart wins over the passed-in item1 name; the second
            // chart always uses the passed-in name.
            String text = json.getString("name_1");
            if (!TextUtils.isEmpty(text)) {
                topText.setText(text);
                leftText.setText(text);
            } else {
                topText.setText(item1Name);
                leftText.setText(item1Name);
            }
            bottomText.setText(item2Name);
            rightText.setText(item2Name);

            topFragment.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(topFragment, View.VISIBLE);
            dismissDialog();
            // optInt yields 0 when totalScore is missing, so the animation would then count toward
            // zero.
            totalScore = json.optInt("totalScore");
            JSONArray array = json.getJSONArray("list");
            // scoreItems is rebuilt here and is what both the ticker loop and the handler walk
            // through, one entry per message.
            scoreItems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                scoreItems.add(ScoreItem.parseJson(object.toString()));
            }

            Log.d("connect", "itemId1: " + item1Id + " itemId2: " + item2Id + " " + totalScore + "  " + score);
            // Reports a mismatch only when checking is on and images are decrypted. Example: an
            // engine total of 85 against a passed score of "80" compares "85" with "80" and sends
            // both values; a null score never equals, so it is always reported.
            if (checkEnabled && !TextUtils.equals("" + totalScore, score) && decrypt) {
                ApiClient.getInstance().companeScore(PrefsUtil.getUserId(), item2Id, "" + totalScore, score, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        Log.d("companeScore", "success ----- " + response.toString());
                    }

                    @Override
                    public void fail(String message) {
                        Log.d("companeScore", "fail ----- " + message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
            }

            // After 2000 ms the placeholder text and progress areas are hidden and the ticker
            // starts; the handler's first update comes about one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(textLayout, View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(progressLayout, View.GONE);
                    ticker.start();
                }
            }, 2000);

            // A total of 80 or more sends a "score" message for a second item whose id starts with
            // "stff"; 79 or an empty id sends nothing.
            if (totalScore >= 80 && !TextUtils.isEmpty(item2Id) && item2Id.startsWith("stff")) {
                ApiClient.getInstance().setPrivateMsg(item2Id, "score", new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        Log.d("setPrivateMsg", "success ----- " + response.toString());
                    }

                    @Override
                    public void fail(String message) {
                        Log.d("setPrivateMsg", "fail ----- " + message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(this, "对方数据错误，请稍后再试");
            finish();
        }
    }

    /**
     * Shows the share overlay views, waits 200 ms so they are laid out and drawn, then captures
     * the rl_share view into a temporary file and shares it. The overlay is hidden again inside
     * the same delayed task.
     */
    private void shareToPlatform(final SharePlatform platform) {
        final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_user_share);
        listView.smoothScrollToPosition(0);
        userShareImage.setVisibility(View.VISIBLE);
        userShareImage1.setVisibility(View.VISIBLE);
        ll.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(ll, View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(item1Name)) {
                    item1Name = PrefsUtil.getUserName();
                }
                String imagePath = BitmapUtil.saveBitmap(ConnectScoreActivity.this, BitmapUtil.getRootBitmap(ConnectScoreActivity.this, R.id.rl_share), "temp");
                // The share title joins the two names with the and and de_lot string resources; an
                // empty item1 name is first replaced by the stored user name.
                shareWeb(platform, item1Name + getString(R.string.and) + item2Name + getString(R.string.de_lot), imagePath);
                userShareImage.setVisibility(View.GONE);
                userShareImage1.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ll, View.GONE);
            }
        }, 200);

    }

    // 其他平台分享
    private void shareWeb(SharePlatform platform, String note, String imagePath) {
        try {
            // The web URL is an empty string here, so the share carries the title, description and
            // local thumbnail image.
            ShareBuilder builder = new ShareBuilder(activity);
            builder.setPlatform(platform).setShareType(ShareType.WEBURL).withWeb("").setWebTitle(note).setWebThumbImage(imagePath)
                    .setWebDescription(note).share();
        } catch (NullPointerException e) {
            // A NullPointerException thrown while building or sending the share is logged, and the
            // dialog is dismissed either way.
            LogUtil.e("TodayFortune", "null", e.toString());
        }
        dismissDialog();
    }

    // 上传分享图片
    private void uploadShareImage(final String imagePath, final String key) {
        // Requests an upload token for "cece-share", then runs ChartShareTask with the image path,
        // token and key. Failures are only logged, so sharing does not wait for the upload.
        ApiClient.getInstance().getToken("cece-share", new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                try {
                    Log.d("getToken", "success ----- " + response.toString());
                    String token = response.getString("token");
                    new ChartShareTask(imagePath, token, key).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                Log.d("getToken", "fail ----- " + message);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Setting shownCount to 1000 ends the ticker loop, whose condition shownCount <
        // scoreItems.size() turns false for any list of fewer than 1000 items.
        shownCount = 1000;
        super.onDestroy();
        // Removes pending animation messages so no list or score update runs after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.foot_view:
                // Opens the scoring-engine page built from the version read in renderScore; it is
                // null if no score was rendered.
                PageRouter.go(this, UrlBuilder.getWxdf(version), null);

                break;
            case R.id.tv_app_share:
                UserEventTracker.getInstance(this).setUserEvent("click_yuanfen_hepan");
                Intent chartIntent = new Intent(this, ChartActivity.class);
                chartIntent.putExtra("fromItemId", item1Id);
                chartIntent.putExtra("toItemId", item2Id);
                // The command string joins both ids; for ids "a1" and "b2" it becomes
                // "cat^xp|ct^6|id^a1|id2^b2".
                chartIntent.putExtra("cmd", "cat^xp|ct^6|id^" + item1Id + "|id2^" + item2Id);
                ActivityUtil.startActivitySlideInRight(this, chartIntent);
                break;
            case R.id.tv_share:
                UserEventTracker.getInstance(this).setUserEvent("click_yuanfen_share");
                // The "wx" type shares to the WEIXIN_CIRCLE platform through the captured overlay.
                // Other types scroll to the top, wait 200 ms so the header is on screen, and then
                // capture the whole content view in shareCommon.
                if (TextUtils.equals("wx", type)) {
                    shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
                } else {
                    showDialog();
                    listView.smoothScrollToPosition(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            if (TextUtils.isEmpty(item1Name)) {
                                item1Name = PrefsUtil.getUserName();
                            }
                            shareCommon(item1Name + getString(R.string.and) + item2Name + getString(R.string.de_lot));
                        }
                    }, 200);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds a cached chart record by itemId. A null or empty id returns the first record in
     * self_item.db. Otherwise self_item.db is searched, and if that fails or finds nothing,
     * all_item.db is searched. A database error in the second store, or no match in either,
     * returns null.
     */
    private Item3 findItem(String itemId) {
        try {
            if (itemId == null || itemId.equals("")) {
                return selfItemDb.findFirst(Item3.class);
            }

            Item3 item = null;
            try {
                // A DbException from this query is caught locally, so the lookup still falls
                // through to all_item.db.
                item = selfItemDb.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(Item3.class).where("itemId", "=", itemId));
            } catch (com.lidroid.xutils.exception.DbException e) {
                e.printStackTrace();
            }
            if (item == null) {
                return allItemDb.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(Item3.class).where("itemId", "=", itemId));
            } else {
                return item;
            }
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Created with the activity, so onDestroy can clear its queue.
     */
    private final ScoreMessageHandler messageHandler = new ScoreMessageHandler(this);

    /**
     * Handles message 1 only and reads all animation state through activityRef, skipping the
     * message when the reference has been cleared. Each message either reveals the next scoring
     * point or, once all are shown, finishes the total and adds the footer.
     */
    private final class ScoreMessageHandler extends Handler {
        final WeakReference<ConnectScoreActivity> activityRef;

        ScoreMessageHandler(ConnectScoreActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectScoreActivity activity = activityRef.get();
            if (msg.what == 1 && activity != null) {
                // Example: shownScore 40 with a next point of 15 becomes 55. If totalScore is 50,
                // the text is set straight to "50" rather than animated past the total.
                if (activity.shownCount < activity.scoreItems.size()) {
                    int oldScore = activity.shownScore;
                    activity.shownScore += activity.scoreItems.get(activity.shownCount).getScore();
                    if (activity.shownScore >= activity.totalScore) {
                        activity.scoreText.setText(String.valueOf(activity.totalScore));
                    } else {
                        activity.scoreText.withNumber(oldScore, activity.shownScore).setDuration(300).start();
                    }

                    activity.shownItems.add(activity.scoreItems.get(activity.shownCount));
                    activity.itemAdapter.setItem(activity.shownItems);
                    // Selecting the new position keeps the newest point in view; the header
                    // occupies row 0, so this index lands on the row just above the new item.
                    activity.listView.setSelection(activity.shownCount);

                    activity.shownCount++;
                    // Example: after the third point the text is "你们之间有 3 个加分点". Index 5 is the
                    // space before "3" and indexOf("个") is 8, so the blue span covers " 3 ".
                    String str = "你们之间有 " + activity.shownCount + " 个加分点";
                    SpannableString ssb = new SpannableString(str);

                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, str.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)), 5, str.indexOf("个"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    activity.quantityText.setText(ssb);
                } else {
                    // If the running sum stopped below the engine total, the counter animates the
                    // rest of the way, for example from 70 to 85.
                    if (activity.shownScore < activity.totalScore) {
                        activity.scoreText.withNumber(activity.shownScore, activity.totalScore).setDuration(300).start();
                    }
                    listView.addFooterView(footerView);
                    // The +1 accounts for the header row, so the scroll ends at the footer.
                    listView.smoothScrollToPosition(shownItems.size() + 1);
                }
            }
        }
    }

    /**
     * Sleeps one second and then posts message 1, repeating until shownCount reaches the number of
     * scoring points. shownCount is advanced on the main thread by the handler, so the loop may
     * post one extra message, which the handler's final branch handles.
     */
    private class ScoreTickerThread extends Thread {
        @Override
        public void run() {
            while (shownCount < scoreItems.size()) {
                try {
                    Thread.sleep(1000);
                    messageHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures the whole content view into a temporary file and starts the upload under a newly
     * generated key. It shares the URL derived from that key right away, without waiting for the
     * upload to finish.
     */
    private void shareCommon(final String note) {
        String imagePath = BitmapUtil.saveBitmap(ConnectScoreActivity.this, BitmapUtil.getRootBitmap(this, android.R.id.content), "temp");
        String key = UploadConfig.getInstance().getQiniuKey("share");
        final String imageUrl = UploadConfig.getInstance().getShareImageUrl(key);
        Log.d("chatRoom", "path: " + imagePath);
        uploadShareImage(imagePath, key);
        ShareBuilder builder = new ShareBuilder(activity);
        builder.setShareType(ShareType.WEBURL).withWeb(imageUrl).setWebTitle(note).setWebDescription(note).setWebThumbImage(imagePath).commonShare();
    }

    /**
     * Opened in initData and used only by findItem: self store first, all store second.
     */
    private com.lidroid.xutils.DbUtils selfItemDb, allItemDb;
    private com.lidroid.xutils.BitmapUtils imageLoader;

    /**
     * Started once from renderScore's delayed task; onDestroy stops its loop through shownCount.
     */
    private ScoreTickerThread ticker;
    // 动画显示的评分项
    private List<ScoreItem> shownItems;
    /**
     * Parsed from the engine's "list" array in renderScore; the handler reads it by shownCount
     * index.
     */
    private List<ScoreItem> scoreItems;
    // 动画显示到第几个评分项
    private int shownCount;
    // 当前总分
    private int shownScore;
    /**
     * Holds chart JSON strings; renderScore scores only entries 0 and 1.
     */
    private List<String> itemJsons;
    /**
     * Engine total, used as the ceiling for the running score and compared with score.
     */
    private int totalScore = 0;
    private String item1Id, item2Id, item1Icon, item2Icon;
    private String item1Name, item2Name;
    private String version;
    private String type;
    /**
     * Score passed in by the caller, compared as text with the engine's total.
     */
    private String score;
    private boolean decrypt = false;
    /**
     * Read from the "isCheck" extra, which overwrites this default in initData.
     */
    private boolean checkEnabled = true;

    private FrameLayout topFragment;
    private View footerView;
    private View headerView;
    private TextView versionText;
    private TextView bottomText;
    private RiseNumberTextView scoreText;
    private TextView quantityText;
    private TextView topText;
    private TextView shareButton;
    private TextView compareButton;
    private LinearLayout shareLayout;
    private TextView rightText;
    private TextView leftText;
    private ImageView topImage;
    private ImageView bottomImage;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView userShareImage1;
    private ImageView userShareImage;
    private ListView listView;
    private LinearLayout textLayout;
    private RelativeLayout progressLayout;

    /**
     * Receives shownItems on each handler step; it starts with null data.
     */
    private ScoreAdapter itemAdapter;

    private Bitmap doodleBitmap = null;// 缘分涂鸦效果
}
