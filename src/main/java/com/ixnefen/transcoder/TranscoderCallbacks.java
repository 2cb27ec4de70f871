/*
 * Declares the callback and control interfaces through which the transcoder reports preview size,
 * audio capture, errors, status, core SDK and Msc status, created surface textures and scheduled
 * screenshots, along with the status and error code constants. StatusCallback is the interface
 * whose methods all have empty default bodies. Its single-argument methods are deprecated in
 * favour of versions that also carry a capture type.
 */
package com.ixnefen.transcoder;

import android.graphics.SurfaceTexture;
import android.support.annotation.am;

public interface TranscoderCallbacks {
    /**
     * Status codes: 0 is success, -1 means neither audio nor video data, 31 and 32 each flag a
     * single missing stream, and 11 to 13 cover delay, network and performance problems.
     */
    int PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA = -1;
    int PSL_STATUS_SUCCESS = 0;
    int PSL_STATUS_NO_VIDEO_DATA = 31;
    int PSL_STATUS_NO_AUDIO_DATA = 32;
    int PSL_STATUS_DELAY_TOO_LARGE = 11;
    int PSL_STATUS_NETWORK_FAILED = 12;
    int PSL_STATUS_PERFORMANCE_NOT_ENOUGH = 13;

    /**
     * Adds no members of its own; it inherits the three VideoEncoderControl methods unchanged.
     */
    @Deprecated
    interface VideoEncoderEvents extends VideoEncoderControl {
    }

    @am
    interface PreviewCallback {

        void onPreviewSizeChanged(int width, int height);
    }

    interface IAEventCallback {

        void onIAEvent(String key);
    }

    interface AudioCaptureCallback {

        void onAudioCaptureStarted();

        void onAudioCaptured(byte[] data, int bytesRead, long extraTs, long realTs, boolean isSilent);
    }

    interface VideoEncoderControl {
        /**
         * 调整视频编码器的比特率
         */
        void changeBitRate(int kBitrates);

        /**
         * 调整视频编码器的帧率
         */
        void changeFps(int iFps);

        /**
         * 请求视频编码器产生I帧
         */
        void requestKeyFrame();
    }

    interface ExtraTsProvider {

        long getExtraTs();
    }

    interface UserControlDataCallback {

        void onUserControlData(int t, byte[] data);
    }

    @am
    interface ErrorCallback {

        /**
         * Codes 1000 to 1006 equal the deprecated constants in StatusCallback, so either name
         * gives the same value; 1007 to 1009 exist only here.
         */
        int ERR_PERMISSION = 1000;            // 缺少权限
        int ERR_CAMERA_OP_FAIL = 1001;        // Camera 操作错误（对焦等）
        int ERR_AUDIO_RECORD_FAIL = 1002;     // 录音机错误
        int ERR_INIT_SDK_FAIL = 1003;         // Transcoder 初始化失败
        int ERR_NO_CODEC = 1004;              // 设备不支持这种编码
        int ERR_CODEC_FAIL = 1005;            // 编解码器失败
        int ERR_THREAD_OPERATION = 1006;      // 线程操作失败
        int ERR_SCREENCAST_FAIL = 1007;       // 屏幕录制启动失败
        int ERR_GL_OP_FAIL = 1008;            // GL 操作错误（创建 Texture 等）
        int ERR_UAC_FAIL = 1009;              // UAC初始化失败

        void onFatalError2(int error);
    }

    @am
    interface StatusCallback {
        @Deprecated
        int ERR_PERMISSION = 1000;
        @Deprecated
        int ERR_CAMERA_OP_FAIL = 1001;
        @Deprecated
        int ERR_AUDIO_RECORD_FAIL = 1002;
        @Deprecated
        int ERR_INIT_SDK_FAIL = 1003;
        @Deprecated
        int ERR_NO_CODEC = 1004;
        @Deprecated
        int ERR_CODEC_FAIL = 1005;
        @Deprecated
        int ERR_THREAD_OPERATION = 1006;

        /**
         * Streaming events use the 2000 range, apart from the 1000-range error codes, so the two
         * kinds of code can be told apart by range.
         */
        int PS_STREAMING_EVENT_PUSH_SUCCESS = 2000;
        int PS_STREAMING_EVENT_REPUSH_SUCCESS = 2001;
        int PS_STREAMING_EVENT_PUSH_START = 2002;
        int PS_STREAMING_EVENT_PUSH_FAIL = 2003;


        /**
         * Every method here has an empty default body, so an implementer overrides only the events
         * it needs.
         */
        default void onCaptureStatusChanged(int captureType, int status) {

        }

        @Deprecated
        default void onCaptureStatusChanged(int status) {

        }

        default void onNetworkStatusChanged(int captureType, int status) {

        }

        @Deprecated
        default void onNetworkStatusChanged(int status) {

        }

        default void onStreamingEvent(int captureType, int event) {

        }

        @Deprecated
        default void onStreamingEvent(int event) {

        }

        default void onDelayTooLarge(int captureType, int ms) {
        }

        @Deprecated
        default void onFatalError(int error) {
        }
    }



    interface CoreSdkStatusCallback {

        void onCoreSdkStatus(int captureType, int coreSdkStatus, String msg);
    }


    interface MscStatusCallback {

        void onMscStatus(int mscStatus);
    }


    interface CreateSurfaceTextureCallback {

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
    }


    /**
     * All three outcomes carry the capture type, so one callback can serve several capture types.
     */
    interface ScheduledScreenshotCallback {
        void onSuccess(int captureType, String path);

        void onFail(int captureType, Throwable e);

        void onCancel(int captureType);
    }
}
