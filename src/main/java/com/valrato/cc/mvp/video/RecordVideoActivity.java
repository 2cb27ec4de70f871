/*
 * Runs a single-button video recorder screen built on MovieRecorderView. The first tap on the
 * record button starts recording and sets the recording flag. A second tap stops the recording
 * only once the recorder's time count reaches 10. Both that tap and the recorder's finish callback
 * lead to goToPreview. goToPreview opens VideoPreviewActivity with the file path and time count,
 * resets the button and flag, and finishes this activity.
 */
package com.valrato.cc.mvp.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.live.VideoPreviewActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MovieRecorderView;
import com.valrato.cc5.R;

/**
 * 视频录制
 */
public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {

    private MovieRecorderView movieRecorderView;
    private Button startButton;
    /**
     * Selects the button's behaviour: false means the next tap starts recording, true means it
     * tries to stop; goToPreview clears it.
     */
    private boolean recording = false;
    private ImageView saveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        initViews();
        setListeners();
    }

    private void initViews() {
        movieRecorderView = findViewById(R.id.record_view);
        startButton = findViewById(R.id.bt_start_record);
        saveView = findViewById(R.id.iv_video_save);
        // The save icon starts hidden and is shown only when goToPreview runs.
        saveView.setVisibility(View.GONE);
        // textView is not declared in this class, so it is a field inherited from BaseActivity.
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("视频简介");
    }


    private void setListeners(){
        startButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO SDK before the button logic runs.
        VdsAgent.onClick(this, v);
        if(v.getId() == R.id.bt_start_record){
            if(!recording){
                ToastUtil.show(this,"开始录制");
                startButton.setBackgroundResource(R.drawable.btn_highlighted_luzhi);
                // The recorder calls this listener when it finishes on its own, so the preview can
                // open without a second tap.
                movieRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

                    @Override
                    public void onRecordFinish() {
                        goToPreview();
                    }
                });
                recording = true;
            }else {
                // recordings shorter than 10 seconds are rejected
                if(movieRecorderView.getTimeCount()<10){
                    ToastUtil.show(this,"最短需录制10秒");
                    return;
                }
                movieRecorderView.stop();
                goToPreview();

            }
        }
    }

    private void goToPreview(){
        // runOnUiThread lets both the click path and the recorder callback update views and start
        // an activity safely from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(RecordVideoActivity.this,"录制完成");
                Intent intent=new Intent(RecordVideoActivity.this, VideoPreviewActivity.class);
                intent.putExtra("isEmpty", true);
                intent.putExtra("path", movieRecorderView.getmVecordFile().getAbsolutePath());
                intent.putExtra("hasVideo", true);
                intent.putExtra("showToast", true);
                // Passes the same time count that the 10-count check uses.
                intent.putExtra("time", movieRecorderView.getTimeCount());
                ActivityUtil.startActivitySlideInRight(RecordVideoActivity.this,intent);
                LogUtil.d("sampleuser/camera", "path: "+movieRecorderView.getmVecordFile().getAbsolutePath());
                startButton.setBackgroundResource(R.drawable.btn_normal_luzhi);
                movieRecorderView.stop();
                saveView.setVisibility(View.VISIBLE);
                recording=false;
                RecordVideoActivity.this.finish();
            }
        });
    }
}
