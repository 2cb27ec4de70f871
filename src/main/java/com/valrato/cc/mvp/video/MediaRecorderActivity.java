/*
 * Starts a camera recording on the first button tap. It hands the result on either when a later
 * tap comes after the minimum length or when the recorder view reports that it has finished. The
 * launching intent carries three extras that are read back at the end: the class name of the next
 * screen, an optional record type and a settings bundle. The recording flag is shared by the tap
 * handler and finishRecording, so each recording is handed on once, and both paths run
 * finishRecording on the UI thread.
 */
package com.valrato.cc.mvp.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.CommunityVideoHelper;
import com.valrato.cc.view.MovieRecorderView;
import com.valrato.cc5.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video with the camera (settings from CommunityVideoHelper: longest and
 * shortest length) and hands it, with a cover picture taken from its first frame, to the screen
 * named when it was opened (e.g. VideoPreviewActivity: "path", "image", "time", "type").
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * finishRecording reads the goto and type values back from getIntent(), so the launch helpers
     * must keep writing them under these same keys.
     */
    private static final String EXTRA_GOTO = "overGotoClass";
    private static final String EXTRA_TYPE = "recordType";
    private static final String EXTRA_SETTINGS = "settings";

    private MovieRecorderView recorderView;
    private Button recordButton;
    /**
     * True from the first tap until finishRecording runs; it decides what a tap does and stops a
     * second handoff of the same recording.
     */
    private boolean recording;
    private int minSeconds;

    /**
     * Same as the four-argument form with a null record type, so the next screen gets a null
     * "type" extra.
     */
    public static void goSmallVideoRecorder(Activity activity, String overGotoClass, Bundle settings) {
        goSmallVideoRecorder(activity, null, overGotoClass, settings);
    }

    public static void goSmallVideoRecorder(Activity activity, String recordType, String overGotoClass, Bundle settings) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra(EXTRA_TYPE, recordType);
        intent.putExtra(EXTRA_GOTO, overGotoClass);
        intent.putExtra(EXTRA_SETTINGS, settings);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        Bundle settings = getIntent().getBundleExtra(EXTRA_SETTINGS);
        // A missing bundle and a missing key both give 3. The stored value is in milliseconds and
        // integer division drops the rest, so 3500 gives 3 and 999 gives 0, which lets a recording
        // stop at once.
        minSeconds = settings == null ? 3 : settings.getInt(CommunityVideoHelper.MIN_DURATION, 3000) / 1000;
        recorderView = (MovieRecorderView) findViewById(R.id.record_view);
        recordButton = (Button) findViewById(R.id.bt_start_record);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!recording) {
            recording = true;
            recordButton.setText("停止");
            // The finish callback is posted through runOnUiThread, so finishRecording runs on the
            // main thread just as it does from a tap.
            recorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                @Override
                public void onRecordFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishRecording();
                        }
                    });
                }
            });
        } else if (recorderView.getTimeCount() < minSeconds) {
            // A stop tap before the minimum only shows a toast; recording goes on and the flag
            // stays true.
            ToastUtil.show(this, "最短需录制" + minSeconds + "秒");
        } else {
            // stop() runs before the file is read. If the view's finish callback also fires
            // afterwards, finishRecording returns at its guard because the flag is already false.
            recorderView.stop();
            finishRecording();
        }
    }

    private void finishRecording() {
        // Guards against the tap path and the finish callback both handing on the same recording.
        if (!recording) {
            return;
        }
        recording = false;
        File video = recorderView.getmVecordFile();
        Intent intent = new Intent();
        // The next screen comes only from the launching extra; "isEmpty" and "hasVideo" are set to
        // true whatever was recorded.
        intent.setClassName(this, getIntent().getStringExtra(EXTRA_GOTO));
        intent.putExtra("isEmpty", true);
        intent.putExtra("hasVideo", true);
        intent.putExtra("type", getIntent().getStringExtra(EXTRA_TYPE));
        intent.putExtra("path", video == null ? null : video.getAbsolutePath());
        // A null file gives a null path and a null image, and saveCover can return null on its
        // own, so the receiving screen must accept a result without a cover.
        intent.putExtra("image", video == null ? null : saveCover(video));
        intent.putExtra("time", (long) recorderView.getTimeCount());
        startActivity(intent);
        // Closing the recorder keeps the back button from returning to it after the handoff.
        finish();
    }

    /** The first frame as "<video>.png" next to the video; null when it can not be read. */
    private static String saveCover(File video) {
        // The retriever is released in the finally block on every path, including the early null
        // return.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // The cover name adds ".png" to the full video path, so "clip.mp4" becomes
            // "clip.mp4.png" in the same folder.
            File cover = new File(video.getAbsolutePath() + ".png");
            FileOutputStream out = new FileOutputStream(cover);
            // PNG is lossless, so the quality argument is ignored.
            frame.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return cover.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // release() has its own try so that an error there cannot replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
