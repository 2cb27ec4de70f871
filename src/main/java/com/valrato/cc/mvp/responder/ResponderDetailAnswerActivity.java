/*
 * Lets a responder record a voice answer to a question, play it back and submit it, or give the
 * question up. Question data comes from Intent extras, and for the "directional" type it is
 * reloaded from the server. updateContent then draws a header chosen by gid: dice, chart, tarot or
 * image. Taps on the record area step recordState through 0 to 3, while ReplyTimerHandler counts
 * seconds, polls the amplitude and closes the screen after an upload succeeds. Sending first asks
 * the server about the reward, may show a confirm dialog, then uploadAudio stores the file and
 * posts the reply to one of three endpoints chosen by type.
 */
package com.valrato.cc.mvp.responder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.TarotItemDetailActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.activity.community.CommunityComplaintActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapBlurUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.AstroView;
import com.valrato.cc.view.DiceView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TarotView;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderDetailAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping it opens popupWindow, which offers only the report entry on this screen.
     */
    private RelativeLayout headerOptionLayout;
    /**
     * timeText counts down the seconds left while recording, and shows the recorded length once
     * recording stops.
     */
    private TextView tipsText, rewardFreeText, repeatButton, sendButton, questionText, recordInfoText, timeText, rewardScoreText1, rewardScoreText2, replyTimeText;
    private RelativeLayout starRecordLayout;
    private PopupWindow popupWindow;
    private View popLine;
    private TextView popReplyText, popDeleteText,giveUpButton;
    /**
     * Created with the instance, so it already exists when onCreate starts the timers; message 0
     * ticks seconds, 1 closes after upload and 2 polls the amplitude.
     */
    private ReplyTimerHandler handler = new ReplyTimerHandler(this);
    private ImageView headerImage;
    /**
     * Obtained from ItemDbHelper in initViews and used by updateContent to load image headers.
     */
    private com.lidroid.xutils.BitmapUtils imageLoader;
    private AstroView astroView;
    private DiceView diceView;
    private RelativeLayout answerLayout;
    private LinearLayout rewardLayout1, rewardLayout2, sendLayout;
    /**
     * Only forwarded as extras to ResponderGiveupActivity.
     */
    private String queue, from;
    /**
     * Set only for the "exam" type; when played back it is appended to AudioPlayer.AUDIO_DIR
     * instead of using the local recording.
     */
    private String audioUrl;

    /**
     * 180 for "directional" and 90 for every other type; it stops the timer and caps the duration
     * sent to the server.
     */
    private int maxRecordSeconds;

    /**
     * "directional", "exam" or any other value, which takes the default path; it picks the visible
     * controls, the reply endpoint and the give-up dialog text.
     */
    private String type;

    /**
     * From the "giveUp" extra; shown on the give-up button and in the give-up dialog for the
     * default type.
     */
    private int giveUpCount;
    private String requirement;
    /**
     * Starts as the "serverTime" extra and is overwritten from the thread data in loadReplyList.
     */
    private long serverTime;

    private ImageView micImage, voiceImage;
    private int recordSeconds;
    /**
     * 录制状态
     * 0：待录制
     * 1：正在录制
     * 2：录制结束，可试听
     * 3：播放中
     */
    private int recordState;

    private TarotView mTarot;
    /**
     * Compared against score when sending, to decide whether a paid reply needs a confirm dialog
     * first.
     */
    private int cash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_answer);
        // bindListeners relies on the views found in initViews, so this order must be kept.
        initViews();
        initPopupWindow();
        bindListeners();
        // audioUrl is only set in initViews for "exam", so only an exam opened with an existing
        // answer skips straight to the playable state. Its length comes from the "audioTime"
        // extra.
        if (!TextUtils.isEmpty(audioUrl)) {
            recordSeconds = getIntent().getIntExtra("audioTime", 0);
            finishRecording();
        }
    }


    /**
     * 初始化控件并读取传入的数据
     */
    private void initViews() {
        imageLoader = ItemDbHelper.getBitmapUtils(this);
        diceView = findViewById(R.id.dv_header_responder);
        astroView = findViewById(R.id.av_header_responder);
        headerImage = findViewById(R.id.iv_header_responder);
        headerTitleText = findViewById(R.id.tv_header_title);
        repeatButton = findViewById(R.id.tv_record_repeat);
        timeText = findViewById(R.id.tv_record_time);
        sendButton = findViewById(R.id.tv_record_send);
        starRecordLayout = findViewById(R.id.rl_user_star_record);
        recordInfoText = findViewById(R.id.tv_record_info);
        rewardScoreText1 = findViewById(R.id.tv_reward_score1);
        rewardScoreText2 = findViewById(R.id.tv_reward_score2);
        rewardLayout1 = findViewById(R.id.ll_xuan_shang);
        rewardLayout2 = findViewById(R.id.ll_xuan_shang2);
        replyTimeText = findViewById(R.id.tv_reply_time);
        micImage = findViewById(R.id.iv_record_mic);
        voiceImage = findViewById(R.id.iv_record_voice);
        headerOptionLayout = findViewById(R.id.rl_header_option);
        giveUpButton = findViewById(R.id.tv_record_giveup);
        tipsText = findViewById(R.id.tv_responder_tips);
        mTarot = findViewById(R.id.tv_header_responder);
        rewardFreeText = findViewById(R.id.tv_reward_free);
        questionText = findViewById(R.id.tv_responder_question);
        answerLayout = findViewById(R.id.rl_responder_answer);
        sendLayout = findViewById(R.id.ll_record_send);

        // The formatted time is set on a view that stays invisible.
        serverTime = getIntent().getLongExtra("serverTime", 0);
        String sTimeFromServer = CalendarUtil.getTimeShowByDay(System.currentTimeMillis(), serverTime);
        replyTimeText.setVisibility(View.INVISIBLE);
        replyTimeText.setText(sTimeFromServer);


        // These extras fill the question fields; for "directional" most of them are replaced when
        // loadReplyList returns.
        tid = getIntent().getStringExtra("tid");
        authorId = getIntent().getStringExtra("authorId");
        maxScore = getIntent().getIntExtra("maxScore", 0);
        score = getIntent().getIntExtra("score", 0);
        text = getIntent().getStringExtra("text");
        dataUrl = getIntent().getStringExtra("dataUrl");
        gid = getIntent().getStringExtra("gid");
        cash = getIntent().getIntExtra("cash", 0);
        queue = getIntent().getStringExtra("queue");
        from = getIntent().getStringExtra("from");
        giveUpCount = getIntent().getIntExtra("giveUp", 0);
        requirement = getIntent().getStringExtra("req");
        type = getIntent().getStringExtra("type");
        // Directional questions hide the answer and send areas until loadReplyList gets the thread
        // and shows them again.
        if (TextUtils.equals(type, "directional")) {
            giveUpButton.setText("弃答");
            loadReplyList();
            answerLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            maxRecordSeconds = 180;
        } else if (TextUtils.equals(type, "exam")) {
            giveUpButton.setVisibility(View.GONE);
            headerOptionLayout.setVisibility(View.GONE);
            maxRecordSeconds = 90;
            replyStatus = 2;
            audioUrl = getIntent().getStringExtra("audio");
            LogUtil.d("audioUrl", "audioUrl: ----- " + audioUrl);
        } else {
            // Shows the remaining count on the button, e.g. giveUp 3 gives "弃答(3)".
            giveUpButton.setText("弃答(" + giveUpCount + ")");
            maxRecordSeconds = 90;
        }
        // Runs after the type branch because it reads type and maxRecordSeconds; for "directional"
        // it runs again once server data arrives.
        updateContent();
        // Subscribes the user give-up and tarot click handlers; onDestroy unregisters.
        EventBusHelper.register(this);
    }

    /**
     * Fetches the thread for tid and the current user, then replaces the question fields and
     * redraws the content.
     */
    private void loadReplyList() {
        LogUtil.d("responder", "tid: ----- " + tid);
        ApiClient.getInstance().getResponderReplyList(tid, PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                LogUtil.d("getResponderReplyList", "success: ----- " + obj.toString());
                try {
                    // Status -1 closes the screen and toasts the server's "msg".
                    if (obj.optInt("status") == -1) {
                        ResponderDetailAnswerActivity.this.finish();
                        ToastUtil.show(ResponderDetailAnswerActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        // A missing "thread" object throws JSONException, which is only printed,
                        // so the answer and send areas stay hidden.
                        JSONObject thread = obj.getJSONObject("thread");
                        authorId = thread.optString("authorId");
                        maxScore = thread.optInt("maxScore");
                        score = thread.optInt("score");
                        text = thread.optString("text");
                        dataUrl = thread.optString("dataUrl");
                        gid = thread.optString("gid");
                        serverTime = thread.optLong("serverTime");
                        updateContent();
                        answerLayout.setVisibility(View.VISIBLE);
                        sendLayout.setVisibility(View.VISIBLE);

                        // Kept for back handling: status 2 or 3 sends the user to
                        // ResponderDetailActivity for the same tid and closes this screen.
                        replyStatus = obj.optInt("status");
                        if (obj.optInt("status") == 2 || obj.optInt("status") == 3) {
                            Intent intent = new Intent(ResponderDetailAnswerActivity.this, ResponderDetailActivity.class);
                            intent.putExtra("tid", tid);
                            ActivityUtil.startActivitySlideInRight(ResponderDetailAnswerActivity.this, intent);
                            finish();
                            ToastUtil.show(ResponderDetailAnswerActivity.this, obj.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(ResponderDetailAnswerActivity.this, msg);
            }

            @Override
            public void check(String headerValue) {

            }
        });
    }

    /**
     * Maps the recorder amplitude to one of seven bar images; for example 4000 shows level 3,
     * 10000 shows level 6 and 20000 shows level 7.
     */
    private void updateVoiceImage(double voice) {
        if (voice < 1500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
        } else if (voice > 1500 && voice < 2500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_2);
        } else if (voice > 2500 && voice < 3500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_2);
        } else if (voice > 3500 && voice < 4500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_3);
        } else if (voice > 4500 && voice < 5500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_3);
        } else if (voice > 5500 && voice < 6500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_4);
        } else if (voice > 6500 && voice < 7500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_5);
        } else if (voice > 7500 && voice < 8500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_5);
        } else if (voice > 8500 && voice < 9500) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_6);
        } else if (voice > 9500 && voice < 13000) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_6);
        } else if (voice > 13000) {
            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_7);
        }
    }

    private void bindListeners() {
        starRecordLayout.setOnClickListener(this);
        astroView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        headerOptionLayout.setOnClickListener(this);
        // Re-record and send start disabled and send starts grey; finishRecording is what enables
        // them.
        repeatButton.setClickable(false);
        sendButton.setClickable(false);
        giveUpButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        sendButton.setBackgroundResource(R.color.cece_cecece);
    }

    private MessageDialog messageDialog;

    /**
     * The button set as positive is labelled cancel and only dismisses; the one set as negative
     * confirms and runs the action picked by type.
     */
    private void showConfirmDialog(String title, String content, final int type) {
        messageDialog = new MessageDialog(this).setTitle(title).setMessage(content).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                messageDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                messageDialog.dismiss();
                // Type 1 uploads at once, type 2 locks the controls first, and type 3 opens the
                // give-up screen.
                if (type == 1) {
                    uploadAudio();
                } else if (type == 2) {
                    lockAndUploadAudio();
                } else if (type == 3) {
                    Intent intent = new Intent(ResponderDetailAnswerActivity.this, ResponderGiveupActivity.class);
                    intent.putExtra("from", from);
                    // The qualified field is needed because the type parameter hides the field of
                    // the same name.
                    intent.putExtra("type", ResponderDetailAnswerActivity.this.type);
                    intent.putExtra("tid", tid);
                    intent.putExtra("queue", queue);
                    // timestamp and userLevel are forwarded unchanged from this screen's Intent.
                    intent.putExtra("timestamp", getIntent().getLongExtra("timestamp", 0));
                    intent.putExtra("userLevel", getIntent().getIntExtra("userLevel", 0));
                    ActivityUtil.startActivitySlideInRight(ResponderDetailAnswerActivity.this, intent);
                }
            }
        });
        messageDialog.show();
    }

    /**
     * Receives string events on the main thread; only USER_GIVEUP_EVENT closes this screen, after
     * reporting the receiver's class name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGiveupEvent(String giveup) {
        if (TextUtils.equals(giveup, EventBusHelper.USER_GIVEUP_EVENT)) {
            EventBusHelper.whichRecive(getClass().toString());
            finish();
        }
    }

    /**
     * Uploads the local recording, then registers the uploaded key with the server; a file that is
     * missing or 1000 bytes or smaller is treated as a denied permission.
     */
    private void uploadAudio() {
        String fileNameString = AudioPlayer.getInstance().getFilePath();
        File file = new File(fileNameString);
        if (file.exists() && getFileSize(file) > 1000) {
            recordInfoText.setText("正在上传");
            LogUtil.d("filesize666", "uploadAudio: B ----- " + getFileSize(file));
            LogUtil.d("filesize666", "uploadAudio: KB ===== " + getFileSize(file) / 1000);
            // The same getQinuiFileName key is used for the stored object and in each reply
            // request below, so both must come from one recording.
            QiniuUploader.getInstance().uploadFile(UploadConfig.AUDIO_BUCKET, AudioPlayer.getInstance().getFilePath(), AudioPlayer.getInstance().getQinuiFileName(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                    // If the upload fails, send and re-record are enabled again so the user can
                    // retry.
                    if (responseInfo == null || !responseInfo.isOK()) {
                        ToastUtil.show(ResponderDetailAnswerActivity.this, "上传失败请稍后再试");
                        sendButton.setClickable(true);
                        sendButton.setBackgroundResource(R.color.blue1_new_cece);
                        recordInfoText.setText("试听一下");
                        repeatButton.setClickable(true);
                        return;
                    }
                    LogUtil.d("responder", "expire" + expire + "  " + getIntent().getIntExtra("userscore", 0));
                    // The timer stops at one second past the limit, so with a limit of 90 a
                    // stopped recording reports 91; this cap sends 90.
                    if (recordSeconds > maxRecordSeconds) {
                        recordSeconds = maxRecordSeconds;
                    }
                    LogUtil.d("uploadFile", "type: ----- " + type);
                    // Directional replies go to addDirectlyReply, exam answers to addResponderExam
                    // with no author or expire data, and all others to addResponderReply.
                    if (TextUtils.equals(type, "directional")) {
                        ApiClient.getInstance().addDirectlyReply(gid, tid, authorId, recordSeconds, AudioPlayer.getInstance().getQinuiFileName(), new ApiCallback() {
                            @Override
                            public void success(JSONObject obj) {
                                LogUtil.d("responder", "reply: " + obj.toString());
                                recordInfoText.setText("上传成功");
                                // Message 1 fires one second later, toasts the success and closes
                                // the screen.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }

                            @Override
                            public void fail(String msg) {
                                // After a failed reply, send and re-record are enabled again, but
                                // the record area stays locked so the existing recording is kept.
                                dismissDialog();
                                ToastUtil.show(ResponderDetailAnswerActivity.this, msg);
                                sendButton.setClickable(true);
                                sendButton.setBackgroundResource(R.color.blue1_new_cece);
                                recordInfoText.setText("试听一下");
                                starRecordLayout.setClickable(false);
                                repeatButton.setClickable(true);
                            }

                            @Override
                            public void check(String headerValue) {
                                // Sends the user to login or phone binding and resets the controls
                                // so they can record again, while recordState keeps its value.
                                PageRouter.startActivityToLoginOrBindPhone(ResponderDetailAnswerActivity.this, headerValue);
                                dismissDialog();
                                sendButton.setClickable(true);
                                recordInfoText.setText("试听一下");
                                AudioPlayer.getInstance().stopPlay();
                                sendButton.setBackgroundResource(R.color.blue1_new_cece);
                                repeatButton.setClickable(true);
                                repeatButton.setBackgroundResource(R.drawable.responder_start_record);
                                repeatButton.setTextColor(getResources().getColor(R.color.black));
                                voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
                                starRecordLayout.setClickable(true);
                            }
                        });
                    } else if (TextUtils.equals(type, "exam")) {
                        ApiClient.getInstance().addResponderExam(gid, tid, recordSeconds, AudioPlayer.getInstance().getQinuiFileName(), new ApiCallback() {
                            @Override
                            public void success(JSONObject obj) {
                                LogUtil.d("responder", "reply: " + obj.toString());
                                recordInfoText.setText("上传成功");
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }

                            @Override
                            public void fail(String msg) {
                                dismissDialog();
                                ToastUtil.show(ResponderDetailAnswerActivity.this, msg);
                                sendButton.setClickable(true);
                                sendButton.setBackgroundResource(R.color.blue1_new_cece);
                                recordInfoText.setText("试听一下");
                                starRecordLayout.setClickable(false);
                                repeatButton.setClickable(true);
                            }

                            @Override
                            public void check(String headerValue) {

                            }
                        });
                    } else {
                        // Also passes expire from the reward query and the "userscore" extra.
                        ApiClient.getInstance().addResponderReply(gid, tid, authorId, recordSeconds, AudioPlayer.getInstance().getQinuiFileName(), expire, getIntent().getIntExtra("userscore", 0), new ApiCallback() {
                            @Override
                            public void success(JSONObject obj) {
                                LogUtil.d("responder", "reply: " + obj.toString());
                                recordInfoText.setText("上传成功");
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }

                            @Override
                            public void fail(String msg) {
                                dismissDialog();
                                ToastUtil.show(ResponderDetailAnswerActivity.this, msg);
                                sendButton.setClickable(true);
                                sendButton.setBackgroundResource(R.color.blue1_new_cece);
                                recordInfoText.setText("试听一下");
                                starRecordLayout.setClickable(false);
                                repeatButton.setClickable(true);
                            }

                            @Override
                            public void check(String headerValue) {
                                PageRouter.startActivityToLoginOrBindPhone(ResponderDetailAnswerActivity.this, headerValue);
                                dismissDialog();
                                sendButton.setClickable(true);
                                recordInfoText.setText("试听一下");
                                AudioPlayer.getInstance().stopPlay();
                                sendButton.setBackgroundResource(R.color.blue1_new_cece);
                                repeatButton.setClickable(true);
                                repeatButton.setBackgroundResource(R.drawable.responder_start_record);
                                repeatButton.setTextColor(getResources().getColor(R.color.black));
                                voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
                                starRecordLayout.setClickable(true);
                            }
                        });
                    }
                }
            });
        } else {
            // Shows the permission dialog and resets everything to the waiting state, the same way
            // as the re-record button.
            showPermissionDialog();
            starRecordLayout.setClickable(true);
            recordSeconds = 0;
            if (recordSeconds > maxRecordSeconds) {
                timeText.setText(String.valueOf(maxRecordSeconds));
            } else {
                timeText.setText(recordSeconds + "'");
            }
            // Hint shows the allowed range, e.g. "20-90秒" for a 90-second limit.
            recordInfoText.setText("20-" + maxRecordSeconds + "秒");
            handler.removeCallbacksAndMessages(null);
            sendButton.setBackgroundResource(R.color.cece_cecece);
            sendButton.setClickable(false);
            micImage.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            voiceImage.setVisibility(View.GONE);
            repeatButton.setBackgroundResource(R.drawable.responder_start_record_gray);
            repeatButton.setTextColor(getResources().getColor(R.color.cece_b1b0b0));
            repeatButton.setClickable(false);
            recordState = 0;
            // Stops both recorder and player so no stale audio keeps running after the reset.
            com.valrato.cc.cecehelper.AudioPlayer.getInstance().stopRecord();
            com.valrato.cc.cecehelper.AudioPlayer.getInstance().stopPlay();
        }
    }

    /**
     * The confirm button opens the app's system detail settings, using the intent built by
     * PrefsUtil.
     */
    private void showPermissionDialog() {
        messageDialog = new MessageDialog(this).setTitle("请允许权限").setMessage("您禁止了录音或读取存储空间的权限").setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                messageDialog.dismiss();
            }
        }).setNegativeButton("去开启", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                messageDialog.dismiss();
                startActivity(PrefsUtil.getAppDetailSettingIntent(ResponderDetailAnswerActivity.this));
            }
        });
        messageDialog.show();
    }

    /**
     * Locks record, re-record and send, greys the send button, and then
     * uploads. The lock prevents a second submit while the upload is in flight.
     */
    private void lockAndUploadAudio() {
        starRecordLayout.setClickable(false);
        repeatButton.setClickable(false);
        sendButton.setClickable(false);
        sendButton.setBackgroundResource(R.color.cece_cecece);
        uploadAudio();
    }

    @Override
    public void onBackPressed() {
        // An exam (replyStatus 2) or a thread whose server status is 2 or 3 closes directly;
        // otherwise leaving counts as giving up and needs confirmation.
        if (replyStatus == 2 || replyStatus == 3) {
            finish();
        } else {
            showGiveUpDialog();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this,view);
        switch (view.getId()) {
            case R.id.tv_record_send:
                showDialog();
                // Asks the server whether the reward is still available for this tid, timestamp
                // and type before uploading anything.
                ApiClient.getInstance().getResponderMoney(tid, getIntent().getLongExtra("timestamp", 0), type, new ApiCallback() {
                    @Override
                    public void success(JSONObject obj) {
                        LogUtil.d("responder", "money:" + obj.toString());
                        dismissDialog();
                        // Kept in a field because addResponderReply sends it later.
                        expire = obj.optString("expire");
                        // An expired hold gives a free-reply confirm. A positive server score
                        // shows a confirm only when the local score is below cash, e.g. score 350
                        // reads "3元" by integer division. Otherwise a remaining maxScore means a
                        // free-reply confirm, and all other cases upload directly.
                        if (TextUtils.equals(expire, "yes")) {
                            showConfirmDialog("免费提交回复吗？", "你已占用问题回复权利超过15分钟\n提交回复无赏金哦～", 1);
                        } else if (obj.optInt("score") > 0) {
                            if (score < cash) {
                                showConfirmDialog("该问题的赏金还剩" + score / 100 + "元", "确定" + score / 100 + "元贡献你的回复吗？", 2);
                            } else {
                                lockAndUploadAudio();
                            }
                        } else if (obj.optInt("maxScore") > 0) {
                            showConfirmDialog("该问题的赏金已被抢空", "确定免费贡献你的回复吗？\n免费回复不减少回复权限", 1);
                        } else {
                            lockAndUploadAudio();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        dismissDialog();
                        ToastUtil.show(ResponderDetailAnswerActivity.this, msg);
                    }

                    @Override
                    public void check(String headerValue) {

                    }
                });
                break;
            //重新录制
            case R.id.tv_record_repeat:
                // Resets to state 0 and clears every handler message, which stops both the tick
                // and the amplitude poll.
                EventTracker.getInstance().addUserEvent("click_question_remake");
                recordSeconds = 0;
                if (recordSeconds > maxRecordSeconds) {
                    timeText.setText(String.valueOf(maxRecordSeconds));
                } else {
                    timeText.setText(recordSeconds + "'");
                }
                recordInfoText.setText("20-" + maxRecordSeconds + "秒");
                handler.removeCallbacksAndMessages(null);
                sendButton.setBackgroundResource(R.color.cece_cecece);
                sendButton.setClickable(false);
                micImage.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                voiceImage.setVisibility(View.GONE);
                repeatButton.setBackgroundResource(R.drawable.responder_start_record_gray);
                repeatButton.setTextColor(getResources().getColor(R.color.cece_b1b0b0));
                recordState = 0;
                repeatButton.setClickable(false);
                AudioPlayer.getInstance().stopRecord();
                AudioPlayer.getInstance().stopPlay();
                break;
            //录音、停止录音与试听
            case R.id.rl_user_star_record:
                // State 0 starts recording, 1 stops it, 2 plays it back and 3 stops playback.
                if (recordState == 0) {
                    LogUtil.d("testmp3", "000000");
                    // Refuses to record when AudioPlayer reports that free space is below its
                    // threshold of 5.
                    if (!AudioPlayer.isAvailableSpace(5)) {
                        ToastUtil.show(this, "您的存储空间不足，请清理内存或者重启手机后再试！");
                        return;
                    }
                    try {
                        LogUtil.d("testmp3", "1111");
                        AudioPlayer.getInstance().startRecord();
                        LogUtil.d("testmp3", "22222");
                    } catch (Exception e) {
                        LogUtil.d("testmp3", "error: " + e.toString());
                        showPermissionDialog();
                    }
                    // Old messages are cleared first so only one tick chain (every 1000 ms) and
                    // one amplitude chain (every 200 ms) run.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(2);
                    recordState = 1;
                    sendButton.setClickable(false);
                    recordInfoText.setText("点击停止");
                    micImage.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    voiceImage.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundResource(R.color.cece_cecece);
                    // Re-record becomes available while recording so the take can be thrown away.
                    repeatButton.setClickable(true);
                    repeatButton.setBackgroundResource(R.drawable.responder_start_record);
                    repeatButton.setTextColor(getResources().getColor(R.color.black));
                } else if (recordState == 1) {
                    // Stopping before 20 seconds, e.g. at 15, only shows a toast and recording
                    // continues.
                    if (recordSeconds < 20) {
                        ToastUtil.show(this, "最短需录制20秒");
                        return;
                    }
                    finishRecording();
                } else if (recordState == 2) {
                    recordInfoText.setText("正在播放");
                    recordState = 3;
                    voiceImage.setImageResource(R.drawable.responder_play_audio2);
                    // Requires responder_play_audio2 to be an animation-list drawable, or this
                    // cast fails.
                    voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
                    voiceAnimation.start();
                    String path = AudioPlayer.getInstance().getFilePath();
                    // Exam playback uses the provided answer file instead of the local recording.
                    if (TextUtils.equals(type, "exam")) {
                        path = AudioPlayer.AUDIO_DIR + audioUrl;
                    }
                    LogUtil.d("audioUrl", "audioUrl: ----- " + path);
                    AudioPlayer.getInstance().startplay(this, path, new AudioPlayer.PlayCompletionListener() {
                        @Override
                        public void playCompletion() {
                            LogUtil.d("MediaRec", "playCompletion");
                            voiceAnimation.stop();
                            voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
                            recordInfoText.setText("试听一下");
                            recordState = 2;
                        }
                    });
                    AudioPlayer.getInstance().setOnPlayBufferUpdate(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            LogUtil.d("MediaRec", "onBufferingUpdate: ----- " + percent);
                        }
                    });

                    AudioPlayer.getInstance().setOnPlayError(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            LogUtil.d("MediaRec", "player onError: ----- " + what + " ----- extra: ----- " + extra);
                            ToastUtil.show(ResponderDetailAnswerActivity.this, "播放失败请稍后再试");
                            return false;
                        }
                    });
                } else if (recordState == 3) {
                    // Stops playback by hand and returns to state 2.
                    recordState = 2;
                    voiceAnimation.stop();
                    voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
                    recordInfoText.setText("试听一下");
                    AudioPlayer.getInstance().stopPlay();
                }
                break;
            //弃答
            case R.id.tv_record_giveup:
                showGiveUpDialog();
                break;
            case R.id.tv_pop_rep:
                popupWindow.dismiss();
                // Logged-out users go to login; logged-in users open the complaint form for this
                // thread and author.
                if (LoginChecker.checkLoginAndItem() == LoginChecker.NOT_LOGGED_IN) {
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                } else {
                    Intent intent = new Intent(ResponderDetailAnswerActivity.this, CommunityComplaintActivity.class);
                    intent.putExtra("authorId", authorId);
                    intent.putExtra("threadId", tid);
                    intent.putExtra("complain", "responder");
                    ActivityUtil.startActivitySlideInRight(ResponderDetailAnswerActivity.this, intent);
                }
                break;
            case R.id.rl_header_option:
                // Only the report entry is shown; the delete entry and its divider are hidden.
                popReplyText.setVisibility(View.VISIBLE);
                popLine.setVisibility(View.GONE);
                popDeleteText.setVisibility(View.GONE);
                popupWindow.showAtLocation(headerOptionLayout, Gravity.TOP | Gravity.RIGHT, 20, getLocation(headerOptionLayout));
                break;

            case R.id.iv_header_responder:
                if (dataUrl.startsWith("imghttp")) {
                    String mDataUrl = dataUrl.substring(3);
                    PageRouter.showImage(currentActivity, mDataUrl, 0);
                }
                break;
            case R.id.av_header_responder:
                if (!TextUtils.isEmpty(dataUrl)) {
                    LogUtil.d("community", dataUrl);
                    String k = dataUrl;
                    if ((k != null)) {
                        String cmd = k.substring(dataUrl.indexOf("//") + 2, dataUrl.indexOf("==>>"));
                        Intent intent = new Intent(this, ChartActivity.class);
                        intent.putExtra("cmd", cmd);
                        intent.putExtra("from", "community");
                        ActivityUtil.startActivitySlideInRight(ResponderDetailAnswerActivity.this, intent);
                    }
                }
                break;
        }
    }

    /**
     * Stays 0 for the default type, 2 for exams, and takes the server status for directional
     * threads; back handling reads it.
     */
    private int replyStatus = 0;
    private AnimationDrawable voiceAnimation;

    /**
     * Stops the recorder and moves to state 2, enabling send; onCreate also calls it to show an
     * existing exam answer as playable.
     */
    private void finishRecording() {
        AudioPlayer.getInstance().stopRecord();
        recordState = 2;
        timeText.setText(recordSeconds + "'");
        sendButton.setClickable(true);
        handler.removeCallbacksAndMessages(null);
        recordInfoText.setText("试听一下");
        sendButton.setBackgroundResource(R.color.blue1_new_cece);
        if (TextUtils.equals(type, "exam")) {
            // When the "ispost" extra is 1, re-record is hidden and send stays disabled, so only
            // playback remains.
            if (getIntent().getIntExtra("ispost", 0) == 1) {
                repeatButton.setVisibility(View.GONE);
                sendButton.setClickable(false);
                sendButton.setBackgroundResource(R.color.cece_cecece);
            } else {
                repeatButton.setVisibility(View.VISIBLE);
                repeatButton.setClickable(true);
                repeatButton.setBackgroundResource(R.drawable.responder_start_record);
                repeatButton.setTextColor(getResources().getColor(R.color.black));
            }
            micImage.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            voiceImage.setVisibility(View.VISIBLE);
        } else {
            repeatButton.setClickable(true);
            repeatButton.setBackgroundResource(R.drawable.responder_start_record);
            repeatButton.setTextColor(getResources().getColor(R.color.black));
        }
        voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
    }

    private TextView headerTitleText;
    private int maxScore;
    /**
     * Starts as "not" until the reward query replaces it with the server's value.
     */
    private String expire = "not";
    private int score;
    private String authorId;
    private String tid;
    private String gid;
    private String dataUrl;
    private String text;

    /**
     * Redraws the title, tips, requirement, reward areas and header from the current fields; it
     * can run twice for directional questions.
     */
    private void updateContent() {
        titleText = findViewById(R.id.tv_app_title);
        titleText.setText(text);
        LogUtil.d("test", "tips: ----- " + getIntent().getStringExtra("tips"));
        tipsText.setText(getIntent().getStringExtra("tips"));
        if (!TextUtils.isEmpty(requirement)) {
            questionText.setVisibility(View.VISIBLE);
            questionText.setText("答题要求:" + requirement);
        } else {
            questionText.setVisibility(View.GONE);
        }
        if (TextUtils.equals(type, "directional")) {
            // Amounts are shown as whole units by integer division by 100, e.g. 1250 shows "￥12".
            rewardScoreText1.setText("￥" + maxScore / 100);
            rewardScoreText2.setText("￥" + score / 100);
            rewardLayout1.setVisibility(View.VISIBLE);
            rewardLayout2.setVisibility(View.GONE);
        } else if (TextUtils.equals(type, "exam")) {
            rewardLayout1.setVisibility(View.GONE);
            rewardLayout2.setVisibility(View.GONE);
        } else {
            rewardLayout1.setVisibility(View.INVISIBLE);
            rewardLayout2.setVisibility(View.VISIBLE);
        }
        rewardFreeText.setText("回复有奖");
        recordInfoText.setText("20-" + maxRecordSeconds + "秒");
        headerTitleText.setText(text);
        // An empty or null dataUrl hides the dice, image and chart headers.
        if (dataUrl != null && !dataUrl.equals("")) {
            if (TextUtils.equals(gid, "dice")) {
                diceView.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
                diceView.setDataUrl(dataUrl);
            } else if (TextUtils.equals(gid, "chart") || TextUtils.equals(gid, "chart2")) {
                diceView.setVisibility(View.GONE);
                headerImage.setVisibility(View.GONE);
                astroView.setVisibility(View.VISIBLE);
                // The chart JSON starts at the first "{" after "data"; if parsing fails, a null
                // object is passed to setAstroData.
                int a = dataUrl.indexOf("data");
                if (a != -1) {
                    String data = dataUrl.substring(dataUrl.indexOf("{", a), dataUrl.length());
                    JSONObject dataObj = null;
                    try {
                        dataObj = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    astroView.setAstroData(dataObj, true);
                }
            } else if (TextUtils.equals(gid, "tarot")) {
                diceView.setVisibility(View.GONE);
                headerImage.setVisibility(View.GONE);
                astroView.setVisibility(View.GONE);
                mTarot.setVisibility(View.VISIBLE);
                mTarot.setDataUrl(dataUrl);
            } else {
                diceView.setVisibility(View.GONE);
                if (dataUrl.startsWith("imghttp")) {
                    String mDataUrl = dataUrl.substring(3);
                    // Asks for the resized copy, e.g. ".../a.png" becomes ".../a.png-640.png";
                    // replace changes every ".png" in the string.
                    if (mDataUrl.endsWith(".png")) {
                        mDataUrl = mDataUrl.replace(".png", ".png-640.png");
                    }
                    imageLoader.display(headerImage, mDataUrl, new com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, com.lidroid.xutils.bitmap.BitmapDisplayConfig config, com.lidroid.xutils.bitmap.callback.BitmapLoadFrom loadFrom) {
                            // The loaded bitmap is blurred through BitmapBlurUtil before it is
                            // shown.
                            imageView.setImageBitmap(BitmapBlurUtil.big(ResponderDetailAnswerActivity.this, bitmap));
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                        }
                    });
                    headerImage.setVisibility(View.VISIBLE);
                } else {
                    headerImage.setVisibility(View.GONE);
                }
            }
        } else {
            diceView.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            astroView.setVisibility(View.GONE);
        }
    }

    private void initPopupWindow() {
        View mContentView = LayoutInflater.from(this).inflate(R.layout.popwindow_community_item, null);
        popReplyText = (TextView) mContentView.findViewById(R.id.tv_pop_rep);
        popReplyText.setOnClickListener(this);
        popDeleteText = (TextView) mContentView.findViewById(R.id.tv_pop_del);
        popLine = mContentView.findViewById(R.id.pop_view_line);

        // Focusable and touchable outside, so a tap outside the popup closes it and back dismisses
        // it first.
        popupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    @Override
    protected void onDestroy() {
        // Stops audio and clears pending messages so no tick, amplitude poll or delayed close runs
        // after the screen is gone.
        com.valrato.cc.cecehelper.AudioPlayer.getInstance().stopPlay();
        com.valrato.cc.cecehelper.AudioPlayer.getInstance().stopRecord();
        EventBusHelper.unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Opens the tarot detail screen for a card tapped in the header, received through EventBus on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel tarotModel) {
        EventBusHelper.whichRecive(getClass().toString());
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", tarotModel);
        ActivityUtil.startActivitySlideScale(ResponderDetailAnswerActivity.this, intent);
    }

    /**
     * Holds the screen weakly and returns early once it is collected; otherwise each case works on
     * the enclosing screen's fields.
     */
    private final class ReplyTimerHandler extends Handler {
        final WeakReference<ResponderDetailAnswerActivity> activityRef;

        public ReplyTimerHandler(ResponderDetailAnswerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResponderDetailAnswerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Schedules the next tick before updating, so counting goes on until messages
                    // are removed.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    recordSeconds = recordSeconds + 1;
                    // Shows the seconds left, clamped at 0; with a 90-second limit, 30 ticks show
                    // "60'".
                    int show_record = maxRecordSeconds - recordSeconds;
                    if (show_record < 0) show_record = 0;
                    timeText.setText(show_record + "'");
                    ChartActivity.setResponderTime(show_record);
                    // One second past the limit recording stops by itself; removing all messages
                    // also stops the amplitude poll.
                    if (recordSeconds > maxRecordSeconds) {
                        timeText.setText("" + maxRecordSeconds);
                        AudioPlayer.getInstance().stopRecord();
                        recordState = 2;
                        sendButton.setClickable(true);
                        handler.removeCallbacksAndMessages(null);
                        recordInfoText.setText("试听一下");
                        sendButton.setBackgroundResource(R.color.blue1_new_cece);
                        repeatButton.setClickable(true);
                        repeatButton.setBackgroundResource(R.drawable.responder_start_record);
                        repeatButton.setTextColor(getResources().getColor(R.color.black));
                        voiceImage.setImageResource(R.drawable.page_qiangda_yinpin_1);
                    }
                    break;
                case 1:
                    ToastUtil.show(ResponderDetailAnswerActivity.this, "上传成功");
                    // Calls the inherited finish directly once the upload succeeds.
                    finishSuper();
                    break;
                case 2:
                    // Polls the amplitude every 200 ms; this case then falls into default, which
                    // only breaks.
                    handler.sendEmptyMessageDelayed(2, 200);
                    double voice = AudioPlayer.getInstance().getAmplitude();
                    updateVoiceImage(voice);
                default:
                    break;
            }
        }
    }

    private void finishSuper() {
        super.finish();
    }

    /**
     * The header back button follows the same rule as onBackPressed.
     */
    @Override
    public void back(View view) {
        if (replyStatus == 2 || replyStatus == 3) {
            finish();
        } else {
            showGiveUpDialog();
        }

    }

    private void showGiveUpDialog() {
        EventTracker.getInstance().addUserEvent("click_question_abandon");
        // Exam mode only logs here, so it shows no dialog. Directional questions always warn that
        // the reward goes back to the asker. Others warn that answer rights are lost when no
        // give-ups remain, or show the count left, e.g. 2.
        if (giveUpCount <= 0) {
            if (TextUtils.equals(type, "directional")) {
                showConfirmDialog("确定要弃答吗？", "弃答后该问题赏金将返还到提问者钱包", 3);
            } else if (TextUtils.equals(type, "exam")) {
                LogUtil.d("exam", "showGiveUp: ----- exam");
            } else {
                showConfirmDialog("确定要弃答吗？", "弃答将扣除一次回复的权限哦～", 3);
            }
        } else {
            if (TextUtils.equals(type, "directional")) {
                showConfirmDialog("确定要弃答吗？", "弃答后该问题赏金将返还到提问者钱包", 3);
            } else if (TextUtils.equals(type, "exam")) {
                LogUtil.d("exam", "showGiveUp: ===== exam");
            } else {
                showConfirmDialog("确定要弃答吗？", "今天你还有" + giveUpCount + "次弃答机会\n超过则扣除回答权限", 3);
            }
        }
    }

    /**
     * Takes available() on a newly opened stream as the size; a null or missing file, or any
     * exception, gives 0, which fails uploadAudio's 1000-byte check.
     */
    public long getFileSize(File f) {
        long size = 0;
        if (f == null) {
            return 0;
        }
        try {
            FileInputStream fis = null;
            if (f.exists()) {
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }
}
