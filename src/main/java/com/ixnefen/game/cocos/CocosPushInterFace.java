/*
 * Bridges a game running in a WebView and a Transcoder in both directions. postMessage, called
 * from JavaScript, converts a message through the native sender into the shared byte buffer and
 * sends the result as a data frame. startReadThread loops over commands read from the native
 * buffer and posts each one to the WebView as a JavaScript call. Both native handles are created
 * in the constructor and freed in release. setTranscoder and setDataSource must be called before
 * postMessage has any effect, and setWebview must be called before commands are delivered.
 */
package com.ixnefen.game.cocos;

import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderCallbacks;

/**
 * JavascriptInterface for games with cocos engines
 */
public class CocosPushInterFace implements TranscoderCallbacks.VideoEncoderControl {
    private static final String TAG = "CocosPushInterFace";
    private static final String PSCOCOS_PREFIX = "pscocos";
    /**
     * Compared with the last decimal digit of nativePush's return value to mark a key frame.
     */
    private static final int PSCOCOS_KEY_FLAG = 0x01;

    private int dataSource = 0;
    private int frameCount = 0;
    private Transcoder transcoder = null;

    private long nativePSCocosSender = 0;
    /**
     * Output area of 30 KiB reused by every nativePush; postMessage is synchronized, so only one
     * push writes into it at a time.
     */
    private byte[] buffer = new byte[30 * 1024];
    private Thread bufferReadThread = null;

    private long nativePSCocosBuffer = 0;
    private long operateCount = 0;
    /**
     * Only every 100th read is logged, to keep the log small on a busy stream.
     */
    private long operateLogStep = 100;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed this object.
     */
    private Handler handler = new Handler();
    private WebView webview = null;

    /**
     * The sender handle serves postMessage and requestKeyFrame, and the buffer handle serves the
     * read thread.
     */
    public CocosPushInterFace() {
        if (nativePSCocosSender == 0) {
            nativePSCocosSender = nativeSetup();
        }
        if (nativePSCocosBuffer == 0) {
            nativePSCocosBuffer = nativeSetupBuffer();
        }
        PSLog.s(TAG, "create " + nativePSCocosSender);
    }

    public long getPscocosRemoteCtrlBuffer() {
        return nativePSCocosBuffer;
    }

    /**
     * The buffer argument is passed to native code as the operate value, together with this
     * instance's own buffer handle.
     */
    public int setPSCocosRemoteCtrlFlag(long buffer, int flag) {
        return nativeSetPSCocosRemoteCtrlFlag(nativePSCocosBuffer, buffer, flag);
    }

    public void setWebview(WebView view) {
        this.webview = view;
    }

    public void startReadThread() {
        bufferReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PSLog.s(TAG, "native Buffer = " + nativePSCocosBuffer);
                // Runs until release sets the abort flag or clears the handle; a null read is
                // counted and may be logged, but it is never delivered.
                while (nativePSCocosBuffer != 0 && getBufferAbort(nativePSCocosBuffer) == 0) {
                    final String cmd = nativeReadBuffer(nativePSCocosBuffer);
                    ++operateCount;
                    if (operateCount % operateLogStep == 0) {
                        if (cmd == null) {
                            PSLog.s(TAG, "read null in ReadThread, buffer = " + nativePSCocosBuffer);
                        } else {
                            PSLog.s(TAG, cmd);
                        }
                    }

                    // evaluateJavascript exists only from KITKAT on, so commands are dropped on
                    // older systems.
                    if (cmd != null && webview != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (operateCount % operateLogStep == 0) {
                            PSLog.s(TAG, "parse jsOperate");
                        }
                        // escape the command so it stays inside the JS string literal
                        final String escapedCmd = cmd.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // WebView calls are made on the handler's thread rather than on this
                        // reader thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.evaluateJavascript("cc.game.parse_touches('" + escapedCmd + "')", null);
                            }
                        });
                    }
                }
            }
        });
        bufferReadThread.start();
    }

    @JavascriptInterface
    synchronized public void postMessage(String pscocosJsonMessage) {
        // The message is ignored unless the sender is alive, a transcoder and a non-zero data
        // source are set, and the text is longer than the 7-character prefix.
        if (nativePSCocosSender != 0 && pscocosJsonMessage.length() > PSCOCOS_PREFIX.length()
                && transcoder != null && dataSource != 0) {

            // Messages that start with the prefix are only logged and are never pushed.
            if (pscocosJsonMessage.startsWith("pscocos")) {
                PSLog.s("pscocos", pscocosJsonMessage);
            } else {
                int size = nativePush(nativePSCocosSender,
                        pscocosJsonMessage, pscocosJsonMessage.length(),
                        buffer, buffer.length);

                if (size > 0) {
                    // The size packs the byte count times ten plus a flag digit. For example, 1231
                    // sends 123 bytes as a key frame, and 4560 sends 456 bytes that are not a key
                    // frame. Milliseconds times 1000000 gives the timestamp in nanoseconds.
                    transcoder.sendDataFrame(dataSource, buffer, size/10, (size%10 == PSCOCOS_KEY_FLAG),  System.currentTimeMillis() * 1000000);
                }
            }
        }
    }

    public void setTranscoder(Transcoder transcoder) {
        PSLog.s(TAG, "setTranscoder " + transcoder);
        this.transcoder = transcoder;
    }

    public void setDataSource(int dataSource) {
        PSLog.s(TAG, "setDataSource " + dataSource);
        this.dataSource = dataSource;
    }

    synchronized public void release() {
        PSLog.s(TAG, "release");
        if (nativePSCocosSender != 0) {
            nativeRelease(nativePSCocosSender);
        }
        final Transcoder last = transcoder;
        if (bufferReadThread != null) {
            // The abort flag ends the read loop, and the join waits for it to stop, so the buffer
            // is freed only after the thread has stopped using it.
            setBufferAbort(nativePSCocosBuffer, 1);
            try {
                bufferReadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                bufferReadThread = null;
            }
        }
        if (nativePSCocosBuffer != 0) {
            nativeReleaseBuffer(nativePSCocosBuffer);
        }
        // Zeroing the handles turns later pushes and key-frame requests into no-ops and keeps a
        // second release from freeing them again.
        nativePSCocosSender = 0;
        nativePSCocosBuffer = 0;
    }

    @Override
    synchronized public void requestKeyFrame() {
        // After release the handle is 0, so the request is only logged as an error.
        if (nativePSCocosSender != 0) {
            nativeRequestKeyFrame(nativePSCocosSender);
        } else {
            PSLog.e(TAG, "requestKeyFrameWhen sender == NULL");
        }
    }

    @Override
    public void changeBitRate(int rate) {

    }

    @Override
    public void changeFps(int fps) {

    }

    native long nativeSetup();
    native int nativePush(long sender, String value, int length, byte[] buff, int size);
    native void nativeRelease(long sender);
    native long nativeRequestKeyFrame(long sender);

    native long nativeSetupBuffer();
    native long nativeReleaseBuffer(long cocosBufferId);
    native String nativeReadBuffer(long cocosBufferId);
    native int nativeSetPSCocosRemoteCtrlFlag(long cocosBufferId, long operate, int flag);
    native int setBufferAbort(long cocosBufferId, int abort);
    native int getBufferAbort(long cocosBufferId);
}
