/*
 * Shows the numerology results of one chart item and gates their detailed readings behind a
 * one-time share. loadItem takes the item from the local database or from the server and hands it
 * to showItem. showItem asks ChartEngine for the life-number data and fills five radio groups,
 * nine circles, a digit grid and a LifeNumberView, keeping numberModels, circleNumbers, bdNumber
 * and currentItem for later taps. Each number tap builds a tag URL and opens it through PageRouter
 * when checkShareAccess finds the stored flag; otherwise it waits for the server's answer and may
 * show a share prompt, and a successful share stores the flag. Choosing another item from the
 * recent strip, the document list or a static selection reloads through loadItem(id, false), and a
 * Handler started in onCreate rotates the switch label every four seconds until onDestroy.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import astro.engine.StringUtils;
import astro.engine.ChartEngine;
import astro.engine.DocArray;
import astro.engine.DocLabel;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.adapter.DigitGridAdapter;
import com.valrato.cc.adapter.ChartShareTask;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.LifeNumberModel;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.ShareUtils;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.GridViewInScroll;
import com.valrato.cc.view.LifeNumberView;
import com.valrato.cc.view.RecentItemView;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onClick below serves each view registered with this in bindListeners and dispatches
 * on the view id; the radio groups, the grid and the recent strip get their own listeners instead.
 */
public class LifeNumberActivity extends BaseActivity implements View.OnClickListener{
    private ImageView closeButton, userIconView;
    private GridViewInScroll  gridView;
    private DigitGridAdapter adapter;
    /**
     * bqText, numberText, numberBelowText and blue2Text receive strings from the life-number data
     * in showItem; shareHintText holds the coloured share prompt; emptyText replaces the grid when
     * the xn array is empty.
     */
    private TextView numberBelowText, titleText, emptyText, numberText, bqText, bottomText, blue2Text, shareHintText, appShareText;
    /**
     * xtGroup, tfGroup and kqGroup show one button per array entry by index, so they need at least
     * as many children as their arrays have entries; smGroup and srGroup only ever use child 0.
     */
    private RadioGroup xtGroup, smGroup,tfGroup,srGroup,kqGroup;
    /**
     * Maps a circle number to its value, both as decimal strings, built from the qn pairs;
     * showItem replaces it and the view1 to view9 clicks read it, where a missing key means the
     * number has no value. It is null until showItem first runs.
     */
    private Map<String,String> circleNumbers;
    /**
     * Index 2 of the "bd" array, truncated to int; the sr radio group builds its URL from this
     * instead of from its button text.
     */
    private  int bdNumber;
    /**
     * The nine circles are also reached by reflection on R.id.rl_circle1 to rl_circle9 in loadItem
     * and showItem; shareLayout is the share prompt overlay shown whenever access is still locked.
     */
    private RelativeLayout circle1, circle2, circle3, circle4, circle5, circle6, circle7, circle8, circle9, shareLayout;
    private ScrollView scrollView;
    private LifeNumberView lifeNumberView;
    private RecentItemView recentItemView;
    /**
     * Id of the item on screen; set from the launching intent and replaced by onNewIntent, the
     * recent strip, the document list result and RecentItemView.lastSelectedId.
     */
    private String itemId;
    /**
     * Set at the start of showItem; every number listener reads its sex and name to build the tag
     * URL, so it is null until an item has been shown.
     */
    private Item3 currentItem;
    /**
     * Platform name from the last share-check response, normalised by ShareUtils; tv_share shares
     * to it as stored, while tv_bottom normalises it again first. It stays null until a check
     * response has arrived.
     */
    private String sharePlatform;
    private TextView switchText;
    private TextView shareText;
    /**
     * Digit string to the typed models for that digit, handed to lifeNumberView. showItem appends
     * one xt model per xtn entry, three sm models for ln, two tf models per tfn entry and one sr
     * model for bdn, so a digit in several sections collects entries from each: xtn [3] with ln 3
     * leaves four models under "3".
     */
    private final Map<String, List<LifeNumberModel>> numberModels = new HashMap<String, List<LifeNumberModel>>();
    /**
     * Shared by every share path; only a successful share unlocks the page, so errors and cancels
     * leave the stored flag as it was.
     */
    ShareCallback shareCallback = new ShareCallback(){
        @Override
        public void onSuccess(SharePlatform platform) {
            super.onSuccess(platform);
            shareLayout.setVisibility(View.GONE);
            // Storing the flag makes checkShareAccess return true from now on, so later taps open
            // their pages without asking the server.
            PrefsUtil.setBoolean(SHARE_KEY, true);
            //addAppShare
            ApiClient.getInstance().addAppShare("lifenum",new ApiCallback(){
                @Override
                public void success(JSONObject object) {
                    LogUtil.i("Ink","success:" + object.toString());
                }

                @Override
                public void check(String errMsg) {

                }

                @Override
                public void fail(String msg) {
                    LogUtil.i("Ink","faile:" + msg);

                }
            });

            // Closes the loading dialog if one is still showing from the share flow.
            dismissDialog();
        }
        @Override
        public void onError(SharePlatform platform, Throwable t) {
            super.onError(platform, t);
            // Failure and cancel only close the dialog; the page stays locked.
            dismissDialog();
        }
        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);
            dismissDialog();
        }
    };
    /**
     * Key of the stored unlocked flag; the same literal is passed as the feature name to
     * checkAppShare and addAppShare and as the file name to saveBitmap.
     */
    private static final String SHARE_KEY = "lifenum";


    // 记录 小类和 kv
    private final Map<String,String> typeMap = new HashMap<String, String>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued messages stops the four-second label loop, so no message reaches
        // switchText or keeps the activity referenced once it is destroyed.
        if (switchHandler != null) {
            switchHandler.removeCallbacksAndMessages(null);
            switchHandler = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_number);
        initPage();
        // Starts the label rotation only after initPage, because handleMessage writes to
        // switchText, which bindViews looks up.
        switchHandler.sendEmptyMessage(0);
    }

    private void initPage() {
        // The adapter is created before bindViews but attached after it, since gridView is null
        // until bindViews runs; bindListeners likewise needs the bound views.
        adapter = new DigitGridAdapter(this);
        bindViews();
        gridView.setAdapter(adapter);
        bindListeners();
        itemId = getIntent().getStringExtra("itemId");
        // isFirst true skips the reset of previous numbers, which a freshly inflated layout does
        // not have.
        loadItem(itemId,true);
        initStatusBar();
        addActivity(this);
    }

    private void initStatusBar() {
        // BaseActivity already applied the status bar in onCreate; nothing more to set here.
    }

    public void startMenu(View v){
        // Opens the astro switch menu with the feature name, the label the rotation currently
        // shows and the current item id.
        SwitchAstroActivity.startMenuActitivity(this, "灵数", switchText.getText().toString(), itemId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current; only itemId changes here, and onResume, which
        // Android calls next, refreshes the recent strip with it but reloads the page only when
        // RecentItemView.lastSelectedId is set.
        setIntent(intent);
        itemId = intent.getStringExtra("itemId");
    }

    /**
     * Shows the item with the given id: when isFirst is false the previous item's numbers are
     * cleared first, then the item is taken from the local database or fetched from the server.
     * The whole body sits in one catch-all, so an exception in the reset or in the local-path
     * showItem ends the load with no log; the network path calls showItem later, outside this try.
     */
    private void loadItem( String id, boolean isFirst) {
        try {
            if (!isFirst){
                typeMap.clear();
                if (circleNumbers!=null){
                    circleNumbers.clear();
                }
                // Hides the first nine buttons of the three multi-entry groups so that showItem's
                // fills decide which are visible; each group needs at least nine children, or
                // getChildAt returns null and the outer catch ends the load.
                for (int i = 0; i < 9; i++) {
                    xtGroup.getChildAt(i).setVisibility(View.GONE);
                    tfGroup.getChildAt(i).setVisibility(View.GONE);
                    kqGroup.getChildAt(i).setVisibility(View.GONE);
                    try {
                        // The circle id is looked up by name, "rl_circle" + (i + 1), giving
                        // rl_circle1 to rl_circle9; getInt ignores its argument because R.id
                        // fields are static, and a circle view that is not found is skipped.
                        Field rl_idField = R.id.class.getDeclaredField("rl_circle" + (i + 1));
                        RelativeLayout circleLayout = (RelativeLayout) findViewById(rl_idField.getInt("rl_circle" + (i + 1)));
                        if (circleLayout != null){
                            TextView bigTextView = (TextView) circleLayout.findViewWithTag("big");
                            TextView smallTextView = (TextView) circleLayout.findViewWithTag("small");
                            bigTextView.setText("");
                            smallTextView.setText("");
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
                ((RadioButton)smGroup.getChildAt(0)).setText("");
                ((RadioButton)srGroup.getChildAt(0)).setText("");
            }
            // showItem appends to these lists, so without clearing them a reload would add the new
            // item's models to the old item's ones.
            numberModels.clear();
            final Item3 item3 = ItemDbHelper.getItemFromDbUtils(id);
            // A null result means the item is not stored locally, so it is fetched from the server
            // behind a loading dialog that every callback closes.
            if (item3 == null){
                showDialog();
                ApiClient.getInstance().getChartItem(id,null,new ApiCallback() {


                    @Override
                    public void success(JSONObject object) {
                        // The response's "item" object is converted by
                        // AbstractChartActivity.itemToJson; a null result shows nothing but still
                        // closes the dialog.
                        final String json = AbstractChartActivity.itemToJson(object.optJSONObject("item"));
                        if (json != null) {
                            Item3 item3 = Item3.parseJson(json);
                            if (item3 != null) {
                                // Items fetched this way are titled with "**" instead of their own
                                // name.
                                showItem(item3,"**");
                            }
                            // The app-share button is hidden only on this remote path; the local
                            // path leaves its visibility unchanged.
                            appShareText.setVisibility(View.GONE);
                        }
                        dismissDialog();
                    }

                    @Override
                    public void check(String errMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                    }
                });
            }else {
                // Local items use their stored name as the title prefix.
                showItem(item3, item3.name);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fills every section of the page from the item's life-number data, in the order xt, sm, tf,
     * sr, kq, grid, circles. typeMap is empty on entry because each earlier call clears it after
     * every section, and posterName becomes the title prefix.
     */
    private void showItem(final Item3 item, String posterName) {
        // Stored first because the number listeners read currentItem's sex and name when tapped.
        currentItem = item;
        scrollView.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(posterName)){
            titleText.setText(posterName + "的生命数字");
        }else {
            titleText.setText(posterName + "的生命数字");
        }
        // The sun sign from ChartEngine picks a fallback avatar named after the sign in lower case
        // plus "_old", so a sign "Leo" looks up "drawable/leo_old"; getIdentifier returns 0 when
        // no such drawable exists.
        DocLabel sunLabel = ChartEngine.getDocLabel(item.toJson(), "sun");
        if (sunLabel != null){
            final String sunSign = sunLabel.getString("sun");
            final int defaultRes = getResources().getIdentifier("drawable/" + sunSign.toLowerCase() + "_old", null, getPackageName());
            ItemDbHelper.showRoundResImage(this, userIconView, item.iconUrl, defaultRes);
        }

        //灵数数据
        DocLabel lifenum = ChartEngine.getLifenum(item.toJson());
        lifenum.getString("id");

        // The numbers in the life-number data are Doubles, so each is cast and truncated to int;
        // 7.0 becomes 7 and its label "7".
        double ln = (Double) lifenum.get("ln");
        String bq = lifenum.getString("bq");
        DocArray xtn = lifenum.getArray("xtn");
        DocArray tfn = lifenum.getArray("tfn");
        double bdn = (Double) lifenum.get("bdn");
        DocArray kqn = lifenum.getArray("kqn");
        DocArray qn = lifenum.getArray("qn");
        DocArray xn = lifenum.getArray("xn");
        // bdNumber comes from index 2 of "bd", which is separate from "bdn", the value that labels
        // the sr button.
        bdNumber = (int)((Double) lifenum.getArray("bd").get(2)).doubleValue();
        String xzjd = lifenum.getString("xzjd");
        String titw = lifenum.getString("titw");
        blue2Text.setText(titw);
        numberBelowText.setText(xzjd);
        // Example: xtn [3, 3, 5] shows button 0 as "3", skips button 1 because typeMap already
        // marks 3, and shows button 2 as "5"; the skipped button keeps its earlier state (hidden
        // after a reset), while numberModels still gains two xt entries for "3" and one for "5".
        for (int i = 0; i < xtn.length(); i++) {
            int j = (int) ((Double) xtn.get(i)).doubleValue();
            if (!"xt".equals(typeMap.get(j + ""))) {

                xtGroup.getChildAt(i).setVisibility(View.VISIBLE);
                ((RadioButton)xtGroup.getChildAt(i)).setText(j + "");
                typeMap.put(j + "", "xt");
            }
            // An existing list for the digit is reused, so entries from every section for that
            // digit accumulate in one list.
            List<LifeNumberModel> models = numberModels.get(j + "");
            models = (models != null ? models : new ArrayList<LifeNumberModel>());
            LifeNumberModel lifeNumberModel = new LifeNumberModel();
            lifeNumberModel.number = j;
            lifeNumberModel.type = "xt";
            models.add(lifeNumberModel);
            numberModels.put(j + "", models);
        }
        // Clearing here, and after each later section, keeps typeMap scoped to the xt loop.
        typeMap.clear();
        // ln is a single value: it labels smGroup's only button and the big number at the bottom,
        // and adds three sm models to its digit.
        int lnNumber = (int)ln;
        ((RadioButton)smGroup.getChildAt(0)).setText(lnNumber + "");
        List<LifeNumberModel> models = numberModels.get(lnNumber + "");
        models = (models != null ? models : new ArrayList<LifeNumberModel>());
        for(int i=0;i<3;i++) {
            LifeNumberModel lifeNumberModel = new LifeNumberModel();
            lifeNumberModel.number = lnNumber;
            lifeNumberModel.type = "sm";
            models.add(lifeNumberModel);
        }
        numberModels.put(lnNumber + "", models);
        typeMap.clear();
        // Unlike the xt loop, repeats are not skipped here: each entry shows its own button and
        // adds two tf models, so tfn [4, 4] shows two "4" buttons and leaves four tf models under
        // "4".
        for (int i = 0; i < tfn.length(); i++) {
            int j = (int) ((Double) tfn.get(i)).doubleValue();
            tfGroup.getChildAt(i).setVisibility(View.VISIBLE);
            ((RadioButton)tfGroup.getChildAt(i)).setText(j + "");
            List<LifeNumberModel> tfModels = numberModels.get(j + "");
            tfModels = (tfModels != null ? tfModels : new ArrayList<LifeNumberModel>());
            for(int k=0;k<2;k++) {
                LifeNumberModel lifeNumberModel = new LifeNumberModel();
                lifeNumberModel.number = j;
                lifeNumberModel.type = "tf";
                tfModels.add(lifeNumberModel);
            }
            numberModels.put(j + "", tfModels);
        }
        typeMap.clear();
        // bdn labels srGroup's only button and adds one sr model to its digit.
        int bdnNumber = (int)bdn;
        ((RadioButton)srGroup.getChildAt(0)).setText(bdnNumber + "");
        List<LifeNumberModel> srModels = numberModels.get(bdnNumber + "");
        srModels = (srModels != null ? srModels : new ArrayList<LifeNumberModel>());
        LifeNumberModel lifeNumberModel = new LifeNumberModel();
        lifeNumberModel.number = bdnNumber;
        lifeNumberModel.type = "sr";
        srModels.add(lifeNumberModel);
        numberModels.put(bdnNumber + "", srModels);
        typeMap.clear();
        // kqn only fills buttons; it adds nothing to numberModels.
        for (int i = 0; i < kqn.length(); i++) {
            int j = (int) ((Double) kqn.get(i)).doubleValue();
            kqGroup.getChildAt(i).setVisibility(View.VISIBLE);
            ((RadioButton)kqGroup.getChildAt(i)).setText(j + "");
        }
        typeMap.clear();
        // A null or empty xn shows emptyText in place of the grid; both views below still receive
        // xn.
        if (xn == null || xn.length() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }else {
            emptyText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        // lifeNumberView gets xn together with the digit models built above; the adapter holds xn,
        // and its getItem supplies the grid click's URL suffix.
        lifeNumberView.setData(xn,numberModels);
        adapter.setData(xn);
        // A new map per item, so circle numbers of the previous item never carry over.
        circleNumbers = new HashMap<>();
        // Each qn entry is a [number, value] pair placed in circle i + 1: qn [[3, 2], [8, 1]] puts
        // 3 over 2 in rl_circle1 and 8 over 1 in rl_circle2 and stores {"3": "2", "8": "1"}.
        // Circles past the last pair keep the blank text from loadItem's reset. Pairs beyond the
        // ninth have no matching field, so NoSuchFieldException is printed, yet circleNumbers
        // still records them.
        for (int i = 0; i < qn.length(); i++) {
            final DocArray jsonArray = qn.getArray(i);
            double number = (Double) jsonArray.get(0);
            double value = (Double) jsonArray.get(1);
            int circleNumber = (int) number;
            int circleValue = (int) value;
            circleNumbers.put(circleNumber + "", circleValue + "");
            try {
                Field rl_idField = R.id.class.getDeclaredField("rl_circle" + (i + 1));
                RelativeLayout circleLayout = (RelativeLayout) findViewById(rl_idField.getInt("rl_circle" + (i + 1)));
                if (circleLayout != null){
                    TextView bigTextView = (TextView) circleLayout.findViewWithTag("big");
                    TextView smallTextView = (TextView) circleLayout.findViewWithTag("small");

                    bigTextView.setText(circleNumber + "");


                    smallTextView.setText(circleValue + "");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        bqText.setText(bq);
        numberText.setText(lnNumber + "");
    }

    /**
     * Registers this activity as click handler for the share buttons, the nine views and the nine
     * circles, and gives each radio group and the grid its own listener. Every number listener
     * follows one pattern: show a dialog, build a tag URL from a section prefix, the number and
     * currentItem's sex and name, then open it at once if checkShareAccess returns true, or leave
     * the decision to the server's answer otherwise.
     */
    private void bindListeners() {
        shareText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        findViewById(R.id.view1).setOnClickListener(this);
        findViewById(R.id.view2).setOnClickListener(this);
        findViewById(R.id.view3).setOnClickListener(this);
        findViewById(R.id.view4).setOnClickListener(this);
        findViewById(R.id.view5).setOnClickListener(this);
        findViewById(R.id.view6).setOnClickListener(this);
        findViewById(R.id.view7).setOnClickListener(this);
        findViewById(R.id.view8).setOnClickListener(this);
        findViewById(R.id.view9).setOnClickListener(this);

        circle1.setOnClickListener(this);
        circle2.setOnClickListener(this);
        circle3.setOnClickListener(this);
        circle4.setOnClickListener(this);
        circle5.setOnClickListener(this);
        circle6.setOnClickListener(this);
        circle7.setOnClickListener(this);
        circle8.setOnClickListener(this);
        circle9.setOnClickListener(this);
        appShareText.setOnClickListener(this);
        // An xt button opens its "C103-YQ-" page; this listener alone also logs a tracking event
        // for the platform named in the prompt.
        xtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDialog();
                // The number is read from the button text before the button is unchecked;
                // unchecking matters because a checked RadioButton does not toggle on tap, so
                // without it the same number could not be opened twice in a row.
                RadioButton viewById = (RadioButton) findViewById(checkedId);
                String charAt = viewById.getText().toString();
                viewById.setChecked(false);
                final String yqUrl = ChartEngine.getTagUrl("C103-YQ-" + charAt, currentItem.sex, currentItem.name);
                // checkShareAccess returns true only when the stored flag is set, in which case no
                // request is made and the if-body navigates; otherwise this callback decides once
                // the server answers.
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        // share == 1 unlocks: the flag is stored so later taps skip the request,
                        // and the page opens. Any other value, including a missing key, for which
                        // optInt gives 0, shows the share prompt instead.
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);
                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(yqUrl), null, true);
                        } else {
                            // The platform named by the server is normalised by ShareUtils and
                            // kept in sharePlatform for the prompt's tv_share button.
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            // Any platform other than weixin or sina falls back to the QQ text and
                            // event.
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                                EventTracker.getInstance(LifeNumberActivity.this).addUserEvent("click_shengming_tipsWechat");
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                                EventTracker.getInstance(LifeNumberActivity.this).addUserEvent("click_shengming_tipsWeibo");
                            } else {
                                shareTo = "分享到" + "QQ";
                                EventTracker.getInstance(LifeNumberActivity.this).addUserEvent("click_shengming_tipsQQ");
                            }
                            shareTo = shareTo + " 仅需一次";
                            // Grey covers the whole hint, then blue covers characters 3 and 4 (end
                            // index 5 is exclusive), which is the two-character platform name:
                            // "微信" in "分享到微信 仅需一次", or "QQ" for QQ.
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        // A failed check still shows the prompt, with sharePlatform left as it
                        // was; the event logged here is the weixin one whatever the platform.
                        shareLayout.setVisibility(View.VISIBLE);
                        EventTracker.getInstance(LifeNumberActivity.this).addUserEvent("click_shengming_tipsWechat");
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    // The flag is already stored: the page opens without a request.
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(yqUrl), null, true);
                }
            }
        });
        // Same flow as xtGroup with the "C103-SM-" prefix, no tracking events, and the URL built
        // before the button is unchecked.
        smGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDialog();
                RadioButton v = (RadioButton) findViewById(checkedId);
                String charAt = v.getText().toString();
                final String smUrl = ChartEngine.getTagUrl("C103-SM-" + charAt, currentItem.sex, currentItem.name);
                v.setChecked(false);
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);

                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(smUrl), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(smUrl), null, true);
                }
            }
        });
        // Same flow with the "C103-TF-" prefix, for whichever tfn button was tapped.
        tfGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDialog();
                RadioButton viewById = (RadioButton) findViewById(checkedId);
                String charAt = viewById.getText().toString();
                viewById.setChecked(false);
                final String tfUrl = ChartEngine.getTagUrl("C103-TF-" + charAt, currentItem.sex, currentItem.name);
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);

                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(tfUrl), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(tfUrl), null, true);
                }
            }
        });
        // Same flow, but the URL suffix is bdNumber, index 2 of "bd", not the button's text, which
        // shows the truncated "bdn".
        srGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDialog();
                RadioButton viewById = (RadioButton) findViewById(checkedId);
                String charAt = viewById.getText().toString();
                viewById.setChecked(false);
                final String srUrl = ChartEngine.getTagUrl("C103-SR-" + bdNumber, currentItem.sex, currentItem.name);
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);
                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(srUrl), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(srUrl), null, true);
                }
            }
        });
        // Same flow with the "C103-KQ-" prefix for the kqn buttons.
        kqGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showDialog();
                RadioButton viewById = (RadioButton) findViewById(checkedId);
                String charAt = viewById.getText().toString();
                viewById.setChecked(false);
                final String kqUrl = ChartEngine.getTagUrl("C103-KQ-" + charAt, currentItem.sex, currentItem.name);
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);
                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(kqUrl), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(kqUrl), null, true);
                }
            }
        });

        //点击格子
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is a String and becomes the suffix of a
                // "C103-LI-" URL; the same check-then-open flow follows.
                String charAt = (String) adapter.getItem(position);
                showDialog();
                final String url = ChartEngine.getTagUrl("C103-LI-" + ((String) adapter.getItem(position)), currentItem.sex, currentItem.name);
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);

                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(url), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(url), null, true);
                }
            }
        });
    }

    /**
     * Looks up the views and sets the fixed texts; it must run before bindListeners and before
     * gridView gets its adapter. The recent-items strip's listener is also set here.
     */
    private void bindViews() {

        appShareText = (TextView) findViewById(R.id.tv_app_share);
        userIconView = (ImageView) findViewById(R.id.iv_user_icon);
        lifeNumberView = (LifeNumberView) findViewById(R.id.life_number);
        bqText = (TextView) findViewById(R.id.tv_bq);
        titleText = (TextView) findViewById(R.id.tv_app_title);
        // Generic title until showItem replaces it with the item's name or "**".
        titleText.setText("生命数字");
        scrollView = (ScrollView) findViewById(R.id.root);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        numberText = (TextView) findViewById(R.id.tv_number);
        numberBelowText = (TextView) findViewById(R.id.tv_number_below);
        emptyText = (TextView) findViewById(R.id.empty_connect);
        shareHintText = (TextView) findViewById(R.id.tv_share_to);
        blue2Text = (TextView)findViewById(R.id.tv_blue2);
        xtGroup = (RadioGroup) findViewById(R.id.rg_xt);
        smGroup = (RadioGroup) findViewById(R.id.rg_sm);
        tfGroup = (RadioGroup) findViewById(R.id.rg_tf);
        srGroup= (RadioGroup) findViewById(R.id.rg_sr);
        kqGroup = (RadioGroup) findViewById(R.id.rg_kq);
        circle1 = (RelativeLayout) findViewById(R.id.rl_circle1);
        circle2 = (RelativeLayout) findViewById(R.id.rl_circle2);
        circle3 = (RelativeLayout) findViewById(R.id.rl_circle3);
        circle4 = (RelativeLayout) findViewById(R.id.rl_circle4);
        circle5 = (RelativeLayout) findViewById(R.id.rl_circle5);
        circle6 = (RelativeLayout) findViewById(R.id.rl_circle6);
        circle7 = (RelativeLayout) findViewById(R.id.rl_circle7);
        circle8 = (RelativeLayout) findViewById(R.id.rl_circle8);
        circle9 = (RelativeLayout) findViewById(R.id.rl_circle9);
        gridView =  (GridViewInScroll ) findViewById(R.id.gridview);
        TextView jsText = (TextView) findViewById(R.id.tv_js);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        shareText = (TextView) findViewById(R.id.tv_share);
        TextView centerText = (TextView) findViewById(R.id.tv_center);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        TextView signDayTxt = (TextView) findViewById(R.id.tv_sign_day);
        signDayTxt.setText("大王, 您的数字里有玄机");
        centerText.setText("分享后我给您细细解读");
        //轮播器开关
        switchText = (TextView)findViewById(R.id.tv_switch_on);
        //最近查看的占星图
        recentItemView = (RecentItemView) findViewById(R.id.recent_item);
        // Three outcomes: "addDoc" starts adding an item, "moerDoc" opens the document list, and
        // any other type with a non-null item switches the page to that item and refreshes the
        // strip at its position.
        recentItemView.setRecentItemClick(new RecentItemView.OnItemClickListener() {
            @Override
            public void onItemClick(String type, Item3 itemSelected, int position) {
                if (TextUtils.equals(type, "addDoc")){
                    recentItemView.addDoc(LifeNumberActivity.this);
                } else if (TextUtils.equals(type, "moerDoc")) {
                    //查看更多
                    openDocList();
                }else {
                    if (itemSelected != null) {
                        itemId = itemSelected.itemId;

                        // false makes loadItem clear the previous item's numbers before showing
                        // the new one.
                        loadItem(itemId,false);
                        recentItemView.refersh(LifeNumberActivity.this, position);
                    }
                }
            }
        });

    }

    /**
     * Uses request code 3001; onActivityResult reloads only when the list answers with result code
     * 3002.
     */
    private void openDocList() {
        Intent intent = new Intent(this, DocSwiftListActivity.class);
        intent.putExtra("from","ChartActivity");
        intent.putExtra("nowJump",true);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 3001);
    }

    /**
     * Captures the page as an image and opens the general share sheet through commonShare, with
     * isFrendbar passed on to mergeBitmap; the tv_app_share button uses it.
     */
    private void shareImage(final boolean isFrendbar) {
        showDialog();
        ApiClient.getInstance().getShareType("", new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                dismissDialog();
                int qr = object.optInt("qr");
                // qr 0, or a missing "qr" key, picks the download image for the merge; any other
                // value picks weixin_shuzi.
                int qrRes = qr == 0 ? R.drawable.download : R.drawable.weixin_shuzi;
                // The prompt is hidden before getRootBitmap, so if it is drawn inside the root
                // view it is left out of the capture.
                shareLayout.setVisibility(View.GONE);
                Bitmap shareBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
                Bitmap rootBitmap = BitmapUtil.getRootBitmap(LifeNumberActivity.this, R.id.root);
                // Merges the xianshitiao image, the captured R.id.root view and the chosen image
                // into one bitmap.
                Bitmap mergeBitmap = BitmapUtil.mergeBitmap(LifeNumberActivity.this, shareBottomBitmap, rootBitmap, BitmapFactory.decodeResource(getResources(), qrRes), isFrendbar);
                ShareBuilder builder = new ShareBuilder(currentActivity);
                // shareCallback unlocks the page on success, so sharing through this sheet also
                // stores the flag.
                builder.setShareCallback(shareCallback).setShareType(ShareType.IMAGE).withImage(mergeBitmap).commonShare();
            }

            @Override
            public void fail(String msg) {
                // The server message is shown as a toast and nothing is shared.
                ToastUtil.show(LifeNumberActivity.this, msg);
                dismissDialog();
            }

            @Override
            public void check(String errMsg) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view.
        switch (v.getId()) {
            case R.id.view1:
            case R.id.view2:
            case R.id.view3:
            case R.id.view4:
            case R.id.view5:
            case R.id.view6:
            case R.id.view7:
            case R.id.view8:
            case R.id.view9:
                // Each of view1 to view9 carries its number as a String tag, which keys
                // circleNumbers as filled by showItem.
                final String tag = (String) v.getTag();
                final String circleValue = circleNumbers.get(tag);
                showDialog();
                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);
                            // Example with circleNumbers {"3": "2"}: tag "3" has a value and opens
                            // "C103-YQ-3"; tag "4" has none, so get returns null, isBlank is true
                            // and "C103-KQ-4" opens.
                            if (StringUtils.isBlank(circleValue)) {
                                final String kqUrl = ChartEngine.getTagUrl("C103-KQ-" + tag, currentItem.sex, currentItem.name);
                                PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(kqUrl), null, true);
                            } else {
                                final String qnUrl = ChartEngine.getTagUrl("C103-YQ-" + tag, currentItem.sex, currentItem.name);

                                PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(qnUrl), null, true);
                            }
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    // When already unlocked the dialog closes at once and the same YQ or KQ choice
                    // applies.
                    dismissDialog();
                    if (StringUtils.isBlank(circleValue)) {
                        final String kqUrl = ChartEngine.getTagUrl("C103-KQ-" + tag, currentItem.sex, currentItem.name);
                        PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(kqUrl), null, true);
                    } else {
                        final String qnUrl = ChartEngine.getTagUrl("C103-YQ-" + tag, currentItem.sex, currentItem.name);
                        PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(qnUrl), null, true);
                    }
                }
                break;
            case R.id.rl_circle1:
            case R.id.rl_circle2:
            case R.id.rl_circle3:
            case R.id.rl_circle4:
            case R.id.rl_circle5:
            case R.id.rl_circle6:
            case R.id.rl_circle7:
            case R.id.rl_circle8:
            case R.id.rl_circle9:
                // Circle texts come from showItem; a circle with blank big text has no qn pair, so
                // the tap returns before any dialog appears.
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(v.getId());

                TextView smView = (TextView) relativeLayout.findViewWithTag("small");
                TextView bigTextView = (TextView) relativeLayout.findViewWithTag("big");
                String smCircle = smView.getText().toString();
                String circle = bigTextView.getText().toString();
                if (StringUtils.isBlank(circle)) return;
                showDialog();
                // Only the big number goes into the URL.
                final String qnUrl = ChartEngine.getTagUrl("C103-YQ-" + circle, currentItem.sex, currentItem.name);

                if (checkShareAccess(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        dismissDialog();
                        int share = object.optInt("share");
                        if (share == 1) {
                            PrefsUtil.setBoolean(SHARE_KEY, true);
                            PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(qnUrl), null, true);
                        } else {
                            sharePlatform = object.optString("platform");
                            sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                            String shareTo = "";
                            if ("weixin".equals(sharePlatform)) {
                                shareTo = "分享到" + "微信";
                            } else if ("sina".equals(sharePlatform)) {
                                shareTo = "分享到" + "微博";
                            } else {
                                shareTo = "分享到" + "QQ";
                            }
                            shareTo = shareTo + " 仅需一次";
                            SpannableString spannableString = new SpannableString(shareTo);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text_new_cece)), 0, shareTo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)),3,5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            shareHintText.setText(spannableString);
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void check(String errMsg) {

                    }
                })) {
                    dismissDialog();
                    PageRouter.go(LifeNumberActivity.this, UrlBuilder.getUrl(qnUrl), null, true);
                }
                break;
            case R.id.iv_app_add:
                openDocList();
                break;
            // Closing the prompt only hides it; access stays locked.
            case R.id.iv_close:
                shareLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_bottom:
                // tv_bottom normalises sharePlatform first. weixin shares a captured image to
                // WEIXIN_CIRCLE with isSharaBox true, so the prompt stays hidden afterwards, while
                // qq and sina share a web link; sina is refused with a toast when Weibo is not
                // installed. All three branches log the same event name.
                sharePlatform = ShareUtils.getSharePlateform(LifeNumberActivity.this, sharePlatform);
                if ("weixin".equals(sharePlatform)) {
                    shareImageToPlatform(SharePlatform.WEIXIN_CIRCLE, true, true);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                } else if ("qq".equals(sharePlatform)) {
                    shareWebToPlatform(SharePlatform.QQ);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                } else if ("sina".equals(sharePlatform)) {
                    if (!LoginChecker.isWeiboInstalled(currentActivity)) {
                        ToastUtil.show(currentActivity, "您尚未安装微博");
                        return;
                    }
                    shareWebToPlatform(SharePlatform.SINA);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                }
                break;
            case R.id.tv_app_share:
                shareImage(true);
                break;
            case R.id.tv_share:
                // tv_share, inside the prompt, uses sharePlatform as last stored, with no Weibo
                // check; isSharaBox false makes shareImageToPlatform show the prompt again once
                // the share starts. A null sharePlatform matches no branch, and nothing happens.
                if ("weixin".equals(sharePlatform)) {
                    shareImageToPlatform(SharePlatform.WEIXIN_CIRCLE, true, false);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                } else if ("qq".equals(sharePlatform)) {
                    shareWebToPlatform(SharePlatform.QQ);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                } else if ("sina".equals(sharePlatform)) {
                        shareWebToPlatform(SharePlatform.SINA);
                    EventTracker.getInstance(this).addUserEvent("click_shengming_shareWechat");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("find", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Only result code 3002 for request 3001 carries a new itemId; the page then reloads with
        // a reset.
        if (requestCode == 3001 && resultCode == 3002){
            itemId = data.getStringExtra("itemId");
            LogUtil.i("find", "itemid:" + itemId);
            loadItem(itemId,false);
        }
    }


    //判断是否已经分享过
    private boolean checkShareAccess(ApiCallback apiCallback) {
        // Returns synchronously: true means the flag is stored and apiCallback is never called;
        // false means a checkAppShare request is in flight and apiCallback will deliver the
        // answer, so callers navigate only on true.
        if (PrefsUtil.getBoolean(SHARE_KEY)) {
            return true;

        } else {
            //接口请求
            ApiClient.getInstance().checkAppShare("lifenum", apiCallback);
            return false;
        }
    }

    /**
     * Like shareImage, but saves the merged bitmap under the name "lifenum" and shares the file to
     * the given platform; isFrienbar goes to mergeBitmap, and when isSharaBox is false the prompt
     * is shown again after the share starts.
     */
    private void shareImageToPlatform(final SharePlatform sharePlatform, final boolean isFrienbar, final boolean isSharaBox) {
        showDialog();
        ApiClient.getInstance().getShareType("", new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                dismissDialog();
                int qr = object.optInt("qr");
                int qrRes = qr == 0 ? R.drawable.download : R.drawable.weixin_shuzi;
                shareLayout.setVisibility(View.GONE);
                Bitmap shareBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
                Bitmap rootBitmap = BitmapUtil.getRootBitmap(LifeNumberActivity.this, R.id.root);
                Bitmap mergeBitmap = BitmapUtil.mergeBitmap(LifeNumberActivity.this, shareBottomBitmap, rootBitmap, BitmapFactory.decodeResource(getResources(), qrRes), isFrienbar);
                String imagePath = BitmapUtil.saveBitmap(LifeNumberActivity.this, mergeBitmap, "lifenum");
                shareFileToPlatform(imagePath, sharePlatform);
                if (!isSharaBox) {
                    shareLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(LifeNumberActivity.this, msg);
                dismissDialog();
            }

            @Override
            public void check(String errMsg) {

            }
        });

    }
    //分享服务器返回的平台
    private void shareFileToPlatform(String shareImagePath, SharePlatform sharePlatform) {
        // A NullPointerException from the share builder is caught and only logged, so the share
        // then does nothing visible.
        try {
            ShareBuilder builder = new ShareBuilder(currentActivity);
            builder.setPlatform(sharePlatform).setShareType(ShareType.IMAGE).withImage(shareImagePath).setShareCallback(shareCallback).share();
        } catch (NullPointerException b){
            LogUtil.e("TodayFortune","null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog still showing when the activity comes back to the foreground.
        dismissDialog();
        // RecentItemView.lastSelectedId is a static hand-off; when set it takes precedence over
        // itemId, the item reloads with a reset and the field is cleared so the same selection
        // applies only once.
        if (!TextUtils.isEmpty(RecentItemView.lastSelectedId)) {
            itemId = RecentItemView.lastSelectedId;
            recentItemView.refersh(this, RecentItemView.lastSelectedId);
            loadItem(RecentItemView.lastSelectedId, false);
            RecentItemView.lastSelectedId = null;
        }else {
            // Otherwise only the strip is refreshed with the current itemId.
            recentItemView.refersh(this,itemId);
        }
    }

    /**
     * Shares a web link instead of an image: the page is captured with the download image and
     * isFrendbar true, saved, and its link address is derived from a fresh upload key. The upload
     * starts asynchronously and the share opens right away, so the link comes from the key rather
     * than from the upload's result; the saved file serves as the thumbnail.
     */
    private void shareWebToPlatform(SharePlatform sharePlatform) {
        Bitmap shareBottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
        Bitmap rootBitmap = BitmapUtil.getRootBitmap(LifeNumberActivity.this, R.id.root);
        Bitmap mergeBitmap = BitmapUtil.mergeBitmap(LifeNumberActivity.this, shareBottomBitmap, rootBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.download), true);
        String imagePath = BitmapUtil.saveBitmap(LifeNumberActivity.this, mergeBitmap, "lifenum");
        String qiniuKey = UploadConfig.getInstance().getQiniuKey("share");
        String shareImageUrl = UploadConfig.getInstance().getShareImageUrl(qiniuKey);
        //开启异步去上传分享图片
        uploadShareImage(imagePath, qiniuKey);
        ShareBuilder builder = new ShareBuilder(currentActivity);
        builder.setShareType(ShareType.WEBURL).setPlatform(sharePlatform).setShareCallback(shareCallback).withWeb(shareImageUrl).setWebTitle("测测星座").setWebDescription("生命数字").setWebThumbImage(imagePath).share();
    }
    /**
     * Fetches an upload token for "cece-share" and then runs ChartShareTask with the file path,
     * token and key; a failed token request, or a response without "token", uploads nothing.
     */
    private void uploadShareImage(final String imagePath, final String qiniuKey) {
        ApiClient.getInstance().getToken("cece-share", new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                try {
                    String token = object.getString("token");
                    LogUtil.d("qinui", object.toString());
                    // The task's outcome is not observed here.
                    ChartShareTask chartShareTask = new ChartShareTask(imagePath, token, qiniuKey);
                    chartShareTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {

            }

            @Override
            public void check(String errMsg) {

            }
        });
    }

    // 轮播器
    private Handler switchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; each one sets the next label and posts another after 4000
            // ms, so the single message sent from onCreate keeps the loop going until onDestroy
            // removes it.
            if (msg.what == 0){
                // The index runs 0, 1, 2, 3 and then wraps, so getName receives four values in
                // turn.
                if (switchIndex >= 4){
                    switchIndex = 0;
                }
                // The alpha animation starts before the text changes.
                AnimUtil.startBaseAlpha(switchText);
                switchText.setText(SwitchAstroActivity.getName("灵数",switchIndex));
                switchHandler.sendEmptyMessageDelayed(0,4000);
                switchIndex++;
            }
        }
    };

    /**
     * Next label index for the rotation; it is declared after the handler but read only in
     * handleMessage, after construction has finished.
     */
    private int switchIndex = 0;
}
