/*
 * Previews a short video, and either uploads a new local recording or shows the review state of
 * one already on the server; the "isEmpty" extra picks which. onCreate runs initViews,
 * setListeners and initDialog in order, then initializes the VideoUploader singleton used by the
 * upload click. An upload sends the file through VideoUploader, then uploads the cover with
 * QiniuUploader and registers the video with ApiClient, as a post or through saveUserVideo. The
 * hasVideo flag, shared by finish, the dialog and the save callback, decides whether leaving asks
 * for confirmation and reopens the recorder.
 */
package com.valrato.cc.activity.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.mvp.video.MediaRecorderActivity;
import com.valrato.cc.upload.VideoUploader;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.CommunityVideoHelper;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc.view.ProgressWheel2;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频预览 & 视频上传
 */

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    private VideoRootFrame videoPlayer;
    private ImageView previewImage, previewImageSecond, uploadButton, cancelButton;
    private TextView videoLengthText;
    private ProgressWheel2 uploadProgress;
    /**
     * Set only in the local-recording branch; an empty videoPath makes the upload click do
     * nothing.
     */
    private String videoPath, coverImagePath;
    /**
     * From the "time" extra in the local branch; it stays 0 in the server branch.
     */
    private long videoTime;
    /**
     * A one-entry list handed to the player both for autoplay and when the cover is tapped.
     */
    private List<VideoInfo> videoInfoList;
    private LinearLayout addLayout;

    /**
     * In the server branch, one of checked1/2, uncheck1/2 or fail1/2 picks which state layout is
     * shown.
     */
    private String videoType;
    private TextView hintText;
    private RelativeLayout failLayout, successLayout, uploadLayout;
    private TextView reloadText;
    /**
     * Server-side key that is spliced into the stream URL and passed to UrlBuilder.getQiniuVideo
     * for the cover.
     */
    private String videoUrl;
    private BitmapUtils bitmapUtils;
    /**
     * Built in initDialog; shown by the cancel button and by finish while hasVideo is true.
     */
    private MessageDialog confirmDialog;
    //判断是新录制视频还是修改视频
    private boolean hasVideo = false;

    //录制类型 直播、社区
    private String recordType;
    /**
     * Visible only for "video" record types; the text in recordEditText becomes the post content
     * on upload.
     */
    private LinearLayout recordTextLayout;
    private EditText recordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        initViews();
        setListeners();
        initDialog();
        // Runs after the views exist and before any upload click can reach
        // VideoUploader.getInstance().uploadVideo.
        VideoUploader.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 初始化取消弹窗
     */
    private void initDialog() {
        // The positive button only dismisses the dialog; the negative one confirms leaving.
        confirmDialog = new MessageDialog(this)
                .setTitle("确定要退出录制吗？")
                .setMessage("退出后，将重新录制视频")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        // Only when hasVideo is true does confirming reopen the recorder. It picks
                        // the community or small-video setup with the same "video" substring test
                        // used in initViews and onClick.
                        if (hasVideo) {
                            if (!TextUtils.isEmpty(recordType) && recordType.contains("video")) {
                                MediaRecorderActivity.goSmallVideoRecorder(VideoPreviewActivity.this, recordType, VideoPreviewActivity.class.getName(), CommunityVideoHelper.initCommunityVideo(VideoPreviewActivity.this));
                            } else {
                                MediaRecorderActivity.goSmallVideoRecorder(VideoPreviewActivity.this, VideoPreviewActivity.class.getName(),  CommunityVideoHelper.initSmallVideo(VideoPreviewActivity.this));
                            }
                        }
                        // Uses closeActivity rather than finish, because the overridden finish
                        // would show this dialog again while hasVideo is still true.
                        closeActivity();
                    }
                });
    }

    /**
     * Calls super.finish directly, skipping the confirmation in the overridden finish.
     */
    private void closeActivity() {
        super.finish();
    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.iv_user_preview);
        previewImageSecond = (ImageView) findViewById(R.id.iv_user_preview2);

        uploadButton = (ImageView) findViewById(R.id.iv_user_upload);
        cancelButton = (ImageView) findViewById(R.id.iv_user_cannel);

        videoLengthText = (TextView) findViewById(R.id.tv_video_long);
        videoPlayer = (VideoRootFrame) findViewById(R.id.video_player);
        uploadProgress = (ProgressWheel2) findViewById(R.id.pb_user_upload);
        addLayout = (LinearLayout) findViewById(R.id.ll_app_add);
        hintText = (TextView) findViewById(R.id.tv_text_2);
        failLayout = (RelativeLayout) findViewById(R.id.rl_state_fail);
        successLayout = (RelativeLayout) findViewById(R.id.rl_state_succes);
        uploadLayout = (RelativeLayout) findViewById(R.id.rl_user_upload);
        reloadText = (TextView) findViewById(R.id.tv_user_reload);

        recordTextLayout = (LinearLayout) findViewById(R.id.ll_record_text);
        recordEditText = (EditText) findViewById(R.id.et_record);

        reloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reloadText.getPaint().setAntiAlias(true);//抗锯齿

        // A null type, or one without the substring "video", hides the text box. Any value
        // containing "video" shows it and later routes the upload through sendPostingVideo.
        recordType = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(recordType) && recordType.contains("video")) {
            recordTextLayout.setVisibility(View.VISIBLE);
        } else {
            recordTextLayout.setVisibility(View.GONE);
        }

        uploadProgress.setVisibility(View.GONE);

        // Defaults to false, so without the extra, leaving never asks for confirmation.
        hasVideo = getIntent().getBooleanExtra("hasVideo", false);

        // The drawable passed here is the image BitmapUtils falls back on when a cover can't be
        // loaded.
        bitmapUtils = ItemDbHelper.getBitmapUtils(this, R.drawable.img_video_recording_nonetwork);
        // The extra defaults to true, so an intent without it takes the local-recording branch.
        if (getIntent().getBooleanExtra("isEmpty", true)) {
            videoPath = getIntent().getStringExtra("path");
            coverImagePath = getIntent().getStringExtra("image");
            videoTime = getIntent().getLongExtra("time", 0);
            Log.d("mabeijianxi/camera", "path: " + videoPath);
            videoInfoList = new ArrayList<>();
            VideoInfo vi = new VideoInfo();
            vi.description = "";
            vi.type = VideoInfo.VideoType.MP4;
            vi.url = videoPath;
            videoInfoList.add(vi);

            if (coverImagePath != null) {
                // Clears the memory and disk cache entries for this path first, so a stale bitmap
                // cached under the same path is not shown.
                bitmapUtils.clearCache(coverImagePath);
                bitmapUtils.flushCache();
                bitmapUtils.display(previewImage, coverImagePath);
            }
            // The upload click is wired only here; in the server branch this class sets no
            // listener on uploadButton.
            uploadButton.setOnClickListener(this);
            addLayout.setVisibility(View.INVISIBLE);
        } else {
            // Server branch: the video is already uploaded, and videoType tells its review state.
            videoType = getIntent().getStringExtra("videoType");
            videoUrl = getIntent().getStringExtra("videoUrl");
            videoInfoList = new ArrayList<>();
            VideoInfo vi = new VideoInfo();
            vi.description = "标清";
            vi.type = VideoInfo.VideoType.MP4;
            vi.url = "http://media.example/ceceshow" + videoUrl + ".mp4.f20.mp4";
            videoInfoList.add(vi);

            if (TextUtils.equals(videoType, "checked1") || TextUtils.equals(videoType, "checked2")) {
                successLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.INVISIBLE);
                failLayout.setVisibility(View.GONE);

                addLayout.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(videoType, "uncheck1") || TextUtils.equals(videoType, "uncheck2")) {
                successLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                // While under review, upload is disabled and cancel hidden, so the only action
                // left is addLayout if it is made visible.
                uploadButton.setClickable(false);
                cancelButton.setVisibility(View.GONE);
                uploadButton.setImageResource(R.drawable.btn_step4_shangchuang);
                addLayout.setVisibility(View.INVISIBLE);
            } else if (TextUtils.equals(videoType, "fail1") || TextUtils.equals(videoType, "fail2")) {
                successLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.INVISIBLE);
                failLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.INVISIBLE);
            } else {
                // Any other value, null included, shows only addLayout and leaves the three state
                // layouts as the layout file sets them.
                addLayout.setVisibility(View.VISIBLE);
            }

            bitmapUtils.display(previewImage, UrlBuilder.getQiniuVideo(videoUrl));
        }
        videoLengthText.setText("0" + (videoTime / 60) + ":" + videoTime);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("预览");

        // Autoplays only on Wi-Fi; otherwise playback waits for a tap on previewImage, handled in
        // onClick.
        if (NetworkUtil.isWIFIConnected(this)) {
            videoPlayer.play(videoInfoList);
        }

    }

    /**
     * Returns the default display's width in pixels, using the WindowManager of the given context.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    private void setListeners() {
        // Every listener set here is this activity, so clicks are dispatched by view id in
        // onClick.
        previewImage.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        failLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        reloadText.setOnClickListener(this);
        videoPlayer.setListener(new PlayerListener() {
            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                // On error both cover images come back and the player leaves the layout.
                previewImage.setVisibility(View.VISIBLE);
                previewImageSecond.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onStateChanged(int newState) {
                // state 2: hide the cover images and show the player shortly after
                if (newState == 2) {
                    previewImage.setVisibility(View.INVISIBLE);
                    previewImageSecond.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            videoPlayer.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
                Log.d("qcloud", "player states:" + newState);
            }
        });

        // The callback reads isFullScreen at toggle time. True requests portrait, false requests
        // landscape.
        videoPlayer.setToggleFullScreenHandler(new UiChangeInterface() {
            @Override
            public void OnChange() {
                if (videoPlayer.isFullScreen()) {
                    VideoPreviewActivity.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    VideoPreviewActivity.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_preview:
                // Tapping the cover replays the one-entry list; this is also how playback starts
                // when autoplay was skipped off Wi-Fi.
                videoPlayer.play(videoInfoList);
                break;
            case R.id.ll_app_add:
            case R.id.rl_state_fail:
            // All three views lead to the recorder with the same setup choice as the dialog:
            // community setup for "video" types, small-video setup otherwise.
            case R.id.tv_user_reload:
                //重新上传或者提示录制
                if (!TextUtils.isEmpty(recordType) && recordType.contains("video")) {
                    MediaRecorderActivity.goSmallVideoRecorder(this, recordType, VideoPreviewActivity.class.getName(), CommunityVideoHelper.initCommunityVideo(this));
                } else {
                    MediaRecorderActivity.goSmallVideoRecorder(this, VideoPreviewActivity.class.getName(),  CommunityVideoHelper.initSmallVideo(this));
                }
                break;
            case R.id.iv_user_upload:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    // With no network the button is re-enabled and shows the retry image, so the
                    // user can tap again.
                    uploadButton.setClickable(true);
                    uploadButton.setImageResource(R.drawable.btn_chongxinshangchuang);
                    ToastUtil.show(this, "您的网络好像有点问题哦～");
                } else {
                    //开始上传文件
                    if (!TextUtils.isEmpty(videoPath)) {
                        cancelButton.setVisibility(View.GONE);
                        // Disabling the button before starting blocks a second concurrent upload.
                        // Each failure path re-enables it.
                        uploadButton.setClickable(false);
                        uploadButton.setImageResource(R.drawable.btn_step_shangchuang);
                        // The split path is only used for the log line below.
                        String[] arrayStr = TextUtils.split(videoPath, "/");
                        Log.d("qcloud", " path: " + videoPath + " image " + coverImagePath + " path /" + arrayStr[arrayStr.length - 1]);
                        // MD5 of the current millis joined with the user id. It names the remote
                        // video "/ceceshow<fileId>.mp4" and the cover "<fileId>.png", and is sent
                        // to the API, so all three refer to the same upload.
                        final String fileId = CryptoUtil.md5(System.currentTimeMillis() + PrefsUtil.getUserId());
                        // Each callback that touches views posts its work to the UI thread with
                        // runOnUiThread.
                        VideoUploader.getInstance().uploadVideo(videoPath, "/ceceshow" + fileId + ".mp4", new IUploadTaskListener() {
                            @Override
                            public void onUploadStateChange(ITask.TaskState state) {
                            }

                            @Override
                            public void onUploadProgress(final long totalSize, final long uploadedSize) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadProgress.setVisibility(View.VISIBLE);
                                        // Float division gives a percent that is truncated to
                                        // long, then scaled to 0–360 for the wheel. For example,
                                        // 25 of 100 bytes gives 25, and 25 × 3.6 gives 90.
                                        long percent = (long) (uploadedSize * 100 / (totalSize * 1f));
                                        uploadProgress.setProgress((int) (percent * 3.6));
                                        Log.i("qcloud", "上传进度: " + percent + "%");
                                    }
                                });
                            }

                            @Override
                            public void onUploadSucceed(final FileInfo result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(recordType) && recordType.contains("video")) {
                                            String coutent = recordEditText.getText().toString();
                                            // The cover upload is started and the post is sent
                                            // right away, without waiting for the cover's result.
                                            QiniuUploader.getInstance().uploadImage("cece-live", coverImagePath, fileId + ".png");
                                            // The post content is the user's text. The video
                                            // reference is the string "video" followed by the full
                                            // media URL built from fileId.
                                            ApiClient.getInstance().sendPostingVideo(recordType, "0", "", coutent, "videohttp://media.example/ceceshow" + fileId + ".mp4", fileId, new ApiCallback() {
                                                @Override
                                                public void success(JSONObject result) {
                                                    ToastUtil.show(VideoPreviewActivity.this, "发送成功，请等待审核");
                                                    // Closes through superFinish so the hasVideo
                                                    // confirmation is skipped after a successful post.
                                                    superFinish();
                                                }

                                                @Override
                                                public void fail(String errMsg) {
                                                    uploadButton.setImageResource(R.drawable.btn_chongxinshangchuang);
                                                    // A failed post re-enables the button with the retry
                                                    // image, so the same upload can be tried again.
                                                    uploadButton.setClickable(true);
                                                    ToastUtil.show(VideoPreviewActivity.this, errMsg);

                                                }

                                                @Override
                                                public void check(String errMsg) {

                                                }
                                            });
                                        } else {
                                            QiniuUploader.getInstance().uploadImage("cece-live", coverImagePath, fileId + ".png");
                                            Log.i("qcloud", "upload succeed: " + result.url + " " + result.extendInfo);
                                            //上传视频成功，开始保存视频
                                            ApiClient.getInstance().saveUserVideo(fileId, new ApiCallback() {
                                                @Override
                                                public void success(JSONObject result) {
                                                    Log.d("qcloud", "saveVideo: " + result.toString());
                                                    hintText.setVisibility(View.VISIBLE);
                                                    uploadButton.setImageResource(R.drawable.btn_step4_shangchuang);
                                                    // Once saved, clearing hasVideo lets finish close
                                                    // without the confirmation dialog.
                                                    hasVideo = false;
                                                }

                                                @Override
                                                public void fail(String errMsg) {
                                                    Log.d("qcloud", "saveVideoerror: " + errMsg);
                                                    // Shows the retry image when saving fails.
                                                    uploadButton.setImageResource(R.drawable.btn_chongxinshangchuang);

                                                }

                                                @Override
                                                public void check(String errMsg) {

                                                }
                                            });

                                        }
                                    }
                                });
                            }

                            @Override
                            public void onUploadFailed(final int ret, final String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(VideoPreviewActivity.this, msg);
                                        // A failed file upload re-enables the button and shows the
                                        // SDK's message.
                                        uploadButton.setClickable(true);
                                        uploadButton.setImageResource(R.drawable.btn_chongxinshangchuang);

                                        Log.i("qcloud", "上传结果:失败! ret:" + ret + " msg:" + msg);
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            case R.id.iv_user_cannel:
                // Cancel always shows the dialog. Whether confirming reopens the recorder still
                // depends on hasVideo.
                confirmDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {

        // Every finish call goes through here, so while hasVideo is true it shows the dialog
        // instead of closing.
        if (hasVideo) {
            confirmDialog.show();
        } else {
            super.finish();
        }

    }

    /**
     * Public route to close without the confirmation, used after a successful post.
     */
    public void superFinish() {
        super.finish();
    }
}
