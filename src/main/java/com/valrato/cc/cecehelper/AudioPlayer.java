package com.valrato.cc.cecehelper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.StatFs;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.model.PlayInfo;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The app's one audio player (answers, wishes, lessons) and voice recorder.
 */
public class AudioPlayer {

    /** Where recorded and played audio files are read from on the backend. */
    public static final String BASE_URL = ApiConfig.baseUrl + "/audio/";
    /**
     * Same value as BASE_URL under other names; all three always hold the same URL.
     */
    public static final String AUDIO_BASE_URL = BASE_URL;
    public static final String audioBaseUrl = BASE_URL;
    /** Folder of the recordings on this device, ending with "/". */
    public static final String AUDIO_DIR = audioDir();

    public interface PlayCompletionListener {
        void playCompletion();
    }

    public interface OnPlayPreparedListener {
        void onPrepared();
    }

    /**
     * getInstance creates it on first call, without locking.
     */
    private static AudioPlayer instance;

    private MediaPlayer player;
    private String source;
    /**
     * True after pausePlay or after a prepare without beginPlay; stopPlay sets it back to false.
     */
    private boolean paused;
    /**
     * Last buffering percent of the current source (0 to 100), reset to 0 for each new source.
     */
    private int bufferPercent;
    private PlayInfo playInfo;
    private MediaPlayer.OnBufferingUpdateListener bufferListener;
    private MediaPlayer.OnErrorListener errorListener;

    private MediaRecorder recorder;
    private String filePath;
    private String fileName;

    public static AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    /**
     * Runs while the class initialises, so BaseApplication.appContext must be set before
     * AudioPlayer is first touched. Uses internal storage when getExternalFilesDir returns null
     * (no external storage). The mkdirs result is ignored, and an existing folder is fine.
     */
    private static String audioDir() {
        Context context = BaseApplication.appContext;
        File dir = context.getExternalFilesDir("audio");
        if (dir == null) dir = new File(context.getFilesDir(), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Milliseconds as "mm:ss". */
    public static String getTime(int millis) {
        // Integer division drops the rest: 61999 ms gives 61 s, "01:01". Minutes go past 59:
        // 3600000 ms gives "60:00". Negative input shows "00:00".
        int seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as "3分5秒" ("5秒" under a minute). */
    public static String getTimeStr(int seconds) {
        seconds = Math.max(0, seconds);
        // 185 gives "3分5秒" and 60 gives "1分0秒".
        return seconds >= 60 ? seconds / 60 + "分" + seconds % 60 + "秒" : seconds + "秒";
    }

    /** Whether the audio folder's storage has at least that many megabytes free. */
    public static boolean isAvailableSpace(int megabytes) {
        StatFs stat = new StatFs(AUDIO_DIR);
        // The long factors keep the product from overflowing int: 2048 MB is 2^31 bytes.
        return stat.getAvailableBytes() >= megabytes * 1024L * 1024L;
    }

    // ---------------------------------------------------------------- playing

    /** Plays the file or URL from the start, stopping what played before. */
    public void startplay(Context context, String url, final PlayCompletionListener listener) {
        startplayAsync(context, url, true, null, listener);
    }

    /** Prepares the file or URL; when ready starts it if beginPlay and then calls startedListener. */
    public void startplayAsync(Context context, String url, boolean beginPlay,
                               OnPlayPreparedListener startedListener, PlayCompletionListener completionListener) {
        startplayAsync(context, url, beginPlay, startedListener, completionListener, null);
    }

    /** As above; preparedListener is told when the audio is ready, before it starts. */
    public void startplayAsync(Context context, String url, final boolean beginPlay,
                               final OnPlayPreparedListener startedListener, final PlayCompletionListener completionListener,
                               final OnPlayPreparedListener preparedListener) {
        // Releases the previous player before the field points to the new one.
        stopPlay();
        source = url;
        bufferPercent = 0;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // A player that a later call replaced may still finish preparing; its callback is
                // dropped here so it never starts.
                if (player != mp) return;
                if (preparedListener != null) preparedListener.onPrepared();
                if (beginPlay) {
                    mp.start();
                    paused = false;
                    if (startedListener != null) startedListener.onPrepared();
                } else {
                    // Prepared but not started counts as paused, so resumePlay can start it.
                    paused = true;
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (completionListener != null) completionListener.playCompletion();
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                bufferPercent = percent;
                if (bufferListener != null) bufferListener.onBufferingUpdate(p, percent);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                LogUtil.d("AudioPlayer", "error " + what + " " + extra + " " + source);
                // Returning false makes MediaPlayer go on to call the completion listener.
                return errorListener != null && errorListener.onError(p, what, extra);
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogUtil.e("AudioPlayer", "cannot play " + url, e);
            // Failures that happen right away reach the same error listener, with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            if (errorListener != null) errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setOnPlayBufferUpdate(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferListener = listener;
    }

    public void setOnPlayError(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void pausePlay() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resumePlay() {
        // Only starts a player that is paused, never one that is stopped or still preparing.
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public void stopPlay() {
        if (player != null) {
            MediaPlayer mp = player;
            // The field is cleared before stop and release, so the getters never reach a released
            // player.
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            // Release runs even when stop threw.
            mp.release();
        }
        paused = false;
    }

    /** Stops and forgets the current source. */
    public void resetPlayer() {
        stopPlay();
        source = null;
        bufferPercent = 0;
    }

    public boolean isPlaying() {
        try {
            // isPlaying throws in some player states; those count as not playing.
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPause() {
        return player != null && paused;
    }

    /** Length of the current audio in milliseconds, 0 before it is ready. */
    public int getDuration() {
        try {
            // getDuration can be -1 while the length is unknown; that is shown as 0.
            return player == null ? 0 : Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Played time in milliseconds. */
    public int getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Jumps to the given time in milliseconds. */
    public void setDuration(int millis) {
        if (player == null) return;
        try {
            player.seekTo(millis);
        } catch (IllegalStateException e) {
            LogUtil.e("AudioPlayer", "seek", e);
        }
    }

    /** Played part on a scale of 0 to max. */
    public int getNowPosition(int max) {
        int duration = getDuration();
        // The long keeps the product from overflowing: position 30000 ms of 120000 ms on max 100
        // gives 25. The result is 0 while the duration is unknown.
        return duration == 0 ? 0 : (int) ((long) getCurrentPosition() * max / duration);
    }

    /** Where the given time lies on a scale of 0 to 100. */
    public int getMaxPosition(int millis) {
        int duration = getDuration();
        // Capped at 100: 150000 ms on a 120000 ms audio gives 100, not 125.
        return duration == 0 ? 0 : (int) Math.min(100, (long) millis * 100 / duration);
    }

    /** Buffered part in percent. */
    public int getSecondProgress() {
        return bufferPercent;
    }

    public String getmSource() {
        return source;
    }

    /** The last progress a lesson play service reported for the current audio (null before any). */
    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    // ---------------------------------------------------------------- recording

    /** Starts recording into a new file in AUDIO_DIR (AAC in an .m4a file). */
    public void startRecord() {
        // Ends and releases any recording still running before a new one starts.
        stopRecord();
        // User id plus the current millisecond keeps names distinct unless one user starts twice
        // in the same millisecond. fileName and filePath are set even if recording then fails.
        fileName = PrefsUtil.getUserId() + "_" + System.currentTimeMillis() + ".m4a";
        filePath = AUDIO_DIR + fileName;
        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, file, prepare, start. Any
            // other order throws IllegalStateException.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(filePath);
            r.prepare();
            r.start();
            // Assigned only after start succeeds, so stopRecord and getAmplitude never see a
            // recorder that did not start.
            recorder = r;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("AudioPlayer", "cannot record", e);
            r.release();
        }
    }

    public void stopRecord() {
        if (recorder == null) return;
        MediaRecorder r = recorder;
        // Cleared before stop, so a stop that throws still leaves no recorder behind.
        recorder = null;
        try {
            r.stop();
        } catch (RuntimeException e) {
            // stopped right after start: no audio was written
            LogUtil.e("AudioPlayer", "stop record", e);
        }
        r.release();
    }

    /** Path of the last recording. */
    public String getFilePath() {
        return filePath;
    }

    /** File name of the last recording, used as its upload key. */
    public String getQinuiFileName() {
        return fileName;
    }

    /** Loudest sample of the recording since the last call, 0 to 32767. */
    public double getAmplitude() {
        if (recorder == null) return 0;
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
