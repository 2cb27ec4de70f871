/*
 * Measures audio round-trip latency through native code and rates it as low, medium or high.
 * start() configures the native side for built-in sound or a UAC device, runs doStart on a worker
 * thread and schedules two main-looper tasks: a collector that polls the native latency every 2200
 * ms and reports each reading, and a cleaner that ends the test after 39600 ms. stop() cancels
 * both, averages the readings if ten positive ones were gathered, posts the final level to the
 * callback and, off the calling thread, switches the native side off and reports any nonzero
 * average. The echo methods reuse the same native setup without measuring.
 */
package com.ixnefen.transcoder.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.ixnefen.ps_native.PIiLiveBaseJNI;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.uac.LibUAC;

import java.util.ArrayList;
import java.util.List;

/**
 * 延时测试
 */
public class LatencyTest {
    public static final int RECORD_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int PLAY_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    public static final int LATENCY_RESULT_FAIL = -1;
    public static final int LATENCY_RESULT_MEASURING = 0;
    public static final int LATENCY_RESULT_LOW = 1;
    public static final int LATENCY_RESULT_MEDIUM = 2;
    public static final int LATENCY_RESULT_HIGH = 3;
    public static final int CAP_AUDIO_RECORD = 1;
    public static final int CAP_OPEN_SL = 2;
    public static final int CAP_AAUDIO = 3;
    public static final int CAP_ALSA = 4;
    public static final int CAP_UAC = 5;
    public static final int PLAY_AUDIO_TRACK = 1;
    public static final int PLAY_OPEN_SL = 2;
    public static final int PLAY_AAUDIO = 3;
    public static final int PLAY_ALSA = 4;
    public static final int PLAY_UAC = 5;

    private static final String TAG = "LatencyTest";
    /**
     * 39600 ms leaves room for about seventeen collector ticks of 2200 ms, so some non-positive
     * readings can occur before the ten positive ones are gathered.
     */
    private static final int MAX_TEST_DURATION_MS = 39600;
    private static final int MAX_LATENCY_COUNT = 10;
    private static final int COLLECT_INTERVAL_MS = 2200;
    private static final int LATENCY_LOW_THRESHOLD = 30;
    private static final int LATENCY_MEDIUM_THRESHOLD = 50;
    /**
     * Static settings shared by every instance: written by setParam and read by the doStart worker
     * threads and the getters.
     */
    private static int sChannelNum = 2;
    private static int sSampleRate = 48000;
    private static int sSampleCount;
    private static int sCapMode;
    private static int sPlayMode;
    private final Callback mCallback;
    private final int mNdSelect;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Positive readings gathered by the collector; stop averages them only once it holds
     * MAX_LATENCY_COUNT entries.
     */
    private final List<Integer> mLatencyList = new ArrayList<>();
    private final Runnable mTestCleaner = this::stop;
    private final Runnable mLatencyCollector = new Runnable() {
        @Override
        public void run() {
            // Once mRunning is false the collector returns without rescheduling itself.
            if (!mRunning) {
                return;
            }
            int latency = getLatency();
            PSLog.s(TAG, "onTestResult with latency " + latency);
            // Every reading is reported, including zero, which toLevel passes through as
            // MEASURING, and negative values, which pass through unchanged.
            mCallback.onTestResult(toLevel(latency));
            // Non-positive readings are not stored and only schedule the next poll.
            if (latency <= 0) {
                mMainHandler.postDelayed(this, COLLECT_INTERVAL_MS);
                return;
            }

            mLatencyList.add(latency);
            // Ten stored readings end the test early, at the earliest 10 × 2200 = 22000 ms after
            // start.
            if (mLatencyList.size() >= MAX_LATENCY_COUNT) {
                stop();
            } else {
                mMainHandler.postDelayed(this, COLLECT_INTERVAL_MS);
            }
        }
    };
    /**
     * volatile because it is written on the main thread and on worker threads and read in the
     * playout and capture loops.
     */
    private volatile boolean mRunning;

    public LatencyTest(Callback callback, int ndSelect) {
        mCallback = callback;
        mNdSelect = ndSelect;
    }

    /**
     * Native entry points: init, toggle, latency, getPlayout and onRecorded serve the test run,
     * echo serves startEcho and stopEcho.
     */
    private static native int getPlayout(byte[] data, int len);

    private static native int toggle(boolean on);

    private static native int echo(boolean on);

    private static native int onRecorded(byte[] data, int len);

    private static native int init(boolean internalSoundcard,
                                   int capMode, int playMode,
                                   int channelNum, int sampleRate, int sampleCount);

    private static native int latency();

    public static native boolean supportAAudio();

    public static native boolean supportALSA();

    /**
     * Any value outside 0 to 3, LATENCY_RESULT_FAIL included, yields "FAIL".
     */
    public static String levelName(int level) {
        switch (level) {
            case LATENCY_RESULT_MEASURING:
                return "MEASURING";
            case LATENCY_RESULT_LOW:
                return "LOW";
            case LATENCY_RESULT_MEDIUM:
                return "MEDIUM";
            case LATENCY_RESULT_HIGH:
                return "HIGH";
            default:
                return "FAIL";
        }
    }

    public void setParam(boolean internalSoundcard) {
        // Built-in sound selects the OpenSL capture and playback modes, otherwise the UAC modes
        // are used.
        sCapMode = internalSoundcard ? CAP_OPEN_SL : CAP_UAC;
        sPlayMode = internalSoundcard ? PLAY_OPEN_SL : PLAY_UAC;
        sChannelNum = 2;
        sSampleRate = 48000;
        sSampleCount = 240; // 5ms data
        PSLog.s(TAG, "setParam internalSoundCard " + internalSoundcard);
        init(
                true,
                sCapMode, sPlayMode,
                sChannelNum, sSampleRate, sSampleCount);
    }

    public void start() {
        PSLog.s(TAG, "start");

        // No available UAC device means the built-in sound card is used.
        final boolean internalSound = !LibUAC.available();

        setParam(internalSound);

        // Cleared before the collector is scheduled so readings from an earlier run don't count
        // toward the ten.
        mLatencyList.clear();

        // doStart runs off the main thread, while the collector and cleaner below are timed from
        // this call.
        new Thread(this::doStart).start();

        mMainHandler.postDelayed(mLatencyCollector, COLLECT_INTERVAL_MS);
        mMainHandler.postDelayed(mTestCleaner, MAX_TEST_DURATION_MS);
    }

    public void startEcho(boolean echo) {
        new Thread(() -> doStartEcho(echo)).start();
    }

    private void doStart() {
        // Playback branch: pulls PCM from native getPlayout and writes it to an AudioTrack until
        // mRunning drops or getPlayout returns nonzero.
        if (sPlayMode == CAP_AUDIO_RECORD) {
            new Thread(() -> {
                final int ch = sChannelNum == 1 ? AudioFormat.CHANNEL_OUT_FRONT_CENTER : AudioFormat.CHANNEL_OUT_STEREO;
                final int size = AudioTrack.getMinBufferSize(sSampleRate, ch, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack at = new AudioTrack(
                        PLAY_STREAM_TYPE,
                        sSampleRate,
                        ch,
                        AudioFormat.ENCODING_PCM_16BIT,
                        size,
                        AudioTrack.MODE_STREAM
                );
                at.play();

                // With 240 samples, 2 channels and 16-bit samples this is 240 × 2 × 2 = 960 bytes
                // per buffer.
                final byte[] ad = new byte[sSampleCount * sChannelNum * 2];
                while (mRunning) {
                    final int r = getPlayout(ad, ad.length);
                    if (0 != r) {
                        break;
                    }
                    at.write(ad, 0, ad.length);
                }
                at.stop();
                // Clearing the shared flag here also stops the other worker loop and the
                // collector.
                mRunning = false;
            }).start();
        }

        // Capture branch: reads full buffers from the microphone and hands each to onRecorded; a
        // short read or an error code ends capture.
        if (sCapMode == CAP_AUDIO_RECORD) {
            new Thread(() -> {
                final int ch = sChannelNum == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
                final int size = AudioRecord.getMinBufferSize(sSampleRate, ch, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord aR = new AudioRecord(
                        RECORD_AUDIO_SOURCE,
                        sSampleRate,
                        ch,
                        AudioFormat.ENCODING_PCM_16BIT,
                        size
                );
                aR.startRecording();

                final byte[] ad = new byte[sSampleCount * sChannelNum * 2];
                while (mRunning) {
                    final int r = aR.read(ad, 0, ad.length);
                    if (r == ad.length) {
                        onRecorded(ad, r);
                    } else {
                        break;
                    }
                }
                aR.stop();
                mRunning = false;
            }).start();
        }

        mRunning = true;
        toggle(true);
    }

    private void doStartEcho(boolean echo) {
        final boolean internalSound = !LibUAC.available();
        setParam(internalSound);

        // setParam runs first so the native side is configured before echo is switched.
        echo(echo);
        mRunning = true;
    }

    public void stop() {
        PSLog.s(TAG, "stop");

        // Clearing mRunning first ends the worker loops and makes a collector tick already running
        // return; removing both callbacks drops pending ticks and the cleaner, so stop can come
        // from either task or from outside.
        mRunning = false;
        mMainHandler.removeCallbacks(mLatencyCollector);
        mMainHandler.removeCallbacks(mTestCleaner);

        // A one-element array because the value changes below yet is read inside the worker
        // lambda, which may only capture effectively final locals.
        final int[] averageLatency = {0};

        final int result;
        if (mLatencyList.size() >= MAX_LATENCY_COUNT) {
            for (int l : mLatencyList) {
                averageLatency[0] += l;
            }
            // Integer division: readings summing to 345 over ten give 34, which toLevel rates
            // MEDIUM.
            averageLatency[0] /= mLatencyList.size();

            PSLog.s(TAG, "onTestFinished with averageLatency " + averageLatency[0]);
            result = toLevel(averageLatency[0]);
        } else {
            // Fewer than ten readings, for example when the cleaner fires, gives FAIL.
            PSLog.s(TAG, "onTestFinished with failure, partial result " + mLatencyList);
            result = LATENCY_RESULT_FAIL;
        }
        // Posted so the callback runs on the main looper even when stop is called from another
        // thread.
        mMainHandler.post(() -> mCallback.onTestFinished(result));

        new Thread(() -> {
            toggle(false);
            // The average stays zero on failure, while each stored reading is positive, so a full
            // set averages at least 1 and only completed tests are reported.
            if (averageLatency[0] != 0) {
                PSLog.s(TAG, "report result to PIS: " +
                        com.ixnefen.utils.DeviceUtil.getDeviceId() + ", "
                        + LibUAC.connectedDeviceManufacturer() + ", "
                        + LibUAC.connectedDeviceProduct()
                        + ", " + averageLatency[0]);

                PIiLiveBaseJNI.latencyReport(
                        com.ixnefen.utils.DeviceUtil.getDeviceId(),
                        LibUAC.connectedDeviceManufacturer(),
                        LibUAC.connectedDeviceProduct(),
                        averageLatency[0],
                        mNdSelect,
                        8000
                );
            }
        }).start();
    }

    /**
     * Unlike startEcho, this calls the native echo on the caller's thread.
     */
    public void stopEcho() {
        mRunning = false;
        echo(false);
    }

    public boolean running() {
        return mRunning;
    }

    /**
     * Raw native value; the collector treats zero or negative as no measurement yet.
     */
    public int getLatency() {
        return latency();
    }

    public int getSampleRate() {
        return sSampleRate;
    }

    public int getSampleCount() {
        return sSampleCount;
    }

    /**
     * 25 gives LOW, 40 MEDIUM and 51 HIGH, with 30 and 50 falling into the lower band;
     * non-positive input comes back unchanged, so 0 reads as MEASURING and -1 as FAIL.
     */
    private int toLevel(int latency) {
        if (latency <= 0) {
            return latency;
        }

        if (latency <= LATENCY_LOW_THRESHOLD) {
            return LATENCY_RESULT_LOW;
        } else if (latency <= LATENCY_MEDIUM_THRESHOLD) {
            return LATENCY_RESULT_MEDIUM;
        }

        return LATENCY_RESULT_HIGH;
    }

    /**
     * Both methods are invoked on the main looper: onTestResult on every collector tick,
     * onTestFinished once for each stop call.
     */
    public interface Callback {
        void onTestResult(int result);

        void onTestFinished(int result);
    }
}
