/*
 * Shows one wish loaded from the server and lets the user record a voice blessing for it, play it
 * back, and publish it. Each resume reloads the wish, fills the views, and stores three flags
 * (forbidden, score, wish_can) that decide whether the recording panel may open. Taps on the speak
 * button move recordState through ready, recording, playing and playing-back states, while
 * WishHandler ticks once per second to count recorded seconds. Publishing uploads the recorded
 * file through QiniuUploader, then reports the clip length and file name to the server with
 * sendWishAudio. If either step fails, the user is returned to the playback state.
 */
package com.valrato.cc.mvp.wish;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.WaveAnimator;
import com.valrato.cc.view.WaveView;
import com.valrato.cc5.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 愿望详情
 */
public class WishDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WishDetailActivity666";
    private TextView recordStatusText, recordTimeText, publishText;
    private TextView contentText, nameText, voiceCountText, numberText;
    private TextView tipText, repeatText, goWishText;
    private ImageView wishIcon, contentImage, bgImage, closeButton, playImage, micImage;
    private RelativeLayout sendWishLayout, speakLayout;
    private MessageDialog mDialog;
    private String wishId, authorId;
    /**
     * Number of timer ticks since recording started. The first tick arrives at once, so this reads
     * 1 right after the tap. It drives the countdown, the 5-second minimum, the length shown at
     * playback, and the length sent to the server.
     */
    private int recordedSeconds;
    private int borderColor = 0;
    private int borderWidth = 0;
    /**
     * Speak-button state: Ready -> Recording on tap, Recording -> Playing once at least 5 ticks
     * have passed, Playing -> Playing2 while audio plays, and Playing2 -> Playing on tap or when
     * playback completes.
     */
    private int recordState = RECORD_STATE_Ready;
    private static final int RECORD_STATE_Ready = 0;
    private static final int RECORD_STATE_Recording = 1;
    private static final int RECORD_STATE_Playing = 2;
    private static final int RECORD_STATE_Playing2 = 3;
    /**
     * The only Handler here, used as the recording timer. Every stop or reset path calls
     * removeCallbacksAndMessages(null) on it so that no tick keeps counting afterwards.
     */
    private WishHandler wishHandler = new WishHandler(this);
    private static final int WHAT_RECORD = 0;
    private static final int WHAT_WISH = 1;
    /**
     * Recording limit in ticks. The timer stops on the tick after this value, and the length sent
     * to the server is clamped to it.
     */
    private int maxRecordSeconds = 60;

    private int canWish = 1;//判断是否可以祝福

    private WaveView waveView;
    private WaveAnimator waveAnimator;

    private int forbidden = 0;//判断是否被禁言
    private int score = 0;//判断星星是否采完

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before bindListeners because the listeners attach to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail);
        initViews();
        bindListeners();
    }

    private void initViews() {
        TextView title = findViewById(R.id.tv_app_title);
        title.setText("愿 望 详 情");
        contentText = findViewById(R.id.tv_wish_detail_content);
        nameText = findViewById(R.id.tv_detail_wish_name);
        voiceCountText = findViewById(R.id.tv_detail_wish_voice);
        numberText = findViewById(R.id.tv_detail_wish_number);
        tipText = findViewById(R.id.tv_detail_tip1);
        repeatText = findViewById(R.id.tv_detail_repeat);
        publishText = findViewById(R.id.tv_wish_publish);
        goWishText = findViewById(R.id.tv_go_wish_detail);
        wishIcon = findViewById(R.id.iv_detail_wish_icon);
        closeButton = findViewById(R.id.iv_detail_close);
        contentImage = findViewById(R.id.iv_detail_content);
        bgImage = findViewById(R.id.iv_wish_detail_bg);
        sendWishLayout = findViewById(R.id.rl_detail_send_wish);
        speakLayout = findViewById(R.id.rl_detail_speak);
        recordTimeText = findViewById(R.id.tv_record_time);
        recordStatusText = findViewById(R.id.tv_record_status);
        micImage = findViewById(R.id.iv_detail_record_mic);
        playImage = findViewById(R.id.iv_detail_record_play);

        // The wave view is set up and animated once here. Later code only shows or hides it to
        // mark recording and playback.
        waveView = findViewById(R.id.wave_view);
//设置边框的宽度，以及边框的颜色
        waveView.setBorder(borderWidth, borderColor);
//设置波浪的高度（0-1）
        waveView.setWaterLevelRatio(0.45f);
        //设置波浪的形状
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        // 设置波浪的颜色
        waveView.setWaveColor(Color.parseColor("#59f6d0fd"), Color.parseColor("#59ffffff"), Color.parseColor("#59c4e5fe"));
        waveAnimator = new WaveAnimator(waveView);
        waveAnimator.start();

        // The same wishId is used both to load the detail and to send the blessing.
        wishId = getIntent().getStringExtra("wishId");
        Log.d(TAG, "initViews: wishId ----- " + wishId);

        // Publish stays disabled and greyed until a recording reaches 5 ticks (see the WHAT_RECORD
        // handling or showPlayback).
        publishText.setClickable(false);
        publishText.setBackgroundResource(R.drawable.wish_detail_more_grey);


    }

    private void bindListeners() {
        repeatText.setOnClickListener(this);
        publishText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        goWishText.setOnClickListener(this);
        speakLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The detail is reloaded on every resume, so the gating flags reflect the server each time
        // the screen comes back to the foreground.
        loadWishDetail();
        super.onResume();
    }

    private void loadWishDetail() {
        ApiClient.getInstance().wishDetail(PrefsUtil.getUserId(), wishId, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d(TAG, "success: --- " + result.toString());
                // Only status 1 updates anything. Any other status leaves the views and the flags
                // at their previous values, which start as canWish 1, forbidden 0 and score 0.
                int status = result.optInt("status");
                if (status == 1) {
                    JSONObject wishDetail = result.optJSONObject("wish_detail");
                    String content = wishDetail.optString("text");
                    contentText.setText(content);
                    String name = wishDetail.optString("username");
                    nameText.setText(name);
                    ImageLoader.showImage(bgImage, wishDetail.optString("view_type_url"));
                    String iconUrl = wishDetail.optString("icon");
                    ImageLoader.showImage(wishIcon, iconUrl, 2, null);
                    // replyCount is read twice: as a string for the sentence, and as an int (0 if
                    // absent) for the counter view.
                    String number = wishDetail.optString("replyCount");
                    numberText.setText("已收到" + number + "个语音祝福");
                    // authorId is kept only to be passed to sendWishAudio when publishing.
                    authorId = wishDetail.optString("authorId");
                    voiceCountText.setText(String.valueOf(wishDetail.optInt("replyCount")));

                    // wish_can and forbidden come from the top-level result, while score comes
                    // from wish_detail. Together they gate opening the recording panel.
                    canWish = result.optInt("wish_can");

                    forbidden = result.optInt("forbidden");

                    score = wishDetail.optInt("score");
                }
            }

            @Override
            public void fail(String errMsg) {
                ToastUtil.show(WishDetailActivity.this, errMsg);
            }

            @Override
            public void check(String errMsg) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Re-record: returns the whole flow to Ready, with the counter at 0, the timer
            // cleared, and publish and repeat disabled. Any current recording or playback is
            // stopped.
            case R.id.tv_detail_repeat:
                readyRecord();
                EventTracker.getInstance().addUserEvent("click_question_remake");
                //倒计时重置
                recordedSeconds = 0;
                wishHandler.removeCallbacksAndMessages(null);
                recordState = RECORD_STATE_Ready;
                publishText.setClickable(false);
                publishText.setBackgroundResource(R.drawable.wish_detail_more_grey);
                repeatText.setClickable(false);
                speakLayout.setClickable(true);
                AudioPlayer.getInstance().stopRecord();
                AudioPlayer.getInstance().stopPlay();
                break;
            case R.id.tv_wish_publish:
                publishWish();
                break;
            case R.id.iv_detail_close:
                sendWishLayout.setAnimation(AnimUtil.disappearToBottom(500));
                sendWishLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sendWishLayout, View.GONE);
                goWishText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(goWishText, View.VISIBLE);
                contentImage.setVisibility(View.VISIBLE);
                readyRecord();
                break;
            // Checks run in order: a muted user is refused first, then score at or below zero,
            // then canWish must be exactly 1. For example, forbidden 0, score 3 and canWish 0 show
            // the "already blessed" toast.
            case R.id.tv_go_wish_detail:
                if (forbidden == 1) {
                    ToastUtil.show(WishDetailActivity.this, "您已被禁言了哟~");
                } else {
                    if (score <= 0) {
                        ToastUtil.show(WishDetailActivity.this, "来晚了,祝福已经收集完了哟~");
                    } else {
                        if (canWish == 1) {
                            sendWishLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sendWishLayout, View.VISIBLE);
                            sendWishLayout.setAnimation(AnimUtil.moveFromBottom(500));
                            goWishText.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(goWishText, View.GONE);
                            contentImage.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(WishDetailActivity.this, "您已经祝福过了哟~");
                        }
                    }
                }
                break;
            case R.id.rl_detail_speak:
                //按钮点击
                if (recordState == RECORD_STATE_Ready) {
                    //开始录音
                    LogUtil.d(TAG, "00000");
                    // Free space is checked before recording starts. If the check fails, nothing
                    // changes and the state stays Ready.
                    if (AudioPlayer.isAvailableSpace(5) == false) {
                        ToastUtil.show(WishDetailActivity.this, "您的存储空间不足，请清理内存或者重启手机后再试！");
                        return;
                    }
                    try {
                        // 立即执行录音操作。
                        LogUtil.d(TAG, "11111");
                        AudioPlayer.getInstance().startRecord();
                        LogUtil.d(TAG, "22222");
                    } catch (Exception e) {
                        LogUtil.d(TAG, "error: " + e.toString());
                        // A failure to start recording is treated as a missing permission, and the
                        // timer below does not start.
                        showPermissionDialog();
                        return;
                    }
                    //为了避免频繁点击，重复启动计时器,在这里清空所有消息，保证只有一个计时器再跑
                    wishHandler.removeCallbacksAndMessages(null);
                    // Sending the first message with no delay makes the first tick run at once, so
                    // the counter shows 1 and the countdown 59 immediately after the tap.
                    wishHandler.sendEmptyMessage(WHAT_RECORD);
                    recordState = RECORD_STATE_Recording;
                    publishText.setClickable(false);
                    publishText.setBackgroundResource(R.drawable.wish_detail_more_grey);
                    repeatText.setClickable(true);
                } else if (recordState == RECORD_STATE_Recording) {
                    //点击结束录音
                    if (recordedSeconds < 5) {
                        ToastUtil.show(WishDetailActivity.this, "最短需录制5秒");
                        return;
                    }
                    // showPlayback stops the recorder and the timer, freezing recordedSeconds at
                    // the recorded length.
                    showPlayback();

                } else if (recordState == RECORD_STATE_Playing) {
                    // Playing: starts playback of the recorded file and switches to Playing2, so
                    // the next tap stops it. The completion callback switches back to Playing.
                    recordStatusText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordStatusText, View.VISIBLE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordTimeText, View.VISIBLE);
                    waveView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(waveView, View.VISIBLE);
                    micImage.setVisibility(View.GONE);
                    playImage.setVisibility(View.GONE);
                    recordStatusText.setText("点击结束");
                    recordState = RECORD_STATE_Playing2;
                    //开始播放录音
                    //获取录音文件路径。
                    String audioUrl = AudioPlayer.getInstance().getFilePath();
                    LogUtil.d("audioUrl", "audioUrl: " + audioUrl);
                    //播放录音，带上OnPlayCompletionLister事件侦听结束。
                    AudioPlayer.getInstance().startplay(WishDetailActivity.this, audioUrl, new AudioPlayer.PlayCompletionListener() {
                        @Override
                        public void playCompletion() {
                            LogUtil.d("MediaRec", "playCompletion");
                            //播放完成，自动回到播放器状态。
                            recordStatusText.setText("重新试听");
                            waveView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(waveView, View.GONE);
                            playImage.setVisibility(View.VISIBLE);
                            //播放完成，播放界面换成播放图标。
                            recordState = RECORD_STATE_Playing;
                        }
                    });
                    // Both listeners are set on AudioPlayer after startplay has been called.
                    AudioPlayer.getInstance().setOnPlayBufferUpdate(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            LogUtil.d("MediaRec", "onBufferingUpdate: " + percent);
                        }
                    });
                    AudioPlayer.getInstance().setOnPlayError(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            LogUtil.d("MediaRec", "player onError: " + what + " extra: " + extra);
                            ToastUtil.show(WishDetailActivity.this, "播放失败请稍后再试");
                            // Returning false reports the error to MediaPlayer as not handled. The
                            // toast is the only feedback shown here.
                            return false;
                        }
                    });
                } else if (recordState == RECORD_STATE_Playing2) {
                    // Playing2: stops playback and restores the "tap to listen" view showing the
                    // recorded length.
                    recordStatusText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordStatusText, View.VISIBLE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordTimeText, View.VISIBLE);
                    waveView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(waveView, View.GONE);
                    micImage.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    recordState = RECORD_STATE_Playing;
                    recordTimeText.setText(recordedSeconds + "'");
                    recordStatusText.setText("点击试听");
                    AudioPlayer.getInstance().stopPlay();
                }
                break;
        }
    }

    /**
     * Resets only the visuals to the mic icon and makes the speak button clickable again.
     * recordState, the counter and the timer are left to the caller.
     */
    public void readyRecord() {
        micImage.setVisibility(View.VISIBLE);
        recordStatusText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordStatusText, View.GONE);
        recordTimeText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recordTimeText, View.GONE);
        waveView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(waveView, View.GONE);
        playImage.setVisibility(View.GONE);
        //避免重复点击，在最开始ready状态前，启动按钮事件
        speakLayout.setClickable(true);
    }

    /**
     * The positive button only dismisses the dialog. The negative button dismisses it and opens
     * the screen from PrefsUtil.getAppDetailSettingIntent.
     */
    private void showPermissionDialog() {
        mDialog = new MessageDialog(this)
                .setTitle("请允许权限")
                .setMessage("您禁止了录音或读取存储空间的权限")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        mDialog.dismiss();
                    }
                })
                .setNegativeButton("去开启", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        mDialog.dismiss();
                        startActivity(PrefsUtil.getAppDetailSettingIntent(WishDetailActivity.this));
                    }
                });
        mDialog.show();
    }

    /**
     * Stops recording and playback before uploading, so the file is finished. readyRecord runs
     * first because it re-enables the speak button, which the next lines disable again.
     */
    private void publishWish() {
        AudioPlayer.getInstance().stopRecord();
        AudioPlayer.getInstance().stopPlay();
        readyRecord();
        // All record controls stay disabled while the upload runs; uploadAudio re-enables them when
        // the upload or send fails, or through its reset path.
        speakLayout.setClickable(false);
        repeatText.setClickable(false);
        //发送消息前倾诉键失效
        publishText.setClickable(false);
        publishText.setBackgroundResource(R.drawable.wish_detail_more_grey);
        uploadAudio();
    }

    /**
     * Uploads the recorded file, then reports it to the server from inside the upload callback, so
     * the server call only happens after a successful upload.
     */
    private void uploadAudio() {
        try {
            String filePath = AudioPlayer.getInstance().getFilePath();
            File file = new File(filePath);
            // Anything not larger than 1000 bytes, such as an 800-byte file, is treated as a
            // failed recording and goes to the else branch.
            if (file.exists() && getFileSize(file) > 1000) {
                ToastUtil.show(this, "正在上传");
                LogUtil.d("filesize666", "uploadAudio: B ----- " + getFileSize(file));
                LogUtil.d("filesize666", "uploadAudio: KB ===== " + getFileSize(file) / 1000);
                // The same getQinuiFileName value is the upload key and the name sent to
                // sendWishAudio, so the server refers to the uploaded object.
                QiniuUploader.getInstance().uploadFile(UploadConfig.UPLOAD_AUDIO, AudioPlayer.getInstance().getFilePath(),
                        AudioPlayer.getInstance().getQinuiFileName(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // A null or non-OK ResponseInfo counts as a failed upload. The
                                // user gets the playback controls back and can try publishing
                                // again.
                                if (info == null || !info.isOK()) {
                                    ToastUtil.show(WishDetailActivity.this, "上传失败请稍后再试");
                                    restoreSendControls();
                                    return;
                                }
                                // The timer can stop with the counter one past the limit, for
                                // example 61 with a limit of 60. That value is sent as 60.
                                if (recordedSeconds > maxRecordSeconds) {
                                    recordedSeconds = maxRecordSeconds;
                                }

                                ApiClient.getInstance().sendWishAudio(PrefsUtil.getUserId(), wishId, authorId, recordedSeconds, AudioPlayer.getInstance().getQinuiFileName(), new ApiCallback() {
                                    @Override
                                    public void success(JSONObject result) {
                                        LogUtil.d(TAG, "sendWishAudio success: ----- " + result.toString());
                                        ToastUtil.showCenter(WishDetailActivity.this, "祝福成功, 获得" + result.optInt("star") + "颗小星星");
                                        // On success the user is taken to VowActivity with
                                        // FLAG_ACTIVITY_CLEAR_TOP. The controls are not restored
                                        // on this path.
                                        ActivityUtil.startActivitySlideInRight(WishDetailActivity.this, VowActivity.class, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }

                                    @Override
                                    public void fail(String errMsg) {
                                        ToastUtil.show(WishDetailActivity.this, errMsg);
                                        restoreSendControls();
                                    }

                                    @Override
                                    public void check(String errMsg) {

                                    }
                                });
                            }
                        });
            } else {
                // A missing or too-small file is reported as a permission problem. The flow is
                // then reset exactly as the re-record button does.
                showPermissionDialog();
                readyRecord();
                //倒计时重置
                recordedSeconds = 0;
                wishHandler.removeCallbacksAndMessages(null);
                recordState = RECORD_STATE_Ready;
                publishText.setClickable(false);
                publishText.setBackgroundResource(R.drawable.wish_detail_more_grey);
                repeatText.setClickable(false);
                AudioPlayer.getInstance().stopRecord();
                AudioPlayer.getInstance().stopPlay();
            }
        } catch (Exception e) {
            // Exceptions are only printed. The controls disabled by publishWish keep whatever
            // state they had when the exception occurred.
            e.printStackTrace();
        }
    }

    /**
     * Used after a failed upload or send: returns to the playback state and re-enables the speak
     * and repeat buttons that publishWish disabled.
     */
    private void restoreSendControls() {
        showPlayback();
        speakLayout.setClickable(true);
        repeatText.setClickable(true);
    }

    /**
     * Ends recording and shows the playback view. It is shared by the "tap to finish" path and by
     * restoreSendControls.
     */
    private void showPlayback() {
        AudioPlayer.getInstance().stopRecord();
        recordState = RECORD_STATE_Playing;
        //显示上传键，并且将底部内容改为播放
        //显示时间和播放图标
        recordTimeText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recordTimeText, View.VISIBLE);
        recordStatusText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recordStatusText, View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        micImage.setVisibility(View.GONE);
        waveView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(waveView, View.GONE);
        // At playback the label shows the elapsed tick count, whereas during recording it shows
        // the remaining countdown.
        recordTimeText.setText(recordedSeconds + "'");
        recordStatusText.setText("点击试听");
        //发送状态变更为可点击，修改背景色
        publishText.setClickable(true);
        publishText.setBackgroundResource(R.drawable.wish_detail_more);
        // Clearing the handler stops the tick loop, so recordedSeconds keeps the length reached.
        wishHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Calls super.finish() directly. It is used by the WHAT_WISH message.
     */
    private void finishActivity() {
        super.finish();
    }

    @Override
    protected void onDestroy() {

        // Audio is stopped and pending ticks are removed, so no timer callback touches views after
        // destruction.
        AudioPlayer.getInstance().stopPlay();
        AudioPlayer.getInstance().stopRecord();

        if (wishHandler != null)
            wishHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hides the send panel, then hands over to the superclass back handling.
        if (sendWishLayout.getVisibility() == View.VISIBLE) {
            sendWishLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(sendWishLayout, View.GONE);
        }
        super.onBackPressed();
    }


    /**
     * Timer and message handler. It reads and writes the activity's fields directly, and it holds
     * the activity only through a weak reference.
     */
    private final class WishHandler extends Handler {
        final WeakReference<WishDetailActivity> activityRef;

        public WishHandler(WishDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            WishDetailActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case WHAT_RECORD:
                    recordStatusText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordStatusText, View.VISIBLE);
                    recordTimeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(recordTimeText, View.VISIBLE);
                    waveView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(waveView, View.VISIBLE);
                    micImage.setVisibility(View.GONE);
                    playImage.setVisibility(View.GONE);
                    // The next tick is queued before the counter is updated. The limit branch
                    // below therefore removes that queued tick again.
                    wishHandler.sendEmptyMessageDelayed(WHAT_RECORD, 1000);
                    recordedSeconds++;
                    // Countdown shown while recording, clamped at zero. For example, tick 1 shows
                    // 59, tick 60 shows 0, and tick 61 would compute -1 but shows 0.
                    int time = maxRecordSeconds - recordedSeconds;
                    if (time < 0) time = 0;
                    recordTimeText.setText(time + "'");
                    recordStatusText.setText("点击完成");
                    // From the fifth tick on, publishing is allowed, matching the 5-second minimum
                    // checked when the user taps to finish.
                    if (recordedSeconds >= 5) {
                        publishText.setClickable(true);
                        publishText.setBackgroundResource(R.drawable.wish_detail_more);
                    }
                    // On tick 61 with a limit of 60, recording stops automatically and the screen
                    // switches to the playback state with the repeat button enabled.
                    if (recordedSeconds > maxRecordSeconds) {
                        waveView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(waveView, View.GONE);
                        playImage.setVisibility(View.VISIBLE);
                        recordTimeText.setText(maxRecordSeconds + "");
                        recordStatusText.setText("点击试听");
                        AudioPlayer.getInstance().stopRecord();
                        recordState = RECORD_STATE_Playing;
                        wishHandler.removeCallbacksAndMessages(null);
                        repeatText.setClickable(true);
                    }
                    break;
                // Shows a success toast and closes the activity.
                case WHAT_WISH:
                    ToastUtil.show(WishDetailActivity.this, "上传成功");
                    finishActivity();
                    break;
            }
        }
    }

    /**
     * 获取上传文件大小
     */
    public long getFileSize(File file) {
        // Returns 0 for a null file, a missing file, or any exception while reading. Otherwise it
        // returns the byte count reported by the stream.
        long size = 0;
        if (file == null) {
            return size;
        }
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The size is taken from FileInputStream.available() on a freshly opened
                    // stream, and try-with-resources closes the stream afterwards.
                    size = fis.available();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }
}
