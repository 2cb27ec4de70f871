package com.ixnefen.transcoder.source;

import android.hardware.Camera;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.third_party.camera.CameraSwitchCallback;
import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.capture.RotatableVideoSource;
import com.ixnefen.transcoder.encoder.VideoEncoder;

/**
 * The camera as video source: which face is open, the sensor orientation of that camera and the
 * display rotation it follows. Capture size comes from the capture param.
 */
public class CameraVideoSource extends VideoSource implements RotatableVideoSource {
    private volatile int cameraFace;
    private volatile int rotationDegree;

    public CameraVideoSource(int mode, int id, CaptureParam captureParam) {
        super(mode, 1, id, captureParam);
        // cameraDirection 0 selects the back camera; any other value selects the front camera.
        cameraFace = captureParam.cameraDirection() == 0
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The initial input size comes from the capture param.
        mVideoInputWidth = captureParam.videoCaptureWidth();
        mVideoInputHeight = captureParam.videoCaptureHeight();
    }

    public int getCameraFace() {
        return cameraFace;
    }

    /**
     * Orientation of the open camera's sensor; 0 when the device reports no such camera.
     */
    public int getSensorDegree() {
        // The device is queried on every call. The first camera whose facing matches gives the
        // orientation, even when several cameras face that side.
        for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFace) {
                return info.orientation;
            }
        }
        return 0;
    }

    @Override
    public void switchCamera(int cameraFace) {
        // Only records the face: no camera is reopened and no callback is made.
        this.cameraFace = cameraFace;
    }

    /**
     * Switches to cameraFace (or to the other camera when it is neither front nor back).
     */
    public void switchCamera(int cameraFace, CameraSwitchCallback callback) {
        // Front and back are taken as given. Any other value toggles: from front to back, and from
        // anything else to front. For example, 5 while front gives back.
        int target = cameraFace == Camera.CameraInfo.CAMERA_FACING_BACK
                || cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT ? cameraFace
                : this.cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.cameraFace = target;
        // Runs synchronously on the caller's thread, with true when the front camera is now
        // selected.
        callback.onCameraSwitchResult(target == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public void setRotation(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }

    @Override
    public void preparePreview(ViewGroup previewViewGroup, FrameLayout trackView) {
    }

    @Override
    public FrameLayout getPreviewWrapper() {
        return mPreviewParentView;
    }

    @Override
    public void onEncoderPreRestart(VideoEncoder encoder, Surface previewSurface) {
    }

    @Override
    public void onEncoderPostRestart(VideoEncoder encoder, Surface previewSurface) {
    }

    @Override
    public String toString() {
        // rotationDegree is read only here in this class.
        return super.toString() + " face " + cameraFace + ", rotation " + rotationDegree;
    }
}
