package com.valrato.cc.utils;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.util.LogUtil;

import java.io.File;

/**
 * Films the exam taker with the front camera and microphone while an exam is open, showing the
 * picture on the given surface. Each exam goes into its own file under the app's "exam" folder.
 */
public class ScreenRecorder {

    /** Told when the recording runs, or why it could not start. */
    public interface Callback {
        void start();

        void finish(String err);
    }

    private static ScreenRecorder instance;

    private Camera camera;
    private MediaRecorder recorder;

    public static synchronized ScreenRecorder getInstance() {
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }

    public void startRecord(SurfaceHolder holder, Callback callback) {
        // Releases any camera and recorder left from an earlier call first, because Camera.open
        // fails while another handle still holds the camera.
        stopRecord();
        try {
            camera = Camera.open(frontCameraId());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The camera is unlocked so MediaRecorder can use it; stopRecord locks it again before
            // releasing it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size;
            // otherwise prepare or a setter throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(320, 240);
            // Tags the file to be played turned 270 degrees, matching the front camera's upright
            // picture.
            recorder.setOrientationHint(270);
            recorder.setOutputFile(newFile().getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            if (callback != null) {
                callback.start();
            }
        } catch (Exception e) {
            LogUtil.e("ScreenRecorder", "start", e);
            // Frees whatever part was already opened, so a failed start does not keep the camera
            // busy.
            stopRecord();
            if (callback != null) {
                callback.finish("无法录制考试视频");
            }
        }
    }

    public void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped right after start: nothing was written
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder before stopping the preview; a failure
                // here is ignored so release below still runs.
                camera.lock();
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front camera this falls back to camera 0.
        return 0;
    }

    private static File newFile() {
        Context context = BaseApplication.appContext;
        File dir = context.getExternalFilesDir("exam");
        // getExternalFilesDir returns null when shared storage is unavailable, so the file goes to
        // internal storage instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "exam");
        }
        dir.mkdirs();
        // Names use the start time in milliseconds, so two starts in the same millisecond would
        // write the same file.
        return new File(dir, "exam_" + System.currentTimeMillis() + ".mp4");
    }
}
