/*
 * Shows one video at a time from a list fetched for the current user, around a JZVideoView with
 * previous/next buttons, a like toggle with its count, and a share button. init inflates the
 * layout, wires every control to onClick and requests the list. Only a successful, non-empty
 * response reaches setData, which stores the list and count and calls refreshCurrent to show the
 * item at index. next and last move index within 0..itemCount-1 and go through playCurrent, which
 * resets the player and starts it depending on the network. Of the player callbacks only
 * onAutoComplete acts, moving to the next item.
 */
package com.valrato.cc.videoplay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.JsonCallback;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.utils.CommonUtils;
import com.valrato.cc.view.RoundOutlineProvider;
import com.valrato.cc5.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CeceVideoView extends LinearLayout implements View.OnClickListener, JZVideoView.VideoPlayListener {

    private static final String LIKE_ACTION = "like";
    private static final String UNLIKE_ACTION = "unlike";

    private TextView updateInfo;
    private JZVideoView videoView;
    private ImageView shareButton;
    private TextView likeCountView;
    private ImageView likeButton;
    /**
     * Parsed from ok_percent in setData and copied onto each item as it is shown; a non-numeric
     * value leaves the earlier number in place.
     */
    private int okPercent;
    /**
     * Position of the shown item in videoList, kept between 0 and itemCount - 1 by next and last.
     */
    private int index;
    /**
     * Each init resets it to 0.
     */
    private int itemCount;
    private List<VideoItem> videoList;
    /**
     * Id of the shown item; sendLike reports likes against it.
     */
    private String currentId;
    /**
     * Held softly, so share and the like animation check for null before use.
     */
    private SoftReference<Context> contextRef;
    private ImageView lastButton;
    private ImageView nextButton;

    public CeceVideoView(Context context) {
        super(context);
        init(context);
    }

    public CeceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CeceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor and by refresh. removeAllViews before addView means a repeated
     * call replaces the panel rather than stacking a second copy. Saving of playback progress is
     * switched off each time.
     */
    public void init(Context context) {
        contextRef = new SoftReference<>(context);
        index = 0;
        itemCount = 0;

        // Inflated with no root, so the match-parent params are set by hand before adding.
        View parent = LayoutInflater.from(context).inflate(R.layout.layout_main_video_view, null);
        parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.removeAllViews();
        this.addView(parent);
        View contentView = parent.findViewById(R.id.lin_video);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the video area is clipped to an outline with 5dp corners; older versions
            // keep square corners.
            contentView.setOutlineProvider(new RoundOutlineProvider(CommonUtils.dp2px(context, 5)));
            contentView.setClipToOutline(true);
        }

        updateInfo = parent.findViewById(R.id.tv_update_info);
        lastButton = parent.findViewById(R.id.iv_last);
        nextButton = parent.findViewById(R.id.iv_next);
        shareButton = parent.findViewById(R.id.iv_video_share);
        likeCountView = parent.findViewById(R.id.tv_video_like);
        likeButton = parent.findViewById(R.id.iv_video_like);
        videoView = parent.findViewById(R.id.video);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        videoView.setVideoPlayListener(this);
        videoView.setSaveProgress(false);

        getVideoList();
    }

    /**
     * Only a response with error 0 and a non-empty list builds VideoItems and calls setData. fail,
     * check, other error codes and empty lists change nothing.
     */
    private void getVideoList() {
        ApiClient.getInstance().videoList(PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                VideoInfo videoInfo = new VideoInfo();

                int error = jsonObject.optInt("error");
                if (error == 0) {
                    videoInfo.setUpdate_info(jsonObject.optString("update_info"));
                    videoInfo.setOk_percent(jsonObject.optString("ok_percent"));
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<VideoItem> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideoItem item = new VideoItem();
                            item.setHasZan(jsonArray.optJSONObject(i).optString("has_zan"));
                            item.setId(jsonArray.optJSONObject(i).optString("id"));
                            item.setLikeNum(jsonArray.optJSONObject(i).optString("like_num"));
                            item.setThumbUrl(jsonArray.optJSONObject(i).optString("image_url"));
                            item.setVideoUrl(jsonArray.optJSONObject(i).optString("video_url"));
                            item.setTitle(jsonArray.optJSONObject(i).optString("title"));

                            list.add(item);
                        }
                        videoInfo.setList(list);
                        setData(videoInfo);
                    }
                }
            }

            @Override
            public void fail(String tip) {

            }

            @Override
            public void check(String tip) {

            }
        });
    }

    /**
     * The response is not read; setLike has already changed the shown count locally.
     */
    private void sendLike(String action) {
        ApiClient.getInstance().videoLike(PrefsUtil.getUserId(), action, currentId, new JsonCallback());

    }

    /**
     * Null info is ignored. An empty ok_percent counts as 0, e.g. "" gives 0 and "85" gives 85.
     */
    public void setData(VideoInfo info) {
        if (info == null) return;
        updateInfo.setText(info.getUpdate_info());
        try {
            okPercent = Integer.parseInt(TextUtils.isEmpty(info.getOk_percent()) ? "0" : info.getOk_percent());
        } catch (Exception e) {

        }
        videoList = info.getList();
        if (videoList != null)
            itemCount = videoList.size();
        refreshCurrent();
    }

    /**
     * Does nothing on the last item: with itemCount 3 and index 2 the test 2 < 2 fails.
     */
    public void next() {
        if (index < itemCount - 1) {
            index++;
            playCurrent();
        }
    }

    /**
     * The view is updated before the network check, so the new item shows even when nothing plays.
     * With no network the player is set to state 7 and left there. On Wi-Fi, or once the Wi-Fi tip
     * dialog has been shown, it plays; otherwise the dialog is shown.
     */
    private void playCurrent() {
        videoView.reset();
        refreshCurrent();
        if (!com.valrato.cc.util.NetworkUtil.isNetworkConnected(getContext())) {
            videoView.setState(7);
            return;
        }

        if (cn.jzvd.JZUtils.isWifiConnected(contextRef.get()) || Jzvd.WIFI_TIP_DIALOG_SHOWED) {
            videoView.play();
        } else {
            videoView.showWifiDialog();
        }

    }

    public void last() {
        if (index > 0) {
            index--;
            playCurrent();
        }
    }

    /**
     * The like tag is first set to whether has_zan equals "0", and setLike(false) then flips it.
     * So it ends true, with the liked icon, exactly when has_zan is not "0"; e.g. has_zan "1"
     * gives false, then true.
     */
    private void refreshCurrent() {
        final VideoItem item = videoList.get(index);
        item.setPersent(okPercent);
        currentId = item.getId();
        likeButton.setTag(TextUtils.equals("0", item.getHasZan()));
        likeCountView.setText(TextUtils.isEmpty(item.getLikeNum()) ? "0" : item.getLikeNum());
        setLike(false);
        videoView.setData(item);

        // Arrow images switch to their disabled forms at the list ends; clicks there still reach
        // next and last, which ignore them.
        nextButton.setImageResource(index == itemCount - 1 ? R.drawable.video_next_disable : R.drawable.video_next_enable);
        lastButton.setImageResource(index == 0 ? R.drawable.video_last_disable : R.drawable.video_last_enable);
    }

    public JZVideoView getVideoView() {
        return videoView;
    }

    /**
     * Releases every player and clears saved progress before init rebuilds the panel and fetches
     * the list again.
     */
    public void refresh(Context context) {
        JZVideoView.resetAll();
        clearSaveProgress(context);
        init(context);
    }

    public void clearSaveProgress(Context context) {
        videoView.clearSaveProgress(context);
    }

    public void setSaveProgress(boolean saveProgress) {
        videoView.setSaveProgress(saveProgress);
    }

    /**
     * Toggles the like state held in likeButton's tag, where true means liked, so a true tag
     * unlikes. With sendRequest the action is sent and the shown count moves by one, e.g. "12"
     * becomes 11 on unlike or 13 on like. Empty text becomes "0" and non-numeric text is left
     * alone.
     */
    private void setLike(boolean sendRequest) {
        if ((Boolean) likeButton.getTag()) { //要取消
            likeButton.setTag(false);
            likeButton.setImageResource(R.drawable.video_like_no);
            likeCountView.setTextColor(ResourceHelper.getColor(R.color.cece_999999));
            if (sendRequest) {
                sendLike(UNLIKE_ACTION);
                try {
                    likeCountView.setText(TextUtils.isEmpty(likeCountView.getText().toString()) ? "0" : String.valueOf(Integer.parseInt(likeCountView.getText().toString()) - 1));
                } catch (Exception e) {

                }
            }
        } else {
            likeButton.setTag(true);
            likeButton.setImageResource(R.drawable.video_like_yes);
            likeCountView.setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
            if (sendRequest) { //打开动画
                if (contextRef.get() != null) {
                    // The animation runs only when the user likes, and only if the context is
                    // still held.
                    Animation animation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.like_anim);
                    likeButton.startAnimation(animation);
                }
                sendLike(LIKE_ACTION);
                try {
                    likeCountView.setText(TextUtils.isEmpty(likeCountView.getText().toString()) ? "0" : String.valueOf(Integer.parseInt(likeCountView.getText().toString()) + 1));
                } catch (Exception e) {

                }
            }
        }
    }

    private void share() {
        if (contextRef.get() != null) {
            // The held context must be an Activity for this cast to succeed.
            new ShareBuilder((Activity) contextRef.get()).setInternetCallbackContent("12")
                    .setShareType(ShareType.IMAGE).withImage(R.drawable.share_image_xcs).commonShare();
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The like icon and the like count both toggle the like.
        switch (v.getId()) {
            case R.id.iv_video_like:
            case R.id.tv_video_like:
                setLike(true);
                break;
            case R.id.iv_video_share:
                share();
                break;
            case R.id.iv_next:
                next();
                break;
            case R.id.iv_last:
                last();
                break;
            default:
                break;
        }
    }

    /**
     * 暂停播放
     */
    public void onUIPause() {
        // JZVideoView.pause acts only while playing.
        videoView.pause();
    }

    /**
     * These listener callbacks are left empty; only onAutoComplete is used.
     */
    @Override
    public void onClick() {

    }

    @Override
    public void onNormal() {

    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onPrepareded() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onAutoComplete() {
        // A finished video moves on to the next one; after the last item next does nothing, so
        // playback stops there.
        next();
    }

    @Override
    public void onProgress(int progress, long current, long duration) {

    }
}
