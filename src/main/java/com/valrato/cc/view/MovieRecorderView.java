/*
 * Records video from the front camera into an mp4 file while showing its preview and a seconds
 * counter. With autoPreview set, the preview surface's callbacks open the camera when the surface
 * is created and release it when it is destroyed. record then creates the file, hands the unlocked
 * camera to a MediaRecorder and starts a one-second Timer whose ticks reach the time label through
 * handler. When the count reaches maxDuration, or when the caller calls stop, the timer, recorder
 * and camera are shut down in that order, and the file stays available from getmVecordFile.
 */
package com.valrato.cc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    /**
     * Ticks on its own thread; a new one is created by each record call.
     */
    private Timer timer;// 计时器
    private OnRecordFinishListener recordListener;

    private File videoFile = null;
    /**
     * Seconds counted since recording began, reaching 1 on the first tick.
     */
    private int timeCount;// 计时器记录

    private SurfaceView previewView;// 预览控件
    private TextView timeView;//时间提示框

    /**
     * 利用该handler来更新UI上的组件
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        // Runs on the thread whose looper was current when the view was built, which carries the
        // timer thread's counts to the label; only what 0 is handled, with the elapsed seconds in
        // arg1.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtil.d("video_recorder/camera", "message:  " + msg.arg1);
                if (timeView != null){
                    timeView.setVisibility(VISIBLE);
                    timeView.setText(msg.arg1+"s");
                }

            }
        }
    };

    /**
     * Frame size passed to MediaRecorder.setVideoSize.
     */
    private int videoWidth = 480;//480x320 //1280x720 //640x480
    private int videoHeight = 320;
    /**
     * When false, the surface callbacks do nothing and record opens the camera itself.
     */
    private boolean autoPreview=true;//在录制行为触发以前开启预览

    /**
     * Longest recording in seconds, used both for the recorder limit and for the timer's stop
     * check.
     */
    private int maxDuration = 60;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating into this view adds the layout's preview and label as children, so the
        // findViewById calls below search them.
        android.view.LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);

        previewView = findViewById(R.id.record_preview);
        timeView=findViewById(R.id.tv_record_time);
        timeView.setVisibility(GONE);
        int width= getScreenWidth(context);
        // The cast needs the preview's parent in the layout to be a RelativeLayout; the preview is
        // screen-wide and four thirds as tall, so a 1080-pixel screen gives 1080 by 1440.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        params.width=width;
        params.height=width*4/3;
        previewView.setLayoutParams(params);

        surfaceHolder = previewView.getHolder();

        surfaceHolder.addCallback(new PreviewSurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels.
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * 打开相机
     */
    private void openCamera() throws IOException {
        // A camera this view already holds is released before a new one is opened.
        if (camera != null) {
            releaseCamera();
        }
        try {
            // 打开相机
            int cameraCounts = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Looks for a front-facing camera; if none exists, camera stays null.
            for (int i = 0; i < cameraCounts; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
            }
        } catch (Exception e) {
            // Opening failures are only logged; the null check below then ends the call.
            e.printStackTrace();
            releaseCamera();
        }
        // 没有打开前置相机则直接返回
        if (camera == null) {
            return;
        }
        // 设置相机参数和预览角度
        configureCamera();
        // Rotates the preview to portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        // Unlocking lets startRecording pass the camera to MediaRecorder.setCamera; releaseCamera
        // locks it again before releasing.
        camera.unlock();
    }

    /**
     * 设置相机的角度
     */
    private void configureCamera() {
        if (camera!=null){
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("orientation", "portrait");
            // The preview is fixed at 480 by 320; the supported sizes are only logged.
            parameters.setPreviewSize(480,320);
            List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                LogUtil.d("video_recorder/camera", "size: " + supportedPreviewSizes.get(i).width + " " + supportedPreviewSizes.get(i).height);
            }
            camera.setParameters(parameters);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stops callbacks and the preview before releasing, so the camera can be opened again
            // later.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    //创建视频文件
    private void createVideoFile() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator
                + "cece/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        videoFile = null;
        try {
            // The file gets a unique name under the "cece" directory. If creation fails the
            // exception is swallowed and videoFile stays null.
            videoFile = File.createTempFile("recording", ".mp4", dir);
        } catch (IOException e) {
        }
    }

    private void startRecording() throws IOException {
        // A recorder left from an earlier attempt is reset, then replaced by a new one below.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
        }
        mediaRecorder = new MediaRecorder();// 实例化
        // 如果相机不为空的话，就将相机绑定给mediaRecorder
        if (camera != null) {
            mediaRecorder.setCamera(camera);
        }

        mediaRecorder.setOnErrorListener(this);// 异常设置
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());// 预览显示
        // MediaRecorder needs its sources set before the output format, and the format before
        // encoders, size and output file; reordering these calls makes it throw
        // IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 视频输出格式
        mediaRecorder.setAudioEncoder(1);// 音频格式
        mediaRecorder.setVideoSize(videoWidth, videoHeight);// 视频尺寸
        // 768 * 1000 gives 768000 bits per second.
        mediaRecorder.setVideoEncodingBitRate(768 * 1000);// 设置编码比特率
        // Tags the file to be shown rotated by 270 degrees.
        mediaRecorder.setOrientationHint(270);//视频旋转
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);// 视频编码

        // The limit is in milliseconds: 60 seconds gives 60000.
        mediaRecorder.setMaxDuration(maxDuration*1000);

        // record calls this only after videoFile was created, so it is not null here.
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());// 设置保存文件路径

        mediaRecorder.prepare();// 准备录制
        // A failed start is reported as an IOException, so record() does not start the timer.
        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            throw new IOException(e);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * 录制视频
     */
    public void record(final OnRecordFinishListener onRecordFinishListener) {
        // Stored for the timer task, which calls it on reaching maxDuration.
        this.recordListener = onRecordFinishListener;
        createVideoFile();// 创建个临时文件;
        if (videoFile == null) {
            return;
        }
        try {
            if (!autoPreview){
                openCamera();
            }
            startRecording();// 开始录像
            // 设置录制的时长
            timeCount = 0;// 时间计数器重新赋值
            // With no delay and a one-second period, the first tick runs at once and sets the
            // count to 1, so with maxDuration 60 the tick that stops recording runs about 59
            // seconds after start.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeCount++;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1=timeCount;
                    handler.sendMessage(msg);
                    if (timeCount == maxDuration) {// 达到最大录制时间，则停止录制
                        // Called on the timer thread; stop also cancels this timer, so no further
                        // ticks follow.
                        stop();
                        if (recordListener != null) {
                            recordListener.onRecordFinish();
                        }
                    }
                }
            }, 0, 1000);

        } catch (IOException e) {
            e.printStackTrace();
            // On failure only the recorder is released; the camera stays as it was.
            releaseRecorder();
        }
    }

    /**
     * 停止拍摄
     */
    public void stop() {
        // The recorder stops before it is released, and the camera goes last since the recorder
        // used it.
        stopRecord();
        releaseRecorder();
        releaseCamera();
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // Cancelled first so no further ticks are sent after stopping.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaRecorder != null) {
            // Detaches the listener and preview before stopping; any failure in stop is caught and
            // logged.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even if release threw, so the next startRecording builds a fresh recorder.
        mediaRecorder = null;
    }

    /**
     * 获取时间
     */
    public int getTimeCount() {
        // Seconds ticked in the latest recording; the value is kept after stop.
        return timeCount;
    }

    /**
     * 获取相机获取到的临时文件
     */
    public File getmVecordFile() {
        // Null if the last record call could not create the file.
        return videoFile;
    }

    /**
     * Called on the timer thread when recording reaches maxDuration, not when the caller calls
     * stop.
     */
    public interface OnRecordFinishListener {
        void onRecordFinish();
    }


    /**
     * 预览界面的回调
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Without autoPreview the camera is opened in record instead.
            if (!autoPreview){
                return;
            }
            try {
                openCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!autoPreview){
                return;

            }
            // Releases the camera once the surface goes away.
            releaseCamera();
        }

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Resets the recorder that reported the error; it is not released here and no listener is
        // told.
        try {
            if (mr != null)
                mr.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
