/*
 * Controls a lesson's audio through a bound LessonPlayService and shows timed visuals from a
 * per-lesson JSON file: an image, chart, tarot or dice panel. setLesson, the view callback for the
 * lesson that initData requests, fills the header, parses the course file into seqList and
 * lessonDataJson, and then starts or binds the service. Once PlayServiceConnection registers the
 * activity as PlayListener, each updatePlayInfo passes through onPlayChange to showPlayInfo. That
 * method updates the time text and seek bar and picks the visual whose sequence id matches the
 * current second. Chart gestures step the chart date or switch to a paired chart type.
 */
package com.valrato.cc.lesson.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import astro.engine.StringUtils;

import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ServiceHelper;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.lesson.player.PlayControl;
import com.valrato.cc.lesson.player.PlayListener;
import com.valrato.cc.lesson.service.LessonPlayService;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.Lesson;
import com.valrato.cc.model.LessonSeq;
import com.valrato.cc.model.PlayInfo;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenter4LiveActivity;
import com.valrato.cc.mvp.lesson.BuyLessonActivity;
import com.valrato.cc.mvp.lesson.LessonContract;
import com.valrato.cc.mvp.lesson.LessonPresenter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PermissionUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StatusBarUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.AutoTextView;
import com.valrato.cc.view.DiceView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TarotView;
import com.valrato.cc5.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonPlayActivity extends BasePresenter4LiveActivity implements View.OnClickListener, PlayListener, LessonContract.View {

    /**
     * Values of a data entry's dataType field. showDataObject handles each plain type and its
     * _user variant on the same path, so an entry of type "dice_user" is drawn exactly like
     * "dice". Only the two tarot names are public.
     */
    private static final String imageType = "image";
    private static final String imageUserType = "image_user";
    private static final String chartType = "chart";
    private static final String chartUserType = "chart_user";
    private static final String diceType = "dice";
    private static final String diceUserType = "dice_user";
    public static final String tarotType = "tarot";
    public static final String tarotUserType = "tarot_user";
    private ImageView playButton, ceceIconView, tipIconView, userIconView, noticeCloseView, lessonIconView;
    private RelativeLayout noticeLayout, bgLayout, focusLayout, diceLayout, tarotLayout, imageLayout, chartLayout, infoLayout;
    private TextView focusText, nowTimeText, totalTimeText, titleText, authorText, allTimeText, contentText, priceText, buyText,
            nameText;
    private ImageView shareView, closeView, chatBgView;
    private TarotView tarotView;
    private DiceView diceView;
    private TextView tarotTitleText, diceTitleText;
    private SeekBar seekBar;

    /**
     * Binder cast from the connected LessonPlayService in PlayServiceConnection. It stays null
     * until the service connects, which is why the play button and the release paths check it
     * first.
     */
    private PlayControl playBinder;

    /**
     * Timeline read from the course file's "seq" array, in file order. It stays null until
     * parseLessonFile succeeds, and showPlayInfo stops before its scan while it is null.
     */
    private List<LessonSeq> seqList;
    /**
     * The course file's "data" object, keyed by the ids that the seq entries carry. showPlayInfo
     * looks up the entry for the current id here.
     */
    private JSONObject lessonDataJson;
    private com.lidroid.xutils.BitmapUtils bitmapUtils;
    /**
     * currentDataId is the id of the visual now on screen. It starts empty, so the first non-empty
     * id found counts as a change. userId is copied from the lesson in setLesson and passed to
     * UserInfoActivity.
     */
    private String currentDataId = "", userId;

    private MessageDialog buyDialog, permissionDialog;
    private String lessonId;
    private LessonContract.Presenter lessonPresenter;

    private Lesson lesson;
    /**
     * Shown by showPlayInfo when no PlayInfo is available. The close button compares nowTimeText
     * against this same string to refuse closing while audio is loading. totalTime holds the last
     * total-time string, and the seek listener ignores drags while it is empty.
     */
    private String loadingAudioText = "音频加载中...", totalTime;
    /**
     * Index in seqList where showPlayInfo starts scanning. It only moves forward during playback
     * and is reset to 0 when the user drags the seek bar, so a backwards seek can find an earlier
     * entry.
     */
    private int currentSeqIndex = 0;
    /**
     * True from the start of a seek bar drag until the drag is released with a known total time.
     * While it is true, onPlayChange drops player updates, so they cannot move the thumb under the
     * finger.
     */
    private boolean seeking = false;

    /**
     * Milliseconds for each step of the notice show and hide animations, as passed to
     * ObjectAnimator.setDuration and AnimUtil.
     */
    private static final int noticeAnimDuration = 300;
    /**
     * Holds the tip-icon animation started at the end of hideNotice, so that showNotice can cancel
     * it before showing the notice again.
     */
    private AnimatorSet noticeAnimatorSet;
    /**
     * noticeShown flips only when a show or hide animation finishes, so it stays false for the
     * whole show animation. isFollowed mirrors the follow button state and decides whether a click
     * follows or unfollows.
     */
    private boolean noticeShown = false, isFollowed;

    /**
     * Returns the presenter built by createLessonPresenter, which also keeps it in lessonPresenter
     * for later calls.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createLessonPresenter();
    }

    protected LessonPresenter createLessonPresenter() {
        lessonPresenter = new LessonPresenter(this);
        return (LessonPresenter) lessonPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate, so it applies while
        // this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // setListeners dereferences the views, so they must already be bound (see initScreen) by
        // the time super.onCreate returns.
        setListeners();
        // initData runs after the listeners are attached. It reads the intent extras and asks the
        // presenter for the lesson, whose result arrives in setLesson.
        initData();
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        bindViews();
    }

    /**
     * updatePlayInfo forwards player updates here. During a seek drag the whole update is dropped,
     * including the time text. A secondary progress of 100 is drawn as 0, so that value clears the
     * secondary bar instead of filling it; any other value, for example 40, is shown as it is.
     */
    public void onPlayChange(PlayInfo playInfo) {
        if (seeking) {
            return;
        }
        EventBusHelper.whichRecive(getClass().toString());
        showPlayInfo(playInfo);
        if (seekBar != null) {
            if (playInfo.getSecondProgress() == 100) {
                seekBar.setSecondaryProgress(0);
            } else {
                seekBar.setSecondaryProgress(playInfo.getSecondProgress());
            }
        }
    }

    private PlayInfo playInfo;

    /**
     * Updates the time texts and seek bar, then finds the visual for the current second. A null
     * PlayInfo shows the loading text and resets the progress. The seek bar is visible only when a
     * total-time string is present. The buy button is hidden when PlayInfo reports the lesson
     * bought, but it is never shown again here; setLesson decides that.
     */
    private void showPlayInfo(PlayInfo playInfo) {
        if (playInfo == null) {
            nowTimeText.setText(loadingAudioText);
            totalTimeText.setText("");
            seekBar.setProgress(0);
            return;
        }
        totalTime = playInfo.getTotalTime();
        nowTimeText.setText(playInfo.getNowTime());
        if (!TextUtils.isEmpty(playInfo.getTotalTime())) {
            totalTimeText.setText("/" + playInfo.getTotalTime());
            seekBar.setVisibility(View.VISIBLE);
        } else {
            totalTimeText.setText("");
            seekBar.setVisibility(View.INVISIBLE);
        }
        seekBar.setProgress(playInfo.getPosition());
        //如果已购买，购买按钮隐藏
        if (playInfo.isBuy()) {
            buyText.setVisibility(View.GONE);
        }
        // Nothing more happens until parseLessonFile has filled seqList. initData calls this
        // method before bindChartViews, and this early return keeps the unbound chart layouts
        // untouched at that point.
        if (seqList == null) {
            return;
        }
        // Scans forward from currentSeqIndex, asking each entry for its id at the current second.
        // If that id equals the one already shown, the index is kept and nothing is redrawn. A new
        // non-empty id is looked up in lessonDataJson and drawn, or the default background is used
        // if the id is absent, and the scan ends. An empty id clears the visuals and the scan
        // moves on. So if the first two entries give empty ids and the third gives "x", index 2
        // becomes current and "x" is drawn.
        for (int i = currentSeqIndex; i < seqList.size(); i++) {
            LogUtil.d("living", "position: " + currentSeqIndex + " dataId: " + currentDataId + " dataId2:" + seqList.get(i).getNowTimeId(playInfo.getNowTimeSecond()));
            if (currentDataId != null && !TextUtils.isEmpty(seqList.get(i).getNowTimeId(playInfo.getNowTimeSecond())) && TextUtils.equals(currentDataId, seqList.get(i).getNowTimeId(playInfo.getNowTimeSecond()))) {
                currentSeqIndex = i;
                return;
            }
            // currentDataId is overwritten even with an empty id, so after a gap the next
            // non-empty id counts as a change and is redrawn.
            currentDataId = seqList.get(i).getNowTimeId(playInfo.getNowTimeSecond());
            if (!TextUtils.isEmpty(currentDataId)) {
                currentSeqIndex = i;
                JSONObject nowData = lessonDataJson.optJSONObject(currentDataId);
                LogUtil.d("living", "nowData: " + currentDataId + " position: " + currentSeqIndex + " " + nowData);
                if (nowData != null) {
                    showDataObject(nowData);
                } else {
                    setDefaultBg();
                }
                return;
            } else {
                setDefaultBg();
            }
        }
    }

    /**
     * Releases the player through the binder when connected, stops the service and closes the
     * activity. The close button uses it once the audio has loaded.
     */
    private void releaseAndFinish(String title, String message) {
        if (playBinder != null) {
            playBinder.release();
        }
        stopPlaybackService();
        finish();
    }

    /**
     * Builds a dialog whose confirm button opens a settings screen and whose cancel button closes
     * the activity. Both handlers also finish the activity and dismiss the dialog.
     */
    private void showPermissionDialog(String title, String message) {
        permissionDialog = new MessageDialog(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton("去开启", v -> onPermissionDialogConfirm(v))
                .setNegativeButton("关闭", v -> onPermissionDialogCancel(v));
        permissionDialog.show();
    }


    /**
     * 跳转确定 跳到权限设置页面
     */
    private void onPermissionDialogConfirm(View v) {
        // Picks the settings screen by device check: a vendor-specific security screen, the app
        // details screen, or the overlay-permission screen through PermissionUtil. The activity
        // finishes in every branch after the user is sent to settings.
        if (AppUtils.isDeviceSym("meizu")) {
            openMeizuSecurity();
        } else if (AppUtils.isDeviceSym("oppo")) {
            openAppSettings();
        } else {
            PermissionUtil.manageDrawOverlays(this);
        }
        finish();
        permissionDialog.dismiss();
    }

    /**
     * 取消跳转
     */
    private void onPermissionDialogCancel(View v) {
        finish();
        permissionDialog.dismiss();
    }

    /**
     * Fires a vendor-specific action with this app's package name as an extra. Any exception, such
     * as the action having no handler on the device, is caught and printed, so the confirm button
     * does not crash.
     */
    private void openMeizuSecurity() {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.valrato.cc5");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the system app details page for this package through a package: URI.
     * FLAG_ACTIVITY_NEW_TASK opens it in its own task, and any start failure is caught and
     * printed.
     */
    private void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super. Back does the same as releaseAndFinish: it releases the player,
        // stops the service and finishes.
        if (playBinder != null) {
            playBinder.release();
        }
        stopPlaybackService();
        finish();
    }


    @Override
    protected void onStatusBarReady() {
        // The translucent status bar chosen in getStatusBarMode draws over the layout. A top
        // padding equal to the status bar height keeps bgLayout's content below the bar.
        bgLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(currentActivity), 0, 0);
    }

    @Override
    protected int getStatusBarMode() {
        return STATUS_BAR_TRANSLUCENT;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_play;
    }


    /**
     * Also creates the presenter if createLessonPresenter has not yet run, because initData calls
     * lessonPresenter.getLesson straight after.
     */
    private void bindViews() {
        if (lessonPresenter == null) {
            lessonPresenter = new LessonPresenter(this);
        }
        // The loading dialog opened here is closed in setLesson once the lesson arrives.
        showLoading();
        bgLayout = (RelativeLayout) findViewById(R.id.rl_lesson_play_bg);
        nowTimeText = (TextView) findViewById(R.id.tv_lesson_time1);
        totalTimeText = (TextView) findViewById(R.id.tv_lesson_time2);
        seekBar = (SeekBar) findViewById(R.id.sb_lesson_position);
        playButton = (ImageView) findViewById(R.id.iv_lesson_play);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_lesson_notice);
        ceceIconView = (ImageView) findViewById(R.id.iv_lesson_cece);
        tipIconView = (ImageView) findViewById(R.id.iv_lesson_tip);
        titleText = (TextView) findViewById(R.id.tv_lesson_title);
        authorText = (TextView) findViewById(R.id.tv_lesson_author);
        userIconView = (ImageView) findViewById(R.id.iv_lesson_user_icon);
        allTimeText = (TextView) findViewById(R.id.tv_lesson_all_time);
        contentText = (TextView) findViewById(R.id.tv_lesson_content);
        priceText = (TextView) findViewById(R.id.tv_lesson_price);
        buyText = (TextView) findViewById(R.id.tv_lesson_buy);
        closeView = (ImageView) findViewById(R.id.iv_lesson_close);
        shareView = (ImageView) findViewById(R.id.iv_lesson_share);
        lessonIconView = (ImageView) findViewById(R.id.iv_lesson_icon);
        nameText = (TextView) findViewById(R.id.tv_lesson_name);
        focusLayout = (RelativeLayout) findViewById(R.id.rl_lesson_focus);
        focusText = (TextView) findViewById(R.id.tv_lesson_focus);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_lesson_info);
        noticeCloseView = (ImageView) findViewById(R.id.iv_lesson_notice_close);
    }


    private void initData() {
        // The playInfo extra may be absent, and showPlayInfo then shows the loading text.
        // updatePlayButton reads the shared AudioPlayer state, so a lesson that is already playing
        // shows the matching icon straight away.
        playInfo = (PlayInfo) getIntent().getSerializableExtra("playInfo");
        lessonId = getIntent().getStringExtra("id");
        lessonPresenter.getLesson(lessonId);
        showPlayInfo(playInfo);
        updatePlayButton();
        // The chart views are bound only after the first showPlayInfo call. That call returns
        // before touching them because seqList is still null here.
        bindChartViews();
    }

    /**
     * Binds the four visual panels and their child views, and creates the BitmapUtils that
     * showBgImage uses with a loading placeholder drawable.
     */
    private void bindChartViews() {
        imageLayout = (RelativeLayout) findViewById(R.id.rl_room_show_image);
        chartLayout = (RelativeLayout) findViewById(R.id.ll_room_show_chart);
        tarotLayout = (RelativeLayout) findViewById(R.id.rl_room_show_tarot);
        diceLayout = (RelativeLayout) findViewById(R.id.rl_room_show_dice);
        chatBgView = (ImageView) findViewById(R.id.iv_chat_bg);
        tarotView = (TarotView) findViewById(R.id.tv_room_tarot);
        diceView = (DiceView) findViewById(R.id.dv_room_dice);
        tarotTitleText = (TextView) findViewById(R.id.tv_tarot_title);
        diceTitleText = (TextView) findViewById(R.id.tv_dice_title);
        bitmapUtils = ItemDbHelper.getBitmapUtils(this, R.drawable.room_image_loading);
    }

    /**
     * Routes clicks on the eight controls to onClick and handles the seek bar. Dragging only
     * updates the time text; the player is moved when the drag ends.
     */
    private void setListeners() {
        playButton.setOnClickListener(this);
        ceceIconView.setOnClickListener(this);
        buyText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        noticeCloseView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.d("seekBar", "onProgress: " + progress);
                // Progress set in code by showPlayInfo also arrives here and is ignored.
                if (!fromUser) {
                    return;
                }
                if (TextUtils.isEmpty(totalTime)) {
                    return;
                }
                // This local int shadows the totalTime field. Progress is treated as a percentage
                // of the player duration: a duration of 200000 at progress 25 shows the time for
                // 50000.
                int totalTime = AudioPlayer.getInstance().getDuration();
                nowTimeText.setText(AudioPlayer.getTime((int) (totalTime / 100.0 * seekBar.getProgress())));
                // Restarting the scan at 0 lets showPlayInfo find entries before the old index
                // after a backwards seek.
                currentSeqIndex = 0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops onPlayChange from overwriting the thumb during the drag.
                seeking = true;
                LogUtil.d("seekBar", "onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.d("seekBar", "onStopTrackingTouch: " + seekBar.getProgress());
                if (TextUtils.isEmpty(totalTime)) {
                    return;
                }
                // Uses the same percentage mapping as onProgressChanged. The result is handed to
                // AudioPlayer.setDuration, and seeking is cleared only after that call.
                int totalTime = AudioPlayer.getInstance().getDuration();
                AudioPlayer.getInstance().setDuration((int) (totalTime / 100.0 * seekBar.getProgress()));
                seeking = false;
            }
        });
    }

    /**
     * Sends a lesson data entry to the panel for its dataType and reads the keys that type uses:
     * cmdType and cmdData for charts, diceUrl or dataUrl plus title for dice and tarot, and
     * imageUrl for images. A missing or unknown dataType falls back to setDefaultBg.
     */
    private void showDataObject(JSONObject nowData) {
        if (nowData == null) {
            return;
        }
        String dataType = nowData.optString("dataType");
        if (TextUtils.equals(dataType, chartUserType) || TextUtils.equals(dataType, chartType)) {
            showUserChart(nowData.optString("cmdType"), nowData.optString("cmdData"));
        } else if (TextUtils.equals(dataType, diceUserType) || TextUtils.equals(dataType, diceType)) {
            LogUtil.d("living", "nowData:dice " + nowData.optString("diceUrl"));
            showDice(nowData.optString("diceUrl"), nowData.optString("title"));
        } else if (TextUtils.equals(dataType, imageUserType) || TextUtils.equals(dataType, imageType)) {
            showBgImage(nowData.optString("imageUrl"));
        } else if (TextUtils.equals(dataType, tarotUserType) || TextUtils.equals(dataType, tarotType)) {
            LogUtil.d("living", "nowData:tarot " + nowData.optString("dataUrl"));
            showTarot(nowData.optString("dataUrl"), nowData.optString("title"));
        } else {
            setDefaultBg();
        }
    }

    /**
     * Hides all four visual panels. showPlayInfo calls it for gaps and for ids with no entry.
     */
    public void setDefaultBg() {
        chartLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters here. The header views are bound first because getTagFromShowChart and
     * setFanzhaoTime write to modelNameText. updateChartDate runs after drawRoomChart, so the
     * chart type and date it sets on chartCmd are what the header reads. The date is passed as its
     * millisecond value in string form.
     */
    public void showUserChart(String type, String data) {
        initChartHeader();
        chartLayout.setVisibility(View.VISIBLE);
        drawRoomChart(type, data);
        updateChartDate();
        getTagFromShowChart("" + chartCmd.chartType);
        setFanzhaoTime("" + chartCmd.date.getTime());
        imageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the image panel and loads url into chatBgView through BitmapUtils. On success,
     * ItemDbHelper applies the bitmap with its default animation; a failed load adds nothing
     * further.
     */
    public void showBgImage(String url) {
        chartLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.GONE);
        bitmapUtils.display(chatBgView, url, new com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, com.lidroid.xutils.bitmap.BitmapDisplayConfig from, BitmapLoadFrom callBack) {
                ItemDbHelper.setDefaultImageAnimation(chatBgView, bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String url, Drawable failDrawable) {

            }
        });
    }

    /**
     * Shows only the tarot panel, sets its title, and hands the data url to TarotView before
     * setTarotBg.
     */
    public void showTarot(String url, String title) {
        chartLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.VISIBLE);
        diceLayout.setVisibility(View.GONE);
        tarotTitleText.setText(title);
        tarotView.setDataUrl(url);
        tarotView.setTarotBg();
    }

    /**
     * Shows only the dice panel, sets its title, and hands the data url to DiceView before
     * setDiceBg.
     */
    public void showDice(String url, String title) {
        chartLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        tarotLayout.setVisibility(View.GONE);
        diceLayout.setVisibility(View.VISIBLE);
        diceTitleText.setText(title);
        diceView.setDataUrl(url);
        diceView.setDiceBg();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when AudioPlayer still holds a PlayInfo. The service itself is not stopped
        // here.
        super.onDestroy();
        if (AudioPlayer.getInstance().getPlayInfo() != null) {
            unbindPlayService();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lesson_play:
                // A tap does nothing until the binder is connected. The choice between pause and
                // resume reads the shared AudioPlayer state, and the icon is set in the
                // PlayListener callbacks, not here.
                if (playBinder == null) {
                    break;
                }
                if (AudioPlayer.getInstance().isPlaying()) {
                    playBinder.pause();
                } else {
                    playBinder.resume();
                }
                break;
            case R.id.iv_lesson_cece:
                // The notice is toggled only after the lesson has loaded, and noticeShown decides
                // the direction.
                if (lesson == null) {
                    return;
                }
                if (noticeShown) {
                    hideNotice();
                } else {
                    showNotice();
                }
                break;
            case R.id.iv_lesson_close:
                // Closing is refused while nowTimeText still shows the loading text, that is,
                // before the first PlayInfo has been shown.
                if (TextUtils.equals(nowTimeText.getText(), loadingAudioText)) {
                    ToastUtil.show(this, "音频加载完成之后才可退出");
                    return;
                }
                releaseAndFinish("关闭课程", "您确定要停止播放吗?");
                break;
            case R.id.iv_lesson_share:
                // Fetches the share content for this lesson and shares the big_img value as a
                // base64 image. The loading dialog is dismissed as soon as commonShare returns,
                // not when the share finishes.
                showLoading();
                ApiClient.getInstance().getCourseShare(lessonId, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        LogUtil.d("getCourseShare", "success ----- " + response.toString());
                        ShareInfo shareInfo = new ShareInfo();
                        shareInfo.setTitle(response.optString("title"));
                        shareInfo.setContent(response.optString("content"));
                        shareInfo.setShareUrl(response.optString("url"));
                        shareInfo.setSmallIcon(response.optString("img"));
                        shareInfo.setBase64Img(response.optString("big_img"));
                        new ShareBuilder(currentActivity)
                                .setShareType(ShareType.IMAGE)
                                .wittBase64Image(response.optString("big_img"))
                                .setShareCallback(new ShareCallback() {
                                    @Override
                                    public void onSuccess(SharePlatform platform) {
                                        super.onSuccess(platform);
                                        // When the service is connected, a successful share calls
                                        // playBinder.buy with 1, 0 and null. It then reports the
                                        // share to the server, and both server outcomes are only
                                        // logged.
                                        if (playBinder != null) {
                                            playBinder.buy(1, 0, null);
                                        }
                                        ToastUtil.show(LessonPlayActivity.this, "分享成功",0);
                                        ApiClient.getInstance().getCourseShareSuccess(lessonId, new ApiCallback() {
                                            @Override
                                            public void success(JSONObject response) {
                                                LogUtil.d("getCourseShareSuccess", "success ----- " + response.toString());
                                            }

                                            @Override
                                            public void fail(String msg) {
                                                LogUtil.d("getCourseShareSuccess", "fail ----- " + msg);
                                            }

                                            @Override
                                            public void check(String msg) {

                                            }
                                        });
                                    }
                                }).commonShare();
                        dismissLoading();
                    }

                    @Override
                    public void fail(String msg) {
                        dismissLoading();
                        ToastUtil.show(LessonPlayActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
                break;
            case R.id.rl_lesson_focus:
                // isFollowed selects unfollow or follow. Unfollow resets the button to the
                // not-followed state on both success and failure. A follow failure leaves the
                // state unchanged unless the message equals the one string that the code treats as
                // already followed.
                if (isFollowed) {
                    ApiClient.getInstance().getUnfollows(lesson.getUserId(), new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            LogUtil.d("getUnfollows", "success ----- " + response.toString());
                            isFollowed = false;
                            focusText.setText("加关注");
                            focusLayout.setBackgroundResource(R.drawable.btn_jiaguanzhu);
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(LessonPlayActivity.this, msg);
                            isFollowed = false;
                            focusLayout.setBackgroundResource(R.drawable.btn_jiaguanzhu);
                            focusText.setText("加关注");
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                } else {
                    ApiClient.getInstance().getFollows(lesson.getUserId(), new ApiCallback() {
                        @Override
                        public void success(JSONObject response) {
                            LogUtil.d("getFollows", "success ----- " + response.toString());
                            isFollowed = true;
                            focusText.setText("已关注");
                            focusLayout.setBackgroundResource(R.drawable.btn_yiguanzhu);
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(LessonPlayActivity.this, msg);
                            if (msg.equals("已成功关注")) {
                                isFollowed = true;
                                focusText.setText("已关注");
                                focusLayout.setBackgroundResource(R.drawable.btn_yiguanzhu);
                            }
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                }
                break;
            case R.id.rl_lesson_info:
                // userId is set in setLesson, so before the lesson loads this extra is null.
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("id", userId);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            case R.id.iv_lesson_notice_close:
                hideNotice();
                break;
            case R.id.tv_lesson_buy:
                // The status returned by getAscUrl decides the route. Status 2 opens
                // BuyLessonActivity with the lesson price and id, status 1 hands the returned url
                // to PageRouter, and any other status only closes the loading dialog.
                if (lesson == null) {
                    return;
                }
                showLoading();
                ApiClient.getInstance().getAscUrl(lessonId, new ApiCallback() {
                    @Override
                    public void success(JSONObject response) {
                        LogUtil.d("getAscUrl", "success ----- " + response.toString());
                        int status = response.optInt("status");
                        if (status == 2) {
                            Intent intent = new Intent(LessonPlayActivity.this, BuyLessonActivity.class);
                            intent.putExtra("money", lesson.getMoney());
                            intent.putExtra("lessonId", lessonId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        } else if (status == 1) {
                            PageRouter.go(LessonPlayActivity.this, response.optString("url"), "");
                        }
                        dismissLoading();
                    }

                    @Override
                    public void fail(String msg) {
                        dismissLoading();
                        ToastUtil.show(LessonPlayActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
                break;
        }
    }

    @Override
    public void setLesson(Lesson lesson) {
        // Fetching the course file starts before anything else. The header is filled next, then a
        // fresh service is started or the running one is bound, and finally the loading dialog
        // opened in bindViews is closed.
        this.lesson = lesson;
        com.socks.library.KLog.d(this.lesson.getAudioUrl());
        downloadLessonFile(this.lesson.getCourseMsg());
        titleText.setText(lesson.getTitle());
        authorText.setText(lesson.getUsername());
        allTimeText.setText("时长：" + lesson.getLessonTime());
        // A price equal to "免费" is shown without the 元 suffix. Any other value, for example 9.9,
        // becomes "价格：9.9元".
        if (TextUtils.equals(lesson.getMoney(), "免费")) {
            priceText.setText("价格：" + lesson.getMoney());
        } else {
            priceText.setText("价格：" + lesson.getMoney() + "元");
        }
        contentText.setText(lesson.getContent());
        nameText.setText(lesson.getUsername());
        userId = lesson.getUserId();
        ImageLoader.showImage(userIconView, lesson.getIcon(), 2, null);
        ImageLoader.showImage(lessonIconView, lesson.getIcon(), 2, null);
        // Buy status 1 hides the buy button; any other value shows it.
        if (lesson.getBuyStatus() == 1) {
            buyText.setVisibility(View.GONE);
        } else {
            buyText.setVisibility(View.VISIBLE);
        }
        if (lesson.getFollowStatus() == 1) {
            focusText.setText("已关注");
            focusLayout.setBackgroundResource(R.drawable.btn_yiguanzhu);
            isFollowed = true;
        } else {
            focusText.setText("加关注");
            focusLayout.setBackgroundResource(R.drawable.btn_jiaguanzhu);
            isFollowed = false;
        }
        // Type "new" starts the service with the lesson's audio and purchase details as extras,
        // and always shows the notice. Any other type binds to the running service and shows the
        // notice only for buy status 0. Both paths run after lesson is assigned, which
        // PlayServiceConnection relies on when it reads lesson.
        if (TextUtils.equals(getIntent().getStringExtra("type"), "new")) {
            Intent intent = new Intent(this, LessonPlayService.class);
            intent.putExtra("audioUrl", lesson.getAudioUrl());
            intent.putExtra("id", lesson.getId());
            intent.putExtra("lessonMoney", lesson.getMoney());
            intent.putExtra("minTime", lesson.getMinTime());
            intent.putExtra("buyStatus", lesson.getBuyStatus());
            intent.putExtra("shareStatus", lesson.getShareStatus());
            intent.putExtra("title", lesson.getTitle());
            intent.putExtra("userIcon", lesson.getIcon());
            startPlayService(intent);
            playButton.setImageResource(R.drawable.page_kecheng_btn_zanting);
            showNotice();
        } else {
            bindPlayService();
            if (lesson.getBuyStatus() == 0) {
                showNotice();
            }
        }
        dismissLoading();
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * Caches the course file under a path derived from the md5 of its url, so each url maps to one
     * file and a later visit parses it without downloading. An empty url or a failed download,
     * which is only logged, leaves seqList unset, and showPlayInfo then selects no visuals.
     */
    private void downloadLessonFile(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        String filePath = PrefsUtil.getCeceFilePath(CryptoUtil.md5(fileUrl));

        File file = new File(filePath);
        if (!file.exists()) {
            // The two false flags are passed straight to HttpUtils.download. On success, the saved
            // file's absolute path is parsed.
            new com.lidroid.xutils.HttpUtils().download(fileUrl, filePath, false, false, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
                @Override
                public void onStart() {
                    LogUtil.d("lesson", "onstart");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    LogUtil.d("lesson", "total: " + total);
                }

                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
                    parseLessonFile(responseInfo.result.getAbsolutePath());
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    LogUtil.d("lesson", "share: " + error.toString() + " " + msg);
                }
            });
        } else {
            parseLessonFile(filePath);
        }
    }

    /**
     * Reads the file line by line, joins the lines without separators and parses one JSON object.
     * "data" becomes lessonDataJson, and each "seq" element becomes a LessonSeq with from, to and
     * id; a missing number reads as 0 and a missing id as an empty string. A read or JSON error is
     * printed, and fields not yet assigned keep their previous values.
     */
    private void parseLessonFile(String filePath) {
        try {
            FileInputStream in = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String string;
            StringBuffer stringBuffer = new StringBuffer();
            while ((string = reader.readLine()) != null) {
                stringBuffer.append(string);
            }
            LogUtil.d("lesson", "stringBuffer: " + stringBuffer.toString());
            JSONObject jsonObject = new JSONObject(stringBuffer.toString());
            lessonDataJson = jsonObject.optJSONObject("data");
            JSONArray seqArray = jsonObject.optJSONArray("seq");
            seqList = new ArrayList<>();
            for (int i = 0; i < seqArray.length(); i++) {
                JSONObject seqJson = seqArray.optJSONObject(i);
                LessonSeq lessonSeq = new LessonSeq();
                lessonSeq.setFromTime(seqJson.optInt("from"));
                lessonSeq.setToTime(seqJson.optInt("to"));
                lessonSeq.setId(seqJson.optString("id"));
                seqList.add(lessonSeq);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the play icon only when the player reports paused and not playing; any other state
     * shows the pause icon.
     */
    private void updatePlayButton() {
        if (AudioPlayer.getInstance().isPause() && !AudioPlayer.getInstance().isPlaying()) {
            playButton.setImageResource(R.drawable.page_kecheng_btn_bofang);
        } else {
            playButton.setImageResource(R.drawable.page_kecheng_btn_zanting);
        }
    }

    /**
     * Cancels any pending tip animation from hideNotice, then moves the icon with AnimUtil,
     * passing -100 as the final argument. Only when that move finishes is noticeLayout shown: it
     * grows from scale 0 while sliding from offsets 350 and 600 back to 0. noticeShown becomes
     * true when that set ends.
     */
    private void showNotice() {
        if (noticeAnimatorSet != null) {
            noticeAnimatorSet.cancel();
        }
        AnimUtil.startSimpleAnimation(ceceIconView, "translationX", noticeAnimDuration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                noticeLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(noticeLayout, "translationY", 600, 0).setDuration(noticeAnimDuration);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(noticeLayout, "translationX", 350, 0).setDuration(noticeAnimDuration);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(noticeLayout, "scaleX", 0, 1).setDuration(noticeAnimDuration);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(noticeLayout, "scaleY", 0, 1).setDuration(noticeAnimDuration);
                AnimUtil.startAnimatorSet(noticeAnimDuration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        noticeShown = true;
                    }
                }, animator1, animator3, animator4, animator2);
            }
        }, -100);
    }

    /**
     * Runs the show animation in reverse, then hides the layout and moves the icon with 0 as the
     * final argument. Next, the tip icon wobbles between offsets 60 and 0 over 3000 ms inside a
     * set given 5000, and is hidden again afterwards. noticeShown becomes false only after the
     * icon move.
     */
    private void hideNotice() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(noticeLayout, "translationY", 0, 600).setDuration(noticeAnimDuration);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(noticeLayout, "translationX", 0, 350).setDuration(noticeAnimDuration);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(noticeLayout, "scaleX", 1, 0).setDuration(noticeAnimDuration);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(noticeLayout, "scaleY", 1, 0).setDuration(noticeAnimDuration);
        AnimUtil.startAnimatorSet(noticeAnimDuration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                noticeLayout.setVisibility(View.GONE);
                AnimUtil.startSimpleAnimation(ceceIconView, "translationX", 500, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        noticeShown = false;
                        tipIconView.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(tipIconView, "translationX", 60, 0, 60, 0, 60, 0, 60, 0, 60).setDuration(3000);
                        noticeAnimatorSet = AnimUtil.startAnimatorSet(5000, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tipIconView.setVisibility(View.GONE);
                            }
                        }, animator);
                    }
                }, 0);
            }
        }, animator1, animator3, animator4, animator2);
    }


    @Override
    public Item3 getCurrentItem() {
        return null;
    }

    /**
     * Rebinds the chart header views each time a chart is shown.
     */
    private void initChartHeader() {
        bindChartHeaderViews();
    }

    /**
     * Chart header views, assigned in bindChartHeaderViews.
     */
    private TextView timeText, modelNameText;
    private AutoTextView autoTextView;
    private LinearLayout autoLayout, timeLayout;
    private ImageView chartLeftArrow, chartRightArrow;

    /**
     * Self and partner item ids copied from chartCmd when both are present. getTagFromShowChart
     * and showImage test them to tell paired charts apart.
     */
    private String chartCmdType, chartCmdData;
    /**
     * nowHour and nowMinute start at 12 and 0. updateChartDate overwrites them with unpadded
     * numbers, so 9:05 is stored as "9" and "5" and showImage shows it as 9:5.
     */
    private String chartName = null, nowMinute = "0";
    private String nowHour = "12";

    /**
     * Becomes true the first time a chartCmd with both ids is seen, and is not reset anywhere in
     * this class.
     */
    private boolean hasChartCmd = false;


    private void updateChartDate() {
        // Records the current hour and minute even when chartCmd is null. When both ids are
        // present, it copies them, sets chartType to 6 and marks hasChartCmd. With any chartCmd,
        // the date is then set to now, replacing any date moved by an earlier swipe.
        Calendar calendar = Calendar.getInstance();
        nowHour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        nowMinute = "" + calendar.get(Calendar.MINUTE);
        if (chartCmd == null)
            return;
        if (chartCmd.selfItemId != null && chartCmd.partnerItemId != null) {
            hasChartCmd = true;
            chartCmdType = chartCmd.selfItemId;
            chartCmdData = chartCmd.partnerItemId;
            chartCmd.chartType = 6;  //合盘
            LogUtil.d("changeChartTopType", "合盘重置:cmd ----- " + chartCmd.toString());
        }

        chartCmd.date = calendar.getTime();
    }

    @Override
    public void getTagFromShowChart(String type) {
        // The label is first reset to the larger x32 size, since setFanzhaoTime may have shrunk
        // it. For type "0" with both ids known, 本命盘 is shown when either id equals
        // chartCmd.selfItemId. Otherwise a blank chartName leaves the label unchanged, types 6 and
        // 25 and types 9 and 22 get fixed labels, and any other type appends 盘 to chartName.
        LogUtil.d("getTagFromShowChart", "tag ----- " + type);
        modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.x32));
        if (chartCmdType != null && chartCmdData != null && "0".equals(type)) { //合盘 && 只显示了那个盘 改为“本命盘”
            if (chartCmdType.equals(chartCmd.selfItemId)) {
                modelNameText.setText("本命盘");
            } else if (chartCmdData.equals(chartCmd.selfItemId)) {
                modelNameText.setText("本命盘");
            }
        } else {//星盘显示
            if (StringUtils.isBlank(chartName)) {
                return;
            }
            if (chartCmd.chartType == 6 || chartCmd.chartType == 25) {//比较
                modelNameText.setText("比较盘");
            } else if (chartCmd.chartType == 9 || chartCmd.chartType == 22) {
                modelNameText.setText("马盘");
            } else {
                modelNameText.setText(chartName + "盘");
            }
        }
    }

    @Override
    public void setFanzhaoTime(String time) {
        // Only chart types 4 and 5 change the label: they switch to the smaller x24 size and
        // append the time string. Other types, a blank time or a null chartCmd leave what
        // getTagFromShowChart set.
        if (StringUtils.isNotBlank(time) && chartCmd != null) {
            if (chartCmd.chartType == 4) {
                modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.x24));
                modelNameText.setText("日返盘" + " " + time);
            } else if (chartCmd.chartType == 5) {
                modelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.x24));
                modelNameText.setText("月返盘" + " " + time);
            }
        }
    }

    /**
     * Pairs chart types symmetrically: 1 with 19, 2 with 14, 3 with 15, 5 with 17, 4 with 16, and
     * 11 with 18. Applying it twice returns the starting value. Any other type gives -1, which the
     * vertical swipe handlers treat as no switch.
     */
    private int getOppositeChartType(int t) {
        if (t == 1) {
            return 19;
        } else if (t == 19) {
            return 1;
        } else if (t == 2) {
            return 14;
        } else if (t == 14) {
            return 2;
        } else if (t == 3) {
            return 15;
        } else if (t == 15) {
            return 3;
        } else if (t == 5) {
            return 17;
        } else if (t == 17) {
            return 5;
        } else if (t == 4) {
            return 16;
        } else if (t == 16) {
            return 4;
        } else if (t == 11) {
            return 18;
        } else if (t == 18) {
            return 11;
        }
        return -1;
    }

    /**
     * Number of days one horizontal swipe moves the chart date: 1 for types 1 and 19; 30 for 3,
     * 15, 5 and 17; and 365 for 2, 14, 4, 16, 11, 18 and 23. Type 0 and any unlisted type give 0,
     * and a step of 0 makes the swipe do nothing.
     */
    private int getChartDayStep(int t) {
        if (t == 0) {
            return 0;
        } else if (t == 1 || t == 19) {
            return 1;
        } else if (t == 2 || t == 14) {
            return 365;
        } else if (t == 3 || t == 15) {
            return 30;
        } else if (t == 5 || t == 17) {
            return 30;
        } else if (t == 4 || t == 16) {
            return 365;
        } else if (t == 11 || t == 18) {
            return 365;
        } else if (t == 23) {
            return 365;
        }
        return 0;
    }


    @Override
    public void onChartR1() {
    }

    @Override
    public void onChartR2() {
    }

    @Override
    public void onChartR3() {
    }

    @Override
    public void onChartR4() {
        // Opens the dialog only for a positive chart type.
        if (chartCmd.chartType > 0) { //有星盘数据
            initDialog();
        }
    }

    @Override
    public void onChartSwipeRight() {
        // Moves the chart date back by the type's day step, in the fixed time zone named below,
        // and reloads. For type 3 the date moves 30 days earlier. With no chartCmd or a step of 0
        // there is no reload.
        boolean willRefresh = false;
        if (chartCmd != null) {
            int dayStep = getChartDayStep(chartCmd.chartType);
            if (dayStep > 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                calendar.setTime(chartCmd.date);
                calendar.add(Calendar.DATE, -dayStep);
                chartCmd.date = calendar.getTime();
                willRefresh = true;
            }
        }
        if (willRefresh) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeLeft() {
        // Mirror of onChartSwipeRight that adds the day step, so type 2 moves 365 days forward.
        boolean willRefresh = false;
        if (chartCmd != null) {
            int chartDayStep = getChartDayStep(chartCmd.chartType);
            if (chartDayStep > 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
                calendar.setTime(chartCmd.date);
                calendar.add(Calendar.DATE, chartDayStep);
                chartCmd.date = calendar.getTime();
                willRefresh = true;
            }
        }
        if (willRefresh) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeTop() {
        // Both vertical swipes flip to the paired type from getOppositeChartType. Type 1 becomes
        // 19, and a second swipe returns it to 1. Types without a pair leave the chart as it is.
        boolean willRefresh = false;
        if (chartCmd != null) {
            int oppositeChartType = getOppositeChartType(chartCmd.chartType);//default -1
            if (oppositeChartType > 0) {
                chartCmd.chartType = oppositeChartType;
                willRefresh = true;
            }
        }
        if (willRefresh) {
            loadChart(true);
        }
    }

    @Override
    public void onChartSwipeBottom() {
        // Same flip as onChartSwipeTop, so either vertical direction toggles between the two types
        // of a pair.
        boolean willRefresh = false;
        if (chartCmd != null) {
            int oppositeChartType = getOppositeChartType(chartCmd.chartType);
            if (oppositeChartType > 0) {
                chartCmd.chartType = oppositeChartType;
                willRefresh = true;
            }
        }
        if (willRefresh) {
            loadChart(true);
        }
    }

    @Override
    public void onChartLongTap(int r, int c) {
    }


    @Override
    public void onChartTap(int r, int c) {
        // The tapped row and column go to detectTip; long taps do nothing.
        detectTip(r, c);
    }


    @Override
    public void showImage(String url) {
        // Wraps chartData so that its "data" label can be read below. A non-null url switches to
        // the clickable time row, whose text joins a fixed prefix, the url and the stored hour and
        // minute, with both arrows shown. With a null url the row is not clickable. For chart type
        // 0 the row is hidden unless paired ids are known or hasChartCmd is set. For other types
        // or no chartCmd, the arrows are hidden and the row shows the data label when present.
        astro.engine.ChartData jsonObj = new astro.engine.ChartData(chartData);
        if (url != null) {
            timeLayout.setVisibility(View.VISIBLE);
            String tag = "推运时间" + "     " + url + "  " + nowHour + ":" + nowMinute;
            timeLayout.setClickable(true);
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(tag);
            timeText.setTextColor(getResources().getColor(R.color.grey_color2));
            autoLayout.setVisibility(View.GONE);
            chartLeftArrow.setVisibility(View.VISIBLE);
            chartRightArrow.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setClickable(false);
            timeLayout.setVisibility(View.VISIBLE);

            if (chartCmd != null && chartCmd.chartType == 0) {
                if ((chartCmdType == null || chartCmdData == null) && !hasChartCmd) {
                    timeLayout.setVisibility(View.GONE);

                    timeLayout.setClickable(false);
                    timeText.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.GONE);
                    chartLeftArrow.setVisibility(View.GONE);
                    chartRightArrow.setVisibility(View.GONE);
                } else {
                    autoLayout.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);

                    chartLeftArrow.setVisibility(View.GONE);
                    chartRightArrow.setVisibility(View.GONE);


                }

            } else {
                autoLayout.setVisibility(View.GONE);
                chartLeftArrow.setVisibility(View.GONE);
                chartRightArrow.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);

                if (jsonObj.containsKey("data")) {
                    astro.engine.ChartData data = jsonObj.getJSONObject("data");
                    timeLayout.setVisibility(View.VISIBLE);
                    if (data != null) {
                        timeText.setText(data.getString("label"));
                    }
                }
            }
        }
    }

    private void bindChartHeaderViews() {
        // Runs for every chart shown, and each call also steps autoTextView back with previous().
        autoLayout = (LinearLayout) findViewById(R.id.ll_auto);
        modelNameText = (TextView) findViewById(R.id.tv_model_name);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeText = (TextView) findViewById(R.id.tv_time);


        autoTextView = (AutoTextView) findViewById(R.id.autoView);
        autoTextView.previous();


        chartLeftArrow = (ImageView) findViewById(R.id.tv_chart_click_left);
        chartRightArrow = (ImageView) findViewById(R.id.tv_chart_click_right);

    }


    /**
     * Created up front for bindPlayService. stopPlaybackService sets it to null, and
     * startPlayService creates a new one when needed.
     */
    private PlayServiceConnection serviceConnection = new PlayServiceConnection();

    private void startPlayService(Intent intent) {
        // The same intent, carrying the lesson extras from setLesson, starts the service through
        // ServiceHelper and then binds to it with BIND_AUTO_CREATE.
        ServiceHelper.getInstance().startServiceAndKillOtherAll(intent, LessonPlayService.class, null);
        if (serviceConnection == null) {
            serviceConnection = new PlayServiceConnection();
        }
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void stopPlaybackService() {
        // Stops the service and calls unbindService only when bindService returned true for this
        // connection. The connection is then dropped, so a later start builds a new one.
        Intent intent = new Intent(this, LessonPlayService.class);
        stopService(intent);
        if (serviceConnection != null) {
            if (bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
                unbindService(serviceConnection);
            }
            serviceConnection = null;
        }
    }

    private void bindPlayService() {
        // Binds without starting; setLesson uses it for any intent type other than "new".
        Intent intent = new Intent(this, LessonPlayService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }


    private void unbindPlayService() {
        Intent intent = new Intent(this, LessonPlayService.class);
        if (serviceConnection != null && bindService(intent, serviceConnection, BIND_AUTO_CREATE)) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Receives the LessonPlayService binder and registers the activity for player callbacks.
     * Current playback is kept when AudioPlayer has a PlayInfo and the service's lesson id equals
     * lessonId. Otherwise the player is reset to this lesson's title, audio url and bought flag,
     * which is true for buy status 1. lesson is non-null here because binding starts only from
     * setLesson.
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playBinder = (PlayControl) service;
            playBinder.setPlayListener(LessonPlayActivity.this);

            if (AudioPlayer.getInstance().getPlayInfo() != null && !TextUtils.isEmpty(lessonId) && lessonId.equals(LessonPlayService.getLessonId())) {
                com.socks.library.KLog.v("go on play");
            } else {
                com.socks.library.KLog.v("reset resource to  play");
                com.socks.library.KLog.d(lesson.getAudioUrl());
                playBinder.resetUrl(lessonId, lesson.getTitle(), lesson.getAudioUrl(), lesson.getBuyStatus() == 1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.socks.library.KLog.d("onServiceDisconnected");
        }
    }

    /**
     * start and resume show the pause icon and pause shows the play icon, keeping the button in
     * step with the service.
     */
    @Override
    public void start() { //准备完毕(缓冲后)
        playButton.setImageResource(R.drawable.page_kecheng_btn_zanting);
    }

    @Override
    public void resume() { //恢复播放
        playButton.setImageResource(R.drawable.page_kecheng_btn_zanting);
    }

    @Override
    public void pause() { //暂停播放
        playButton.setImageResource(R.drawable.page_kecheng_btn_bofang);
    }

    @Override
    public void complete() { //播放结束
        // On completion the service is stopped and the activity finishes unless it is already
        // finishing.
        playButton.setImageResource(R.drawable.page_kecheng_btn_bofang);
        stopPlaybackService();
        if (!isFinishing()) {
            finish();//finish activity when complete.
        }
    }

    @Override
    public void updatePlayInfo(PlayInfo playInfo) {
        // Service updates go through onPlayChange, which drops them during a seek drag.
        onPlayChange(playInfo);
    }
}
