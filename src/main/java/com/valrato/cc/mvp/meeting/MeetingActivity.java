/*
 * Shows a meeting screen that loads meeting info from ApiClient on every resume, copies the
 * response into fields and fills the views from them. It then counts down to the start time and
 * reloads when the count reaches zero. Clicks all go through one onClick switch: open the rules
 * page, create or enter a room and pass the stored fields to WatchMeetingActivity as extras, open
 * the invite screen, share an image, or move earnings through transferDialog. Dialogs and click
 * handlers read the fields from the last successful load, so transferDialog is rebuilt after each
 * load to match isMaster. onDestroy dismisses the dialogs and clears pending timer messages.
 */
package com.valrato.cc.mvp.meeting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered in setClickListener is handled
 * by view id in onClick.
 */
public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;

    private ImageView questionIcon;
    private TextView questionText;

    private ImageView iconImage;
    private TextView titleText;
    private TextView statusText;
    private TextView watchText;
    private RelativeLayout moneyLayout;
    private TextView nextTimeText;
    private TextView timeText;
    private TextView moneyText;

    private TextView nameText;
    private TextView earnText;
    private TextView heartText;
    private TextView heartMoreText;
    private TextView inviteText;

    private ImageView speakerIcon;
    private TextView earnEarnText;

    /**
     * Copied from the last meeting-info response and only passed on as extras when entering a
     * room.
     */
    private int maxCount;
    private int minCount;
    private int getMoney;
    /**
     * A value of 1 makes setTransferDialog build the transfer dialog; any other value, including
     * the default 0 before a load, gives the withdraw dialog.
     */
    private int isMaster;
    private int messageNum;
    private int snum;
    /**
     * Passed to the invite screen under the extra name ifCodeUsed.
     */
    private int codeUsed;

    /**
     * Start of the meeting in epoch seconds: startCountDown compares it with
     * currentTimeMillis()/1000, and the display multiplies it by 1000. It is boxed, so it stays
     * null until the first successful load.
     */
    private Long startTime;
    /**
     * Seconds left before the reload, lowered by one on each timer tick.
     */
    private long countDown;

    private String ruleUrl;
    private String stage;
    private String staffId;
    private String reviveCode;
    private String staffName;
    private String staffIcon;
    private String type;
    private String messageNames;
    private String messageTexts;
    /**
     * Opened by the withdraw dialog's positive button, which reads the field when clicked.
     */
    private String withdrawUrl;
    private String bgUrl;

    /**
     * Replaced by a new instance on each setTransferDialog call.
     */
    private MessageDialog transferDialog;
    /**
     * Built once in onCreate; its confirm button reads type when clicked, not when built.
     */
    private MessageDialog topDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before initViews looks up views. Listeners and topDialog then
        // depend on those views and this context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);

        initViews();
        setClickListener();
        setTopDialog();
    }

    /**
     * Binds each view field by its id in activity_meeting. Some fields, such as timeText and
     * moneyText, are only written to or toggled, never clicked.
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_meeting_back);

        questionIcon = (ImageView) findViewById(R.id.iv_meeting_question);
        questionText = (TextView) findViewById(R.id.tv_meeting_question);

        iconImage = (ImageView) findViewById(R.id.iv_meeting_icon);
        titleText = (TextView) findViewById(R.id.tv_meeting_title);
        statusText = (TextView) findViewById(R.id.tv_meeting_status);
        nextTimeText = (TextView) findViewById(R.id.tv_meeting_next_time);

        moneyLayout = (RelativeLayout) findViewById(R.id.rl_meeting_money);
        watchText = (TextView) findViewById(R.id.tv_meeting_watch);
        timeText = (TextView) findViewById(R.id.tv_meeting_time);
        moneyText = (TextView) findViewById(R.id.tv_meeting_money);

        nameText = (TextView) findViewById(R.id.tv_meeting_name);
        earnText = (TextView) findViewById(R.id.tv_meeting_earn);

        heartText = (TextView) findViewById(R.id.tv_meeting_heart);
        heartMoreText = (TextView) findViewById(R.id.tv_meeting_heart_more);
        inviteText = (TextView) findViewById(R.id.tv_meeting_invite);

        speakerIcon = (ImageView) findViewById(R.id.iv_meeting_speaker);
        earnEarnText = (TextView) findViewById(R.id.tv_meeting_earn_earn);
    }

    /**
     * The two question views share one case in onClick, and so do the two earnings views, so
     * either view of a pair acts the same.
     */
    private void setClickListener() {
        backLayout.setOnClickListener(this);

        questionIcon.setOnClickListener(this);
        questionText.setOnClickListener(this);

        watchText.setOnClickListener(this);

        heartMoreText.setOnClickListener(this);
        inviteText.setOnClickListener(this);

        speakerIcon.setOnClickListener(this);

        earnText.setOnClickListener(this);
        earnEarnText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load is asynchronous, so setTransferDialog below runs before this response arrives.
        // It reads isMaster as left by the previous completed load. On the first resume that is
        // the field default 0, so the load rebuilds the dialog once isMaster arrives.
        loadMeetingInfo();
        setTransferDialog();
    }

    /**
     * Copies the response into fields before any view is touched, so later clicks and dialogs see
     * this response. Missing keys fall back to the optX defaults: 0 for numbers and an empty
     * string for strings. Called from onResume and again when the countdown reaches zero.
     */
    private void loadMeetingInfo() {
        ApiClient.getInstance().getMeetingInfo(new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("getMeetingInfo", "getMeetingInfo success: ------- " + json.toString());

                // optLong gives 0 when start is absent, which makes the remaining time negative,
                // so startCountDown schedules nothing.
                startTime = json.optLong("start");
                staffId = json.optString("staffId");
                stage = json.optString("stage");
                ruleUrl = json.optString("rule_url");
                codeUsed = json.optInt("code_used");

                maxCount = json.optInt("max");
                minCount = json.optInt("min");
                messageNames = json.optString("messageNames");
                messageTexts = json.optString("messageTexts");
                messageNum = json.optInt("messageNum");

                getMoney = json.optInt("get_money");
                staffName = json.optString("staffName");
                staffIcon = json.optString("staffIcon");

                reviveCode = json.optString("revive_code");
                type = json.optString("type");
                isMaster = json.optInt("ismaster");
                withdrawUrl = json.optString("tx_url");
                // Rebuilt right after isMaster and withdrawUrl are set, so the dialog matches this
                // response and not the one from the previous resume.
                setTransferDialog();

                snum = json.optInt("snum");
                bgUrl = json.optString("bg_url");

                // getMoney is shown as a whole number after a currency sign; for example 25
                // becomes "¥ 25".
                earnText.setText("¥ " + String.valueOf(getMoney));
                ImageLoader.showRoundImageNoStroke(iconImage, staffIcon, R.drawable.empty_photo);
                nameText.setText(staffName);

                // A revive_times of zero picks the plain heart background; any other value picks
                // the pink one.
                heartText.setText(String.valueOf(json.optInt("revive_times")));
                if (json.optInt("revive_times") == 0) {
                    heartText.setBackgroundResource(R.drawable.meeting_heart_bg);
                } else {
                    heartText.setBackgroundResource(R.drawable.meeting_heart_bg_pink);
                }

                // A non-zero status shows the formatted start time and the prize; status 0 shows
                // placeholder text in both views.
                if (json.optInt("status") != 0) {
                    // start is in seconds and Date takes milliseconds, so 1700000000 becomes
                    // 1700000000000. SimpleDateFormat then formats it in the device's default time
                    // zone as month-day hour:minute.
                    SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
                    String t = f.format(new Date(json.optLong("start") * 1000));
                    timeText.setText(t);

                    // Only a type of exactly "money" shows the money key with a currency prefix.
                    // Any other type, including an empty one, shows the score key.
                    if (TextUtils.equals("money", type)) {
                        moneyText.setText("¥" + json.optString("money") + "奖金");
                    } else {
                        moneyText.setText(json.optString("score") + " 小星星");
                    }
                } else {
                    timeText.setText("暂无活动");
                    moneyText.setText("- - -");
                }

                // A non-empty staffId, which the watch button later passes to enterMeetingRoom,
                // shows the status and watch views and hides the next-time and prize block. An
                // empty staffId reverses all four.
                if (!TextUtils.isEmpty(staffId)) {
                    statusText.setVisibility(View.VISIBLE);
                    watchText.setVisibility(View.VISIBLE);

                    nextTimeText.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.GONE);
                    watchText.setVisibility(View.GONE);

                    nextTimeText.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.VISIBLE);
                }

                // Runs last, after startTime has been set from this response.
                startCountDown();
            }

            @Override
            public void fail(String message) {
                // On failure only a toast appears; fields and views keep the values from the last
                // successful load.
                ToastUtil.show(MeetingActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * Called from the transfer dialog's positive button. On success only the earnings text is
     * reset to zero; getMoney itself changes with the next loadMeetingInfo.
     */
    private void transferMoney() {
        ApiClient.getInstance().meetingMoneyTransform(new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // The dialog is dismissed on both success and failure, so it closes whatever the
                // request returns.
                transferDialog.dismiss();
                earnText.setText("¥ 0");
                ToastUtil.show(MeetingActivity.this, "成功转为贡献值");
            }

            @Override
            public void fail(String message) {
                transferDialog.dismiss();
                ToastUtil.show(MeetingActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    // Counts down the seconds until the meeting starts, then reloads the meeting info.
    private void startCountDown() {
        // Seconds since the epoch, the same unit as startTime. For example, startTime 1000 and now
        // 940 give 60, so the handler ticks 60 times about a second apart and then reloads.
        Long second = System.currentTimeMillis() / 1000;
        Long topString = startTime - second;
        // Zero or negative means the start has passed or is unknown, so no timer is scheduled and
        // nothing reloads by itself.
        if (topString > 0) {
            countDown = topString;
            // Removing any pending message 1 first keeps a single chain of ticks. Without it, each
            // reload that finds a future start would start another chain and countDown would drop
            // faster than once a second.
            timerHandler.removeMessages(1);
            Message timerMessage = timerHandler.obtainMessage(1);
            timerHandler.sendMessageDelayed(timerMessage, 1 * 1000);
        }
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread creating the
     * activity, which is the main thread, so ticks can reload and touch views.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each tick lowers countDown by one and schedules the next tick only while time
                // remains. The tick that reaches zero calls loadMeetingInfo, whose startCountDown
                // starts a new countdown only if the new start is still in the future.
                countDown--;

                if (countDown > 0) {
                    Message timerMessage = timerHandler.obtainMessage(1);
                    timerHandler.sendMessageDelayed(timerMessage, 1 * 1000);
                } else {
                    loadMeetingInfo();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Ids with no case here fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.iv_meeting_question:
            case R.id.tv_meeting_question:
                // An empty rule_url makes the click do nothing.
                if (!TextUtils.isEmpty(ruleUrl)) {
                    PageRouter.goUrl(this, ruleUrl);
                }
                break;
            case R.id.iv_meeting_speaker:
                // The first attempt passes 0. The topDialog confirm button repeats the call with 1
                // once the user agrees.
                ApiClient.getInstance().createMeetingRoom(0, type, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        Log.d("uuuuuuuuu", "createMeetingRoom success: r -------- " + json.toString());
                        // Mixes values from this response with startTime, stage, reviveCode and
                        // the message fields from the last load. The receiver must read each extra
                        // with the matching type: here num and is_join are longs and count_down is
                        // an int.
                        Intent titleIntent = new Intent(MeetingActivity.this, WatchMeetingActivity.class);
                        titleIntent.putExtra("staffName", json.optString("staffName"));
                        titleIntent.putExtra("staffIcon", json.optString("staffIcon"));
                        titleIntent.putExtra("score_u2", json.optInt("score_u2"));
                        titleIntent.putExtra("linkMike", json.optInt("linkMike"));
                        titleIntent.putExtra("msg", json.optInt("msg"));
                        titleIntent.putExtra("roomId", json.optString("roomId"));
                        titleIntent.putExtra("roomIcon", json.optString("roomIcon"));
                        titleIntent.putExtra("roomName", json.optString("roomName"));
                        titleIntent.putExtra("staffId", json.optString("staffId"));
                        titleIntent.putExtra("sessionId", json.optString("sessionId"));
                        titleIntent.putExtra("status", json.optInt("status"));
                        titleIntent.putExtra("num", json.optLong("num"));
                        titleIntent.putExtra("system_notice", json.optString("system_notice"));
                        titleIntent.putExtra("ip_arr", json.optString("ip_arr"));
                        titleIntent.putExtra("service", json.optString("service"));
                        // The response key videoData is passed on under the extra name
                        // liveAddress.
                        titleIntent.putExtra("liveAddress", json.optString("videoData"));
                        titleIntent.putExtra("startTime", startTime);
                        titleIntent.putExtra("is_join", json.optLong("is_join"));
                        titleIntent.putExtra("count_down", json.optInt("count_down"));

                        titleIntent.putExtra("time1", json.optInt("time1"));
                        titleIntent.putExtra("time2", json.optInt("time2"));
                        titleIntent.putExtra("time3", json.optInt("time3"));
                        titleIntent.putExtra("time4", json.optInt("time4"));
                        titleIntent.putExtra("time5", json.optInt("time5"));
                        titleIntent.putExtra("stage", stage);
                        titleIntent.putExtra("cardNumber", reviveCode);
                        titleIntent.putExtra("messageNames", messageNames);
                        titleIntent.putExtra("messageTexts", messageTexts);

                        // Status 1: another host is live, ask whether to replace them
                        if (json.optInt("status") == 1) {
                            // topDialog builds its own intent after its confirm call, so
                            // titleIntent is not used when status is 1.
                            topDialog.show();
                        } else {
                            ActivityUtil.startActivitySlideInRight(MeetingActivity.this, titleIntent);
                        }
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.show(MeetingActivity.this, message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
                break;
            case R.id.ll_meeting_back:
                finish();
                break;
            case R.id.tv_meeting_earn:
            case R.id.tv_meeting_earn_earn:
                // getMoney comes from the last load. Zero shows a toast instead; any other value
                // opens whichever dialog the last setTransferDialog built.
                if (getMoney != 0) {
                    transferDialog.show();
                } else {
                    ToastUtil.show(this, "贡献值为0不可转账");
                }
                break;
            case R.id.tv_meeting_heart_more:
                // Fields come from the last load. Before any load, the strings are null and
                // codeUsed is 0.
                Intent intent = new Intent(this, MeetingInviteActivity.class);
                intent.putExtra("cardNumber", reviveCode);
                intent.putExtra("ifCodeUsed", codeUsed);
                intent.putExtra("staffName", staffName);
                intent.putExtra("staffIcon", staffIcon);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            case R.id.tv_meeting_invite:

                // showDialog is matched by dismissDialog on each later path: requestShareImage's
                // callbacks and showShareImage both call it.
                showDialog();
                // The share image is cached as a Base64 string; request it only when not cached yet
                if (TextUtils.isEmpty(PrefsUtil.var("meetingShareImageUrl"))) {
                    requestShareImage();
                } else {
                    // If a cached value no longer decodes, showShareImage clears the cache, so the
                    // next click requests the image again.
                    showShareImage(decodeBase64Bitmap(PrefsUtil.var("meetingShareImageUrl")));
                }
                break;
            case R.id.tv_meeting_watch:

                // staffId comes from the last load; the watch view is visible only when it is
                // non-empty.
                ApiClient.getInstance().enterMeetingRoom(staffId, new ApiCallback() {

                    @Override
                    public void success(JSONObject json) {
                        Log.d("uuuuuuuuu", "enterMeetingRoom success: r ======== " + json.toString());

                        Intent detailIntent = new Intent(MeetingActivity.this, WatchMeetingActivity.class);
                        detailIntent.putExtra("ip_arr", json.optString("ip_arr"));
                        detailIntent.putExtra("roomId", json.optString("roomId"));
                        // Unlike the room-creation paths, this reads the liveAddress key directly
                        // and puts count_down as a long.
                        detailIntent.putExtra("liveAddress", json.optString("liveAddress"));
                        detailIntent.putExtra("sessionId", json.optString("sessionId"));
                        detailIntent.putExtra("is_join", json.optInt("is_join"));
                        detailIntent.putExtra("count_down", json.optLong("count_down"));
                        detailIntent.putExtra("time1", json.optInt("time1"));
                        detailIntent.putExtra("time2", json.optInt("time2"));
                        detailIntent.putExtra("time3", json.optInt("time3"));
                        detailIntent.putExtra("time4", json.optInt("time4"));
                        detailIntent.putExtra("time5", json.optInt("time5"));
                        detailIntent.putExtra("staffName", staffName);
                        detailIntent.putExtra("staffIcon", staffIcon);
                        detailIntent.putExtra("num", json.optLong("num"));
                        detailIntent.putExtra("stage", stage);
                        detailIntent.putExtra("cardNumber", reviveCode);
                        detailIntent.putExtra("max", maxCount);
                        detailIntent.putExtra("min", minCount);
                        detailIntent.putExtra("messageNames", messageNames);
                        detailIntent.putExtra("messageTexts", messageTexts);
                        detailIntent.putExtra("messageNum", messageNum);
                        detailIntent.putExtra("isVideo", json.optInt("isVideo"));

                        detailIntent.putExtra("type", type);
                        detailIntent.putExtra("snum", snum);
                        detailIntent.putExtra("bgUrl", bgUrl);

                        ActivityUtil.startActivitySlideInRight(MeetingActivity.this, detailIntent);
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.show(MeetingActivity.this, message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Sends staffName, reviveCode and staffIcon from the last load. The response's share_url is
     * treated as Base64 image data, since it is passed straight to decodeBase64Bitmap.
     */
    private void requestShareImage() {
        ApiClient.getInstance().getShareImage(staffName, reviveCode, staffIcon, new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                // Called before decoding, so the progress indicator closes whether or not the
                // image decodes.
                dismissDialog();

                // The value is cached only when it decodes to an image, so an empty or
                // undecodable response is re-requested next time.
                String shareUrl = json.optString("share_url");
                Bitmap shareBm = decodeBase64Bitmap(shareUrl);
                if (shareBm != null) {
                    PrefsUtil.setvar("meetingShareImageUrl", shareUrl);
                }
                // The bitmap is passed on even when null, so showShareImage can clear the cache
                // and report the failure.
                showShareImage(shareBm);
            }

            @Override
            public void fail(String message) {
                dismissDialog();
                ToastUtil.show(MeetingActivity.this, message);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * Returns null when Base64.decode rejects malformed input.
     * BitmapFactory.decodeByteArray returns null when the bytes are not a supported image.
     */
    private Bitmap decodeBase64Bitmap(String source) {
        byte[] bytes;
        try {
            // Base64.DEFAULT also accepts input containing line breaks, as the platform decoder
            // skips them.
            bytes = Base64.decode(source, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap shareBm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return shareBm;
    }

    /**
     * Called from onResume and after each load, so the dialog kind follows the latest isMaster.
     * The button listeners call dismiss through the transferDialog field rather than a captured
     * local.
     */
    private void setTransferDialog() {
        if (isMaster == 1) {
            transferDialog = new MessageDialog(this).setTitle("提醒").setMessage("是否转为贡献值")
                    .setPositiveButton("转为贡献值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog stays open until transferMoney's callback dismisses it.
                            transferMoney();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            transferDialog.dismiss();
                        }
                    });
        } else {
            transferDialog = new MessageDialog(this).setTitle("提醒").setMessage("是否提现").setPositiveButton("提现", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page opens first and the dialog is dismissed afterwards.
                    PageRouter.goUrl(MeetingActivity.this, withdrawUrl);
                    transferDialog.dismiss();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transferDialog.dismiss();
                }
            });
        }
    }

    /**
     * On this dialog the positive button cancels and the negative button confirms. Confirm repeats
     * createMeetingRoom with 1 and opens WatchMeetingActivity on success whatever status comes
     * back.
     */
    private void setTopDialog() {
        topDialog = new MessageDialog(this).setTitle("是否顶掉当前主播?").setMessage("").setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topDialog.dismiss();

                ApiClient.getInstance().createMeetingRoom(1, type, new ApiCallback() {
                    @Override
                    public void success(JSONObject json) {
                        // On this path the intent carries only room fields from the response;
                        // startTime, stage, reviveCode, time1 to time5 and the message fields are
                        // not added, and num is put as an int.
                        Intent titleIntent = new Intent(MeetingActivity.this, WatchMeetingActivity.class);
                        titleIntent.putExtra("staffName", json.optString("staffName"));
                        titleIntent.putExtra("staffIcon", json.optString("staffIcon"));
                        titleIntent.putExtra("score_u2", json.optInt("score_u2"));
                        titleIntent.putExtra("linkMike", json.optInt("linkMike"));
                        titleIntent.putExtra("msg", json.optInt("msg"));
                        titleIntent.putExtra("roomId", json.optString("roomId"));
                        titleIntent.putExtra("roomIcon", json.optString("roomIcon"));
                        titleIntent.putExtra("roomName", json.optString("roomName"));
                        titleIntent.putExtra("staffId", json.optString("staffId"));
                        titleIntent.putExtra("sessionId", json.optString("sessionId"));
                        titleIntent.putExtra("status", json.optInt("status"));
                        titleIntent.putExtra("num", json.optInt("num"));
                        titleIntent.putExtra("system_notice", json.optString("system_notice"));
                        titleIntent.putExtra("ip_arr", json.optString("ip_arr"));
                        titleIntent.putExtra("service", json.optString("service"));
                        titleIntent.putExtra("liveAddress", json.optString("videoData"));

                        ActivityUtil.startActivitySlideInRight(MeetingActivity.this, titleIntent);
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtil.show(MeetingActivity.this, message);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
            }
        });
    }

    /**
     * A null bitmap means decoding failed. Clearing the cached Base64 value makes the next invite
     * click request a new image instead of reusing data that will not decode.
     */
    private void showShareImage(Bitmap shareBitmap) {
        dismissDialog();
        if (shareBitmap == null) {
            PrefsUtil.setvar("meetingShareImageUrl", "");
            ToastUtil.show(this, "分享图片加载失败");
            return;
        }
        shareBitmap(shareBitmap);
    }

    /**
     * Writes the bitmap to a file through BitmapUtil under the name MeetingShare and stores the
     * returned path on a ShareInfo. It then opens an image share of the same bitmap through
     * ShareBuilder, using the currentActivity field.
     */
    private void shareBitmap(Bitmap shareBitmap) {
        ShareInfo share = new ShareInfo();
        String path = BitmapUtil.saveBitmap(this, shareBitmap, "MeetingShare");
        share.setShareIcon(path);

        ShareBuilder builder = new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(shareBitmap);
        builder.commonShare();

        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed before super.onDestroy so no dialog window stays attached to
        // the finished activity. Clearing every handler message stops pending ticks from calling
        // loadMeetingInfo after destruction.
        if (topDialog != null)
            topDialog.dismiss();

        if (transferDialog != null)
            transferDialog.dismiss();

        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }
}
