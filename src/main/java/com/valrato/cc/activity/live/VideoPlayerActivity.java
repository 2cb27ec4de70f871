/*
 * Plays one remote MP4 whose key comes from the "videoUrl" intent extra, and loads a cover image
 * for the same key. initViews finds the views and starts playback. It must run before
 * setListeners, which uses the player and close button that initViews assigns. When the player
 * reports state 2 the cover gives way to the player, and an error swaps them back. The close
 * button or userClose ends the activity, and onDestroy releases the player.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity {

    private VideoRootFrame videoPlayer;
    private ImageView userVideoImage;
    private ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if (videoPlayer != null) {
            // Frees the player's resources before teardown; the null check covers a destroy that
            // happens without initViews having run.
            videoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        videoPlayer = (VideoRootFrame) findViewById(R.id.video_player);
        userVideoImage = (ImageView) findViewById(R.id.iv_user_video_image);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        BitmapUtils bitmapUtils = ItemDbHelper.getBitmapUtils(this);
        String videoId = getIntent().getStringExtra("videoUrl");
        Log.d("video","videoUrl: "+videoId);
        List<VideoInfo> mVideo = new ArrayList<VideoInfo>();
        VideoInfo vi = new VideoInfo();
        vi.description = "标清";
        vi.type = VideoInfo.VideoType.MP4;
        vi.url = "http://media.example/ceceshow"+videoId+".mp4.f20.mp4";
        mVideo.add(vi);
        // play takes a list of quality variants; this list has one MP4 entry.
        videoPlayer.play(mVideo);
        // The cover comes from UrlBuilder.getQiniuVideo with the same key used for the video URL.
        bitmapUtils.display(userVideoImage, UrlBuilder.getQiniuVideo(videoId));
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoPlayer.setListener(new PlayerListener() {
            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                // On error the cover shows again and the player leaves the layout (GONE, not just
                // hidden).
                userVideoImage.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onStateChanged(int newState) {
                // state 2: show the player in place of the cover image
                if (newState == 2) {
                    userVideoImage.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                }
                Log.d("qcloud", "player states:" + newState);
            }
        });
    }

    /**
     * Has the (View) signature that a layout onClick attribute requires, and does the same as the
     * close button.
     */
    public void userClose(View view) {
        finish();
    }
}
