/*
 * Runs the screen where a user sets up a live room: it shows three requirement marks, a title box,
 * a choice of audio, video or picture-and-text mode and a row of share targets, then creates the
 * room and opens the chat screen. During setup it asks roomCreatePriority either for the
 * requirement flags or for an existing room's name and liveId, and onResume refreshes the third
 * mark from a stored flag. Pressing start disables the button and may show a reminder dialog.
 * createRoom then calls beforeCreateRoom and, when allowed, createVideoRoom, whose reply fills
 * roomIntent with extras. The chosen share target lives in sharePlatform and in integer view tags.
 * When the target is SINA and a share image is ready, opening the room waits for onResume after
 * the share.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.account.BindMbOrUnActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.TipDialog2;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only for the sessionId log line in the createVideoRoom reply.
     */
    private static final String TAG = "RoomCreateActivity666";

    private Button startLiveButton;//开播按钮
    private ImageView closeImage;//关闭按钮
    private ImageView item1Image;//是否有勋章标识
    private ImageView item2Image;//是否有资质标识
    private ImageView item3Image;//是否已阅读直播规则标识
    private EditText roomNameEdit;//输入直播名称编辑框
    private RelativeLayout createRoomLayout;//根布局
    /**
     * Tapping it runs the requirement check over toggleStates. Its String tag "1" is set when the
     * server reports no room yet and again on a status 1 create reply.
     */
    private Button identificationButton;
    /**
     * Row click targets: rows 1 and 2 open the medal page after a bind check, and row 3 opens the
     * rules screen, whose confirmation onResume reads back.
     */
    private RelativeLayout item1Layout;
    private RelativeLayout item2Layout;
    private RelativeLayout item3Layout;

    /**
     * Requirement flags, where 1 means met. Slot 0 follows the server's base value, slot 1
     * follows other and slot 2 the "roomRule" flag that the rules screen stores.
     */
    private final int[] toggleStates = new int[]{0, 0, 0};
    /**
     * Raw base and other flags from the roomCreatePriority data. They are mirrored into
     * toggleStates[0] and [1]; the status 1 create reply updates the array but not these two
     * fields.
     */
    private int baseState = 0;
    private int otherState = 0;

    /**
     * Both are filled from roomCreatePriority only when it reports an existing room. liveId is
     * passed to createVideoRoom and stays null when the reply reports room 0.
     */
    private String roomName;
    private String liveId;
    /**
     * roomStatus holds the reply's "room" value, where 0 selects the fresh setup path. status
     * holds the last createVideoRoom status, where 3 opens the room.
     */
    private int roomStatus = 0;
    private int status = 0;

    /**
     * An Integer tag of 1 marks the selected share icon; 0 or no tag means not selected.
     * resetShareSelection reads this tag to toggle a choice off.
     */
    private ImageView shareWeixinIcon;
    private ImageView shareCircleIcon;
    private ImageView shareQqIcon;
    private ImageView shareWeiboIcon;

    private ImageView shareQzoneIcon;
    private ImageView shareDoubanIcon;

    /**
     * Chosen share target, null for none. A room-less priority reply and a status 1 create reply
     * both clear it, and a SINA value makes onResume open roomIntent and finish.
     */
    private SharePlatform sharePlatform = SharePlatform.WEIXIN;

    /**
     * Hint overlays, one per target: 1 pairs with Weixin, 2 with the circle icon, 3 with Weibo, 4
     * with QQ and 5 with QQ zone. Each icon case shows its own hint and hides the others.
     */
    private RelativeLayout shareTap1;
    private RelativeLayout shareTap2;
    private RelativeLayout shareTap3;
    private RelativeLayout shareTap4;
    private RelativeLayout shareTap5;
    private RelativeLayout shareTap6;

    /**
     * The selected play layout gets the create_room_2 background and a blue label; the other two
     * get create_room_1 and grey labels.
     */
    private LinearLayout ruleLayout;
    private LinearLayout playVideoLayout;
    private LinearLayout playAudioLayout;
    private LinearLayout playTextLayout;//图文

    /**
     * Built in the createVideoRoom reply, with RoomChatActivity as its target in all three modes.
     * onResume reads it again for the deferred launch after a SINA share.
     */
    private Intent roomIntent;
    /**
     * Set from the createVideoRoom reply. It is also the PrefsUtil key under which that room's
     * share image string is cached.
     */
    private String roomId;

    private MessageDialog upgradeDialog;//提示升级的弹窗

    /**
     * Shown when beforeCreateRoom allows creation but is_alert is not 1. gotoUrl keeps that
     * reply's goto_url for the dialog's first button.
     */
    private TipDialog2 levelTipDialog;
    private String gotoUrl;

    /**
     * Rebuilt on every showLiveTipDialog call, so it always refers to the dialog last shown.
     */
    private MessageDialog liveTipDialog;

    /**
     * Decoded share image. It stays null until a cache hit or a shareRoom reply decodes one, and
     * shareToPlatform shares nothing while it is null.
     */
    private Bitmap shareBitmap;

    /**
     * switchAudioText labels the audio layout, switchLiveText the video layout and switchLive2Text
     * the picture-and-text layout.
     */
    private TextView switchAudioText;
    private TextView switchLive2Text;
    private TextView switchLiveText;
    private int videoType = 0; //0--音频 1--视频 2--图文

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initViews looks up its views. initViews also fires the
        // roomCreatePriority request, while both dialogs are built afterwards because only clicks
        // and replies use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_create);

        initViews();
        setListeners();
        initDialog();

        initLevelTipDialog();
    }

    @Override
    public void finish() {
        // Every call to finish, including those made from dialogs and reply handlers, ends with
        // the fade-in and top_to_bottom exit animation.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.top_to_bottom);
    }

    /**
     * Binds the views, underlines the three item labels and pre-selects the circle share hint. It
     * then requests roomCreatePriority, whose reply sets the requirement marks or locks the title
     * to an existing room's name.
     */
    private void initViews() {
        roomNameEdit = (EditText) findViewById(R.id.et_room_create_name);
        startLiveButton = (Button) findViewById(R.id.bt_start_live);
        closeImage = (ImageView) findViewById(R.id.iv_room_create_close);
        createRoomLayout = (RelativeLayout) findViewById(R.id.rl_create_room);
        identificationButton = (Button) findViewById(R.id.bt_room_identification);
        textView = (TextView) findViewById(R.id.tv_app_title);

        TextView item1Text = (TextView) findViewById(R.id.tv_room_item1);
        TextView item2Text = (TextView) findViewById(R.id.tv_room_item2);
        TextView item3Text = (TextView) findViewById(R.id.tv_room_item3);


        item1Layout = (RelativeLayout) findViewById(R.id.rl_room_item1);
        item2Layout = (RelativeLayout) findViewById(R.id.rl_room_item2);
        item3Layout = (RelativeLayout) findViewById(R.id.rl_room_item3);

        item1Image = (ImageView) findViewById(R.id.iv_room_item1);
        item2Image = (ImageView) findViewById(R.id.iv_room_item2);
        item3Image = (ImageView) findViewById(R.id.iv_room_item3);


        shareWeixinIcon = (ImageView) findViewById(R.id.iv_share_weixin);
        shareCircleIcon = (ImageView) findViewById(R.id.iv_share_circle);
        shareQqIcon = (ImageView) findViewById(R.id.iv_share_qq);
        shareWeiboIcon = (ImageView) findViewById(R.id.iv_share_weibo);

        shareQzoneIcon = (ImageView) findViewById(R.id.iv_share_qzone);
        shareDoubanIcon = (ImageView) findViewById(R.id.iv_share_douban);


        shareTap1 = (RelativeLayout) findViewById(R.id.rl_share_tap1);
        shareTap2 = (RelativeLayout) findViewById(R.id.rl_share_tap2);
        shareTap3 = (RelativeLayout) findViewById(R.id.rl_share_tap3);
        shareTap4 = (RelativeLayout) findViewById(R.id.rl_share_tap4);
        shareTap5 = (RelativeLayout) findViewById(R.id.rl_share_tap5);
        shareTap6 = (RelativeLayout) findViewById(R.id.rl_share_tap6);

        playVideoLayout = (LinearLayout) findViewById(R.id.ll_user_play_video);
        ruleLayout = (LinearLayout) findViewById(R.id.ll_user_rule);
        playTextLayout = (LinearLayout) findViewById(R.id.ll_user_play_text);
        playAudioLayout = (LinearLayout) findViewById(R.id.ll_user_play_audio);

        switchAudioText = (TextView) findViewById(R.id.tv_switch_audio);
        switchLive2Text = (TextView) findViewById(R.id.tv_switch_live2);
        switchLiveText = (TextView) findViewById(R.id.tv_switch_live);

        // setFlags replaces the whole flag set of the Paint, which clears anti-aliasing, so each
        // label turns it back on right after.
        item1Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        item1Text.getPaint().setAntiAlias(true);//抗锯齿

        item2Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        item2Text.getPaint().setAntiAlias(true);//抗锯齿

        item3Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        item3Text.getPaint().setAntiAlias(true);//抗锯齿

        // The circle icon starts tagged as selected and its hint fades in. A first tap on the
        // circle therefore goes through resetShareSelection and turns every selection off.
        shareCircleIcon.setTag(1);
        shareTap2.setVisibility(View.VISIBLE);
        // The alpha values rise from 0 to 1, hold through four 1s and drop back to 0, so the hint
        // fades in, stays and fades out over the 3000 passed as the duration.
        AnimUtil.startSimpleAlpha(shareTap2, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
        // The success and fail handlers both dismiss this loading dialog; check replies are
        // ignored.
        showDialog();
        ApiClient.getInstance().roomCreatePriority(new ApiCallback() {
            @Override
            public void success(JSONObject jobj) {
                LogUtil.d("roomCreatePriority", "CreatePriority success: ----- " + jobj.toString());
                roomStatus = jobj.optInt("room");
                // Room 0 means no existing room: the requirement marks are filled from data and
                // the title stays editable. Any other value reuses an existing room's name and
                // liveId.
                if (roomStatus == 0) {
                    // Drops the default share target, so starting the room shares nothing until
                    // the user taps an icon.
                    sharePlatform = null;
                    // 设置识别按钮 1
                    identificationButton.setTag("1");
                    {
                        // A flag counts as met only when it equals 1; a missing key reads as 0
                        // through optInt. Example: base 1 and other 0 draw item 1 with
                        // room_tuoyuan2 and item 2 with room_tuoyuan, and set toggleStates to {1,
                        // 0, slot 2}.
                        JSONObject json = jobj.optJSONObject("data");
                        baseState = json.optInt("base");
                        otherState = json.optInt("other");

                        if (baseState == 1) {
                            item1Image.setImageResource(R.drawable.room_tuoyuan2);
                            toggleStates[0] = 1;
                        } else {
                            item1Image.setImageResource(R.drawable.room_tuoyuan);
                            toggleStates[0] = 0;
                        }

                        if (otherState == 1) {
                            item2Image.setImageResource(R.drawable.room_tuoyuan2);
                            toggleStates[1] = 1;
                        } else {
                            item2Image.setImageResource(R.drawable.room_tuoyuan);
                            toggleStates[1] = 0;
                        }
                        roomNameEdit.setEnabled(true);
                    }
                } else {
                    // optString gives "" for a missing roomName, which leaves the title editable.
                    // A non-empty name locks the box with that text, so createRoom sends it
                    // unchanged.
                    roomName = jobj.optString("roomName");
                    liveId = jobj.optString("liveId");
                    if (!TextUtils.isEmpty(roomName)) {
                        roomNameEdit.setEnabled(false);
                        roomNameEdit.setText(roomName);
                    } else {
                        roomNameEdit.setEnabled(true);
                    }
                }
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                LogUtil.d("roomCreatePriority", "CreatePriority fail: ----- " + msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    private void setListeners() {
        // All of these views route to onClick, which tells them apart by id. The hint layouts get
        // no listener.
        startLiveButton.setOnClickListener(this);
        identificationButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        item1Layout.setOnClickListener(this);
        item2Layout.setOnClickListener(this);
        item3Layout.setOnClickListener(this);


        shareWeixinIcon.setOnClickListener(this);
        shareWeiboIcon.setOnClickListener(this);
        shareQqIcon.setOnClickListener(this);
        shareCircleIcon.setOnClickListener(this);
        shareQzoneIcon.setOnClickListener(this);
        shareDoubanIcon.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);

        playVideoLayout.setOnClickListener(this);
        playTextLayout.setOnClickListener(this);
        playAudioLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the status 3 branch of createRoom, which skips the launch when the target is
        // SINA and an image exists. Returning here after that share opens the room and closes this
        // screen.
        if (sharePlatform == SharePlatform.SINA) {
            ActivityUtil.startActivitySlideInRight(this, roomIntent);
            finish();
        }
        // The rules screen (item 3) stores "roomRule" on confirm; its mark and slot follow it here.
        toggleStates[2] = PrefsUtil.getBoolean("roomRule") ? 1 : 0;
        item3Image.setImageResource(toggleStates[2] == 1 ? R.drawable.room_tuoyuan2 : R.drawable.room_tuoyuan);
        // Closes any loading dialog left open while the screen was away, including the one
        // shareToPlatform shows and never dismisses.
        dismissDialog();
    }

    private void initDialog() {
        // Shown when beforeCreateRoom reports canEnter -2. The button set through
        // setPositiveButton, labelled cancel, only dismisses; the one set through
        // setNegativeButton dismisses and starts the app update for the given package name.
        upgradeDialog = new MessageDialog(this)
                .setTitle("升级测测达人")
                .setMessage("您是否要升级到最新版本？")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeDialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeDialog.dismiss();
                        PageRouter.updateApp(RoomCreateActivity.this, "com.valrato.live");
                    }
                });
    }

    private void initLevelTipDialog() {
        // The start button is disabled before this dialog can appear, so every button path either
        // leaves the screen or makes the button clickable again.
        levelTipDialog = new TipDialog2(this).setPositiveButton("修改等级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelTipDialog.dismiss();
                // Example: a reply with an empty goto_url leaves gotoUrl empty, so this button
                // just re-enables start and the user stays on the screen.
                if (!TextUtils.isEmpty(gotoUrl)) {
                    PageRouter.goUrl(RoomCreateActivity.this, gotoUrl);
                    finish();
                } else {
                    startLiveButton.setClickable(true);
                }
            }
        }).setNegativeButton("稍后修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelTipDialog.dismiss();
                startLiveButton.setClickable(true);
            }
        });
    }

    /**
     * Caches the share image string per room id through PrefsUtil.var. A later call for the same
     * room id decodes the cached string without a request, and only a cache miss calls shareRoom.
     */
    private void loadShareImage(final String roomId) {
        if (!TextUtils.isEmpty(PrefsUtil.var(roomId))) {
            shareBitmap = decodeBase64Image(PrefsUtil.var(roomId));
        } else {
            // shareBitmap is assigned only when this reply arrives. If the status 3 branch runs
            // before then, shareToPlatform finds no bitmap and the room opens at once.
            ApiClient.getInstance().shareRoom(roomId, new ApiCallback() {

                @Override
                public void success(JSONObject jobj) {
                    LogUtil.d("shareToUMByOne", "success: ----- " + jobj.toString());
                    // The raw string is stored before decoding, so the cache holds exactly what
                    // the server sent for this room.
                    PrefsUtil.setvar(roomId, jobj.optString("shareImage"));
                    shareBitmap = decodeBase64Image(jobj.optString("shareImage"));
                }

                @Override
                public void fail(String msg) {
                    LogUtil.d("shareToUMByOne", "fail: ===== " + msg);
                }

                @Override
                public void check(String msg) {

                }
            });
        }
    }


    private void shareToPlatform(SharePlatform platform) {
        // Shows the loading dialog without dismissing it; onResume closes it when the user comes
        // back from the share target.
        showDialog();
        // With no bitmap nothing is shared and only a log line is written; the caller still
        // decides whether to open the room.
        if (shareBitmap != null) {
            LogUtil.d("shareToUMByOne", "success: ----- not empty");
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE)
                    .withImage(shareBitmap).setPlatform(platform).share();
        } else {
            LogUtil.d("shareToUMByOne", "success: ===== empty");
        }
    }

    /**
     * Decodes Base64 in DEFAULT mode and hands the bytes to BitmapFactory, which returns null when
     * they are not an image. Base64.decode throws IllegalArgumentException on malformed input.
     */
    private Bitmap decodeBase64Image(String str) {
        byte[] bitmapArray = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Toggles a selection off. If the given icon carries tag 1, it clears sharePlatform, draws all
     * six icons unlit, sets this tag to 0 and returns true; otherwise it returns false and the
     * caller selects the icon. Example: a first tap on QQ returns false and selects QQ, and a
     * second tap returns true and leaves no target.
     */
    private boolean resetShareSelection(ImageView v) {
        if (v != null) {
            // setTag(int) boxes to Integer, so the cast holds for these icons, which only ever
            // receive Integer tags.
            if (v.getTag() != null && ((Integer) v.getTag()) == 1) {
                sharePlatform = null;
                shareCircleIcon.setImageResource(R.drawable.icon_xiao_pengyouquan);
                shareQqIcon.setImageResource(R.drawable.icon_xiao_qq);
                shareWeiboIcon.setImageResource(R.drawable.icon_xiao_weibo);
                shareWeixinIcon.setImageResource(R.drawable.icon_xiao_weixinhaoyou);
                shareQzoneIcon.setImageResource(R.drawable.icon_qqzone);
                shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                v.setTag(0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_room_identification:
                // Shows at most one toast: the loop breaks on the first unmet item. Slots 0 and 1
                // come from the server's base and other flags, slot 2 from the confirmed rules.
                for (int toggleState : toggleStates) {
                    if (toggleState == 0) {
                        ToastUtil.show(this, "你还未全部搞定哦");
                        break;
                    }
                }
                break;
            case R.id.bt_start_live:
                // Blocks repeat taps while a request or dialog is pending. An empty title,
                // failures, a non-3 status, the level dialog and the -1 notice all re-enable it.
                startLiveButton.setClickable(false);
                // The stored flag is written by the dialog's "don't remind" button, so after one
                // use of it the reminder is skipped.
                if (PrefsUtil.getBoolean("neverShowLiveTip")) {
                    createRoom(1, true);
                } else {
                    showLiveTipDialog();
                }

                break;
            case R.id.iv_room_create_close:
                finish();
                break;

            // Each share icon case follows the same pattern: if reset returns false, the icon is
            // tagged 1, sharePlatform is set, only this icon is drawn lit, the other tags are
            // zeroed and only its hint shows and animates.
            case R.id.iv_share_circle: {
                //统计点击-朋友圈图标
                EventTracker.getInstance(this).addUserEvent("click_livestar_sharewechatfriends");
                if (!resetShareSelection(shareCircleIcon)) {
                    shareCircleIcon.setTag(1);
                    sharePlatform = SharePlatform.WEIXIN_CIRCLE;
                    shareCircleIcon.setImageResource(R.drawable.icon_dianliang_pengyouquan);
                    shareQqIcon.setImageResource(R.drawable.icon_xiao_qq);
                    shareWeiboIcon.setImageResource(R.drawable.icon_xiao_weibo);
                    shareWeixinIcon.setImageResource(R.drawable.icon_xiao_weixinhaoyou);
                    shareQzoneIcon.setImageResource(R.drawable.icon_qqzone);
                    shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                    shareWeixinIcon.setTag(0);
                    shareQqIcon.setTag(0);
                    shareWeiboIcon.setTag(0);
                    shareTap2.setVisibility(View.VISIBLE);
                    shareTap1.setVisibility(View.GONE);
                    shareTap3.setVisibility(View.GONE);
                    shareTap4.setVisibility(View.GONE);
                    shareTap5.setVisibility(View.GONE);
                    shareTap6.setVisibility(View.GONE);
                    shareDoubanIcon.setTag(0);
                    shareQzoneIcon.setTag(0);
                    AnimUtil.startSimpleAlpha(shareTap2, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
                }
                break;
            }
            // Selects QQ and its hint 4.
            case R.id.iv_share_qq: {
                //统计点击-qq图标
                EventTracker.getInstance(this).addUserEvent("click_livestar_shareQQ");
                if (!resetShareSelection(shareQqIcon)) {
                    sharePlatform = SharePlatform.QQ;
                    shareQqIcon.setTag(1);
                    shareCircleIcon.setImageResource(R.drawable.icon_xiao_pengyouquan);
                    shareWeiboIcon.setImageResource(R.drawable.icon_xiao_weibo);
                    shareQqIcon.setImageResource(R.drawable.icon_dianliang_qq);
                    shareWeixinIcon.setImageResource(R.drawable.icon_xiao_weixinhaoyou);
                    shareQzoneIcon.setImageResource(R.drawable.icon_qqzone);
                    shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                    shareCircleIcon.setTag(0);
                    shareWeiboIcon.setTag(0);
                    shareWeixinIcon.setTag(0);
                    shareTap3.setVisibility(View.GONE);
                    shareTap2.setVisibility(View.GONE);
                    shareTap1.setVisibility(View.GONE);
                    shareTap4.setVisibility(View.VISIBLE);
                    shareTap5.setVisibility(View.GONE);
                    shareTap6.setVisibility(View.GONE);
                    shareDoubanIcon.setTag(0);
                    shareQzoneIcon.setTag(0);
                    AnimUtil.startSimpleAlpha(shareTap4, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
                }
                break;
            }
            // Selects QQ_ZONE and its hint 5.
            case R.id.iv_share_qzone: {
                //统计点击-qq空间图标
                EventTracker.getInstance(this).addUserEvent("click_livestar_shareweibo");
                if (!resetShareSelection(shareQzoneIcon)) {
                    sharePlatform = SharePlatform.QQ_ZONE;
                    shareQzoneIcon.setTag(1);
                    shareCircleIcon.setImageResource(R.drawable.icon_xiao_pengyouquan);
                    shareQqIcon.setImageResource(R.drawable.icon_xiao_qq);
                    shareWeixinIcon.setImageResource(R.drawable.icon_xiao_weixinhaoyou);
                    shareWeiboIcon.setImageResource(R.drawable.icon_xiao_weibo);
                    shareQzoneIcon.setImageResource(R.drawable.icon_dianliang_qqzone);
                    shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                    shareWeiboIcon.setTag(0);
                    shareCircleIcon.setTag(0);
                    shareQqIcon.setTag(0);
                    shareWeixinIcon.setTag(0);
                    shareDoubanIcon.setTag(0);
                    shareTap4.setVisibility(View.GONE);
                    shareTap2.setVisibility(View.GONE);
                    shareTap1.setVisibility(View.GONE);
                    shareTap3.setVisibility(View.GONE);
                    shareTap5.setVisibility(View.VISIBLE);
                    shareTap6.setVisibility(View.GONE);

                    AnimUtil.startSimpleAlpha(shareTap5, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});

                }
                break;
            }
            // Choosing SINA changes how the room opens: with a share image ready, the launch waits
            // for onResume after the share instead of happening in the create reply.
            case R.id.iv_share_weibo: {
                //统计点击-weibo分享图标
                EventTracker.getInstance(this).addUserEvent("click_livestar_shareweibo");
                if (!resetShareSelection(shareWeiboIcon)) {
                    sharePlatform = SharePlatform.SINA;
                    shareWeiboIcon.setTag(1);
                    shareCircleIcon.setImageResource(R.drawable.icon_xiao_pengyouquan);
                    shareQqIcon.setImageResource(R.drawable.icon_xiao_qq);
                    shareWeixinIcon.setImageResource(R.drawable.icon_xiao_weixinhaoyou);
                    shareWeiboIcon.setImageResource(R.drawable.icon_dianliang_weibo);
                    shareQzoneIcon.setImageResource(R.drawable.icon_qqzone);
                    shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                    shareCircleIcon.setTag(0);
                    shareQqIcon.setTag(0);
                    shareWeixinIcon.setTag(0);
                    shareTap4.setVisibility(View.GONE);
                    shareTap2.setVisibility(View.GONE);
                    shareTap1.setVisibility(View.GONE);
                    shareTap3.setVisibility(View.VISIBLE);
                    shareTap5.setVisibility(View.GONE);
                    shareTap6.setVisibility(View.GONE);
                    shareDoubanIcon.setTag(0);
                    shareQzoneIcon.setTag(0);
                    AnimUtil.startSimpleAlpha(shareTap3, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
                }
                break;
            }
            // Selects WEIXIN and its hint 1.
            case R.id.iv_share_weixin: {
                //统计点击-微信图标
                EventTracker.getInstance(this).addUserEvent("click_livestar_sharewechat");
                if (!resetShareSelection(shareWeixinIcon)) {
                    sharePlatform = SharePlatform.WEIXIN;
                    shareWeixinIcon.setTag(1);
                    shareCircleIcon.setImageResource(R.drawable.icon_xiao_pengyouquan);
                    shareWeiboIcon.setImageResource(R.drawable.icon_xiao_weibo);
                    shareQqIcon.setImageResource(R.drawable.icon_xiao_qq);
                    shareWeixinIcon.setImageResource(R.drawable.icon_dianliang_weixinhaoyou);
                    shareQzoneIcon.setImageResource(R.drawable.icon_qqzone);
                    shareDoubanIcon.setImageResource(R.drawable.icon_douban);
                    shareCircleIcon.setTag(0);
                    shareQqIcon.setTag(0);
                    shareWeiboIcon.setTag(0);
                    shareTap1.setVisibility(View.VISIBLE);
                    shareTap2.setVisibility(View.GONE);
                    shareTap3.setVisibility(View.GONE);
                    shareTap4.setVisibility(View.GONE);
                    shareTap5.setVisibility(View.GONE);
                    shareTap6.setVisibility(View.GONE);
                    shareDoubanIcon.setTag(0);
                    shareQzoneIcon.setTag(0);
                    AnimUtil.startSimpleAlpha(shareTap1, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f});
                }
                break;
            }

            case R.id.ll_user_rule:
                // Opens the rules page by URL with an empty title.
                PageRouter.go(this, UrlBuilder.userRuleUrl, "");
                break;
            case R.id.ll_user_play_video:
                // Devices below API level 15 get a toast and no request, and the mode stays as it
                // was.
                if (Build.VERSION.SDK_INT < 15) {
                    ToastUtil.show(this, "您的系统版本暂不支持视频直播");
                } else {
                    //判断用户是否被限制视频直播权限
                    showDialog();
                    // The server decides whether video is allowed. On success the screen switches
                    // to video mode (videoType 1); on failure the server's message is shown and
                    // the previous mode is kept.
                    ApiClient.getInstance().getVideoPermission(new ApiCallback() {

                        @Override
                        public void success(JSONObject jobj) {
                            dismissDialog();
                            videoType = 1;
                            playAudioLayout.setBackgroundResource(R.drawable.create_room_1);
                            playTextLayout.setBackgroundResource(R.drawable.create_room_1);
                            playVideoLayout.setBackgroundResource(R.drawable.create_room_2);
                            switchAudioText.setTextColor(getResources().getColor(R.color.cece_cacaca));
                            switchLive2Text.setTextColor(getResources().getColor(R.color.cece_cacaca));
                            switchLiveText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                        }

                        @Override
                        public void fail(String msg) {
                            dismissDialog();
                            ToastUtil.show(RoomCreateActivity.this, msg);
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                }
                break;
            case R.id.ll_user_play_text:
                // Picture-and-text mode is picked locally with no server check. Later the status 3
                // reply sends the fixed service "reddot" for this mode.
                videoType = 2;
                playAudioLayout.setBackgroundResource(R.drawable.create_room_1);
                playTextLayout.setBackgroundResource(R.drawable.create_room_2);
                playVideoLayout.setBackgroundResource(R.drawable.create_room_1);
                switchAudioText.setTextColor(getResources().getColor(R.color.cece_cacaca));
                switchLiveText.setTextColor(getResources().getColor(R.color.cece_cacaca));
                switchLive2Text.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;
            case R.id.ll_user_play_audio:
                // Audio mode, value 0, matching the field's default.
                videoType = 0;
                playAudioLayout.setBackgroundResource(R.drawable.create_room_2);
                playTextLayout.setBackgroundResource(R.drawable.create_room_1);
                playVideoLayout.setBackgroundResource(R.drawable.create_room_1);
                switchLive2Text.setTextColor(getResources().getColor(R.color.cece_cacaca));
                switchLiveText.setTextColor(getResources().getColor(R.color.cece_cacaca));
                switchAudioText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;
            case R.id.rl_room_item1: {
                //统计点击 勋章
                EventTracker.getInstance(this).addUserEvent("click_live_star_identification");
                // When isOnlyBindMobile is true the medal page opens at once. Otherwise getBind
                // decides between the medal page and the bind screen.
                if (isOnlyBindMobile()) {
                    PageRouter.go(this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                } else {
                    showDialog();
                    //先请求完全绑定接口
                    ApiClient.getInstance().getBind(new ApiCallback() {
                        @Override
                        public void success(JSONObject jobj) {
                            LogUtil.d("getBind", "success ----- " + jobj.toString());
                            try {
                                // getString throws JSONException for a missing key, so "weibo" and
                                // "weixin" must both be present even though their values are
                                // unused. A missing key lands in the catch block, opens nothing
                                // and still dismisses the dialog.
                                JSONObject jsonObject = jobj.getJSONObject("list");
                                String mb = jsonObject.getString("mobile");
                                jsonObject.getString("weibo");
                                jsonObject.getString("weixin");
                                // A non-empty mobile opens the medal page and records both bound
                                // flags, so later taps skip getBind. An empty mobile opens the
                                // bind screen instead.
                                if (!TextUtils.isEmpty(mb)) {
                                    PageRouter.go(RoomCreateActivity.this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                                    setUserBindMobile("true");
                                    setOnlyBindMobile("true");
                                } else {
                                    ActivityUtil.startActivityBottmoToTop(RoomCreateActivity.this, BindMbOrUnActivity.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissDialog();
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(RoomCreateActivity.this, msg);
                            dismissDialog();
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                }
                break;
            }
            case R.id.rl_room_item2: {
                //统计点击 资质
                EventTracker.getInstance(this).addUserEvent("click_live_star_certificate");
                // Same flow as row 1, opening the same URL and title.
                if (isOnlyBindMobile()) {
                    PageRouter.go(this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                } else {
                    showDialog();
                    //先请求完全绑定接口
                    ApiClient.getInstance().getBind(new ApiCallback() {
                        @Override
                        public void success(JSONObject jobj) {
                            LogUtil.d("getBind", "success ----- " + jobj.toString());
                            try {
                                JSONObject jsonObject = jobj.getJSONObject("list");
                                String mb = jsonObject.getString("mobile");
                                jsonObject.getString("weibo");
                                jsonObject.getString("weixin");
                                if (!TextUtils.isEmpty(mb)) {
                                    PageRouter.go(RoomCreateActivity.this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), "我的勋章");
                                    setUserBindMobile("true");
                                    setOnlyBindMobile("true");
                                } else {
                                    ActivityUtil.startActivityBottmoToTop(RoomCreateActivity.this, BindMbOrUnActivity.class);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissDialog();
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(RoomCreateActivity.this, msg);
                            dismissDialog();
                        }

                        @Override
                        public void check(String msg) {

                        }
                    });
                }
                break;
            }
            case R.id.rl_room_item3: {
                // The rules screen stores "roomRule" on confirm, and onResume reads it back into
                // slot 2.
                ActivityUtil.startActivitySlideInRight(this, RoomCeceRuleActivity.class);
                break;
            }

        }
    }

    /**
     * Both buttons dismiss and continue with createRoom(1, true). The second button also stores
     * neverShowLiveTip after that call, so later start taps go straight to createRoom.
     */
    private void showLiveTipDialog() {
        liveTipDialog = new MessageDialog(this)
                .setTitle("重要提醒")
                .setMessage("为了确保您的收益,请勿在开直播期间切换至测测星座app,否则后果自行承担")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        liveTipDialog.dismiss();
                        createRoom(1, true);
                    }
                }).setNegativeButton("不再提醒", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        liveTipDialog.dismiss();
                        createRoom(1, true);
                        PrefsUtil.setBoolean("neverShowLiveTip", true);
                    }
                });
        liveTipDialog.show();
    }

    /**
     * type is passed unchanged to createVideoRoom, and showTip decides whether an empty title
     * re-enables the button and shows a toast. Every call site in this class passes 1 and true.
     */
    private void createRoom(int type, final boolean showTip) {
        // Example: a title of "   " trims to empty, so no request is sent and the user is asked
        // for a title.
        if (!TextUtils.isEmpty(roomNameEdit.getText().toString().trim())) {
            showDialog();
            ApiClient.getInstance().beforeCreateRoom(new ApiCallback() {

                @Override
                public void success(JSONObject jobj) {
                    LogUtil.d("beforeCreateRoom", "success ----- " + jobj.toString());
                    // Decision order: canCreate 1 with is_alert 1 creates the room, and canCreate
                    // 1 with any other is_alert shows the level tip. canCreate -1 shows a notice.
                    // Otherwise canEnter, a different key, equal to -2 shows the upgrade dialog.
                    if (jobj.optInt("canCreate") == 1) {
                        if (jobj.optInt("is_alert") == 1) {
                            // The one-element array captures videoType when the request is built,
                            // so the server gets the mode selected at that moment. The reply
                            // handler below reads the field as it is when the reply comes back.
                            final int[] finalType = {videoType};
                            ApiClient.getInstance().createVideoRoom(roomNameEdit.getText().toString(), type, liveId, finalType[0], new ApiCallback() {

                                @Override
                                public void success(JSONObject jobj) {
                                    LogUtil.d("createVideoRoom", "success ----- " + jobj.toString());
                                    roomId = jobj.optString("roomId");
                                    // Starts loading or decoding the share image for this room;
                                    // the status 3 branch may need it.
                                    loadShareImage(roomId);
                                    // videoType is assigned only 0, 1 or 2 in this class, so
                                    // roomIntent is set before the extras below are added.
                                    if (videoType == 1) {
                                        roomIntent = new Intent(RoomCreateActivity.this, RoomChatActivity.class);

                                    } else if (videoType == 0) {
                                        roomIntent = new Intent(RoomCreateActivity.this, RoomChatActivity.class);
                                    } else if (videoType == 2) {
                                        //跳转到图文聊天室
                                        roomIntent = new Intent(RoomCreateActivity.this, RoomChatActivity.class);
                                    }
                                    // staffId and sessionId go into static fields of PrefsUtil
                                    // rather than into the intent.
                                    PrefsUtil.staffId = jobj.optString("staffId");
                                    PrefsUtil.sessionId = jobj.optString("sessionId");//获取sessionId
                                    LogUtil.d(TAG, "sessionId received");
                                    roomIntent.putExtra("roomId", roomId);
                                    roomIntent.putExtra("score_u2", jobj.optString("score_u2"));
                                    roomIntent.putExtra("staffIcon", jobj.optString("staffIcon"));
                                    JSONArray notice = jobj.optJSONArray("system_notice");
                                    // A missing system_notice is sent as "[]", so the extra always
                                    // holds a JSON array string.
                                    roomIntent.putExtra("system_notice", notice != null ? notice.toString() : new JSONArray().toString());
                                    roomIntent.putExtra("videoType", videoType);
                                    roomIntent.putExtra("linkMike", jobj.optInt("linkMike"));
                                    roomIntent.putExtra("provideService", jobj.optInt("provideService"));
                                    roomIntent.putExtra("roomname", roomNameEdit.getText().toString().trim());
                                    roomIntent.putExtra("can_hb", jobj.optInt("can_hb"));
                                    JSONObject fansT = jobj.optJSONObject("fansT");
                                    // The four fans extras are added only when the reply carries a
                                    // fansT object.
                                    if (fansT != null) {
                                        roomIntent.putExtra("fansType", fansT.optInt("fansType"));
                                        roomIntent.putExtra("fansColorBg", fansT.optString("bgColor"));
                                        roomIntent.putExtra("fansColorText", fansT.optString("frontColor"));
                                        roomIntent.putExtra("fansText", fansT.optString("fansTitle"));
                                    }
                                    // Only status 3 opens the room and finishes this screen.
                                    // Status 1 just refreshes the two requirement marks, the same
                                    // way the roomCreatePriority reply does. Any other status
                                    // leaves the screen open.
                                    status = jobj.optInt("status");
                                    if (status != 3) {
                                        dismissDialog();
                                        startLiveButton.setClickable(true);
                                    }
                                    if (status == 1) {
                                        sharePlatform = null;
                                        // 设置识别按钮 1
                                        identificationButton.setTag("1");
                                        {
                                            // Same marking rule as the roomCreatePriority reply,
                                            // but base and other stay local; baseState and
                                            // otherState keep their earlier values.
                                            JSONObject json = jobj.optJSONObject("data");
                                            int base = json.optInt("base");
                                            int other = json.optInt("other");

                                            if (base == 1) {
                                                item1Image.setImageResource(R.drawable.room_tuoyuan2);
                                                toggleStates[0] = 1;
                                            } else {
                                                item1Image.setImageResource(R.drawable.room_tuoyuan);
                                                toggleStates[0] = 0;
                                            }

                                            if (other == 1) {
                                                item2Image.setImageResource(R.drawable.room_tuoyuan2);
                                                toggleStates[1] = 1;
                                            } else {
                                                item2Image.setImageResource(R.drawable.room_tuoyuan);
                                                toggleStates[1] = 0;
                                            }
                                        }
                                    } else if (status == 3) {
                                        // Takes a snapshot of the current share target; the share
                                        // and the launch decision below both use it.
                                        SharePlatform platform = sharePlatform;
                                        roomIntent.putExtra("data", jobj.optString("videoData"));
                                        roomIntent.putExtra("ip_arr", jobj.optString("ip_arr"));
                                        // Picture-and-text mode uses the fixed service "reddot";
                                        // the other modes take the server's service.
                                        if (videoType == 2) {
                                            roomIntent.putExtra("service", "reddot");
                                        } else {
                                            roomIntent.putExtra("service", jobj.optString("service"));
                                        }
                                        // Example: with QQ and a ready bitmap, the share starts
                                        // and the room opens right away. With no target, nothing
                                        // is shared and the room opens.
                                        if (platform != null) {
                                            shareToPlatform(platform);
                                        }
                                        // Only SINA with a bitmap skips this step; the room then
                                        // opens from onResume after the share.
                                        if (platform != SharePlatform.SINA || shareBitmap == null) {
                                            ActivityUtil.startActivitySlideInRight(RoomCreateActivity.this, roomIntent);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void fail(String msg) {
                                    // Clears the loading state and lets the user try again, with
                                    // the server's message shown centered.
                                    dismissDialog();
                                    startLiveButton.setClickable(true);
                                    ToastUtil.showCenter(RoomCreateActivity.this, msg);
                                    // Only an editable title is cleared; a locked name from an
                                    // existing room stays.
                                    if (roomNameEdit.isEnabled()) {
                                        roomNameEdit.setText("");
                                    }
                                }

                                @Override
                                public void check(String msg) {

                                }
                            });


                        } else {
                            // Keeps goto_url for the "change level" button and shows alert_txt.
                            // The start button stays disabled until one of the dialog's buttons is
                            // pressed.
                            gotoUrl = jobj.optString("goto_url");
                            dismissDialog();
                            levelTipDialog.setTipContent(jobj.optString("alert_txt")).show();
                        }
                    } else if (jobj.optInt("canCreate") == -1) {//禁止创建测测达人房间
                        // noticeMsg is shown and noticeUrl opened only when each is non-empty;
                        // after that the start button is usable again.
                        JSONObject noticeJobj = jobj.optJSONObject("notice");
                        String noticeUrl = noticeJobj.optString("noticeUrl");
                        String noticeMsg = noticeJobj.optString("noticeMsg");
                        if (!TextUtils.isEmpty(noticeMsg)) {
                            ToastUtil.show(RoomCreateActivity.this, noticeMsg);
                        }
                        if (!TextUtils.isEmpty(noticeUrl)) {
                            PageRouter.go(RoomCreateActivity.this, noticeUrl, "");
                        }
                        dismissDialog();
                        startLiveButton.setClickable(true);
                    } else if (jobj.optInt("canEnter") == -2) {
                        dismissDialog();
                        upgradeDialog.show();
                    }
                }

                @Override
                public void fail(String msg) {
                    // A failed pre-check shows the server's message and lets the user try again.
                    ToastUtil.show(RoomCreateActivity.this, msg);
                    dismissDialog();
                    startLiveButton.setClickable(true);
                }

                @Override
                public void check(String msg) {

                }
            });
        } else {
            // With showTip true, the button comes back and a toast asks for a title.
            if (showTip) {
                startLiveButton.setClickable(true);
                ToastUtil.show(this, "请给直播写个标题吧!");
            }
        }
    }
}
