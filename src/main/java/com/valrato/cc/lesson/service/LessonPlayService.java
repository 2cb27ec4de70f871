/*
 * Plays one lesson's audio through the shared AudioPlayer singleton and enforces a trial-listening
 * limit for lessons that have not been bought. Bound clients receive a PlayerBinder that
 * implements PlayControl. Its calls drive the player, a progress loop posted on a Handler, and
 * audio focus. While audio plays, progressRunnable builds a PlayInfo snapshot every second and
 * passes it to the PlayListener. When an unbought lesson passes its allowed minutes, it pauses
 * playback and opens the notice screen. Purchase and share flags come from bind intents and from
 * PlayControl.buy. A listener must be set through setPlayListener before playback starts, because
 * the runnable calls it on every tick.
 */
package com.valrato.cc.lesson.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.lesson.player.PlayControl;
import com.valrato.cc.lesson.player.PlayListener;
import com.valrato.cc.lesson.view.activity.LessonNoticeActivity;
import com.valrato.cc.lesson.view.activity.LessonPlayActivity;
import com.valrato.cc.model.PlayInfo;
import com.valrato.cc.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonPlayService extends Service {

    /**
     * Receives start, pause, resume and complete callbacks plus the per-second PlayInfo updates;
     * it is set only through PlayerBinder.setPlayListener.
     */
    private PlayListener playListener;
    private AudioManager audioManager;
    /**
     * Carries progressRunnable; every stop path clears all of its callbacks with
     * removeCallbacksAndMessages(null), and that is what halts the progress loop.
     */
    private Handler handler = new Handler();
    private String lessonMoney;
    /**
     * Trial length in minutes, multiplied by 60000 to compare with millisecond positions; it is 0
     * when the bind intent has no "minTime" extra.
     */
    private int minTime;
    private PlayerBinder binder = new PlayerBinder();
    /**
     * Static so getLessonId can report the current lesson without a bound instance; it is set on
     * bind and by resetUrl, and cleared in onDestroy.
     */
    private static String lessonId;
    /*是否购买*/
    private int buyStatus;
    /*是否分享*/
    private int shareStatus;
    public static final String CHANNEL_ID = "8888";
    public static final int NOTIFICATION_ID = 3;
    public static final String CHANNEL_NAME = "CECEPLAYER";

    public LessonPlayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 on, a foreground service needs a notification on a registered channel, so
        // the channel is created before the notification is posted under NOTIFICATION_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).build();
            startForeground(NOTIFICATION_ID, notification);
        }
        init();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        KLog.d("onBind");
        if (intent != null) {
            // Only the first bind reads the lesson id; onRebind refreshes the other values but
            // leaves lessonId for resetUrl to change.
            lessonId = intent.getStringExtra("id");
            lessonMoney = intent.getStringExtra("lessonMoney");
            minTime = intent.getIntExtra("minTime", 0);
            // Missing extras fall back to 0, which means not bought and not shared, so the trial
            // limit applies.
            buyStatus = intent.getIntExtra("buyStatus", 0);
            shareStatus = intent.getIntExtra("shareStatus", 0);
        }
        KLog.d("buystatus:"+buyStatus);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Refreshes price, trial length and the purchase and share flags from the new client's
        // intent.
        if (intent != null) {
            lessonMoney = intent.getStringExtra("lessonMoney");
            minTime = intent.getIntExtra("minTime", 0);
            buyStatus = intent.getIntExtra("buyStatus", 0);
            shareStatus = intent.getIntExtra("shareStatus", 0);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler first ends the progress loop so it cannot fire after destruction;
        // nulling the static id makes getLessonId return null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        lessonId = null;
    }


    private void init() {

    }

    public static String getLessonId() {
        return lessonId;
    }

    /**
     * Exposes PlayControl to bound clients; each method forwards to the AudioPlayer singleton and
     * keeps the progress loop and the listener in step with it.
     */
    private class PlayerBinder extends Binder implements PlayControl {

        @Override
        public void pause() {
            if (null != playListener) {
                playListener.pause();
            }

            // Removing every callback stops the per-second progress updates while paused; resume
            // posts the runnable again.
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }

            AudioPlayer.getInstance().pausePlay();

        }

        @Override
        public void resume() {
            if (null != playListener) {
                playListener.resume();
            }

            if (null != handler) {
                // Posted with no delay, so the UI gets a fresh PlayInfo right after resuming; the
                // runnable then reschedules itself every second.
                handler.post(progressRunnable);
            }
            AudioPlayer.getInstance().resumePlay();
        }

        @Override
        public void resetUrl(String lessonId, String lessona_title, String url, boolean beginPlay) {
            // The static id is updated before loading, so PlayInfo built for the new url carries
            // the new lesson id.
            LessonPlayService.lessonId = lessonId;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Loading is asynchronous; startPlayback and onPlayComplete are handed to the player
            // as callbacks, and beginPlay is passed through unchanged.
            AudioPlayer.getInstance().startplayAsync(LessonPlayService.this, url, beginPlay, this::startPlayback, this::onPlayComplete);
        }

        private void startPlayback() {
            if (null != playListener) {
                playListener.start();
            }
            KLog.d("startplayAsync");
            // A new Handler is created here, and the first progress tick runs after 100 ms; audio
            // focus is requested once the loop is scheduled.
            handler = new Handler();
            handler.postDelayed(progressRunnable, 100);
            requestAudioFocus();
        }

        private void onPlayComplete() {
            KLog.d("complete");
            if (playListener != null) {
                playListener.complete();
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Gives up focus and resets the player before stopSelf; a bound service only finishes
            // once every client has unbound.
            audioManager.abandonAudioFocus(focusListener);
            ToastUtil.show(LessonPlayService.this, "播放结束", Toast.LENGTH_SHORT);
            AudioPlayer.getInstance().resetPlayer();
            stopSelf();
        }

        @Override
        public void release() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Unlike pause, this stops the player, reports completion and stops the service;
            // handleFocusChange calls it on permanent focus loss.
            audioManager.abandonAudioFocus(focusListener);
            AudioPlayer.getInstance().stopPlay();
            playListener.complete();
            stopSelf();
        }

        @Override
        public boolean isPlaying() {
            return AudioPlayer.getInstance().isPlaying();
        }

        @Override
        public long getDuration() {
            return AudioPlayer.getInstance().getDuration();
        }

        @Override
        public long getCurrentDuration() {
            return AudioPlayer.getInstance().getCurrentPosition();
        }

        /**
         * 设置播放监听
         * @param playListener 监听
         */
        @Override
        public void setPlayListener(PlayListener playListener) {
            LessonPlayService.this.playListener = playListener;
        }

        @Override
        public void buy(int share, int buyStatus, String lessonId) {
            // An empty lessonId argument can only raise buyStatus to 1 and never lowers it; a
            // non-empty one is treated as purchase JSON. A share value of 1 marks the lesson
            // shared, and any other value leaves the flag unchanged.
            if (TextUtils.isEmpty(lessonId)) {
                if (buyStatus == 1) {
                    LessonPlayService.this.buyStatus = buyStatus;
                }
            } else {
                parseBuyStatus(lessonId);
            }
            if (share == 1){
                shareStatus = 1;
            }
        }
    }

    /**
     * Type 1 marks the lesson bought outright; type 2 marks it bought only if the "ids" array
     * contains the static lessonId. For example, {"type":2,"ids":["7","9"]} with lessonId "9" sets
     * buyStatus to 1, but with "8" it leaves it as it was. Malformed JSON is printed and otherwise
     * ignored.
     */
    private void parseBuyStatus(String lessonJson) {
        if (TextUtils.isEmpty(lessonJson)) return;
        try {
            JSONObject jsonObject = new JSONObject(lessonJson);
            int type = jsonObject.optInt("type");
            if (type == 1) {
                buyStatus = 1;
            } else if (type == 2) {
                JSONArray array = jsonObject.optJSONArray("ids");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String ids = array.getString(i);
                        if (TextUtils.equals(ids, lessonId)) {
                            buyStatus = 1;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int timeTotal = AudioPlayer.getInstance().getDuration();
            int position = AudioPlayer.getInstance().getNowPosition(100);
            int currentPosition = AudioPlayer.getInstance().getCurrentPosition();
            // The next tick is posted before the trial check, so binder.pause() in the trial-ended
            // branch removes that tick too and ends the loop.
            handler.postDelayed(progressRunnable, 1000);
            PlayInfo playInfo = new PlayInfo();
            playInfo.setTotalTime(AudioPlayer.getTime(timeTotal));
            playInfo.setPosition(position);
            playInfo.setNowTime(AudioPlayer.getTime(currentPosition));
            playInfo.setUrl(AudioPlayer.getInstance().getmSource());
            playInfo.setPrice(lessonMoney);
            playInfo.setId(lessonId);
            playInfo.setSecondProgress(AudioPlayer.getInstance().getSecondProgress());
            playInfo.setNowTimeSecond(currentPosition / 1000);/*second*/
            if (buyStatus == 1) {
                //购买了这个课程 视为已经长期播放
                playInfo.setBuy(true);
            } else {
                playInfo.setBuy(false);
            }
            /*允许试听的时间*/
            int allowTime = minTime;
            // Sharing doubles the trial: minTime 5 gives allowTime 10, so the limit becomes 600000
            // ms.
            if (shareStatus == 1){
                // 分享后试听时间加倍
                allowTime = minTime + minTime;
            }

            KLog.d("buyStatus:"+buyStatus);
            // With minTime 5, no share and buyStatus 0, the limit is 300000 ms and a position of
            // 300001 ms ends the trial.
            if (currentPosition > allowTime * 1000 * 60 && buyStatus == 0) {
                //试听时间结束
                KLog.d("shareitme:" + allowTime);
                // Caps the reported duration at the trial length. It then pauses, reopens the play
                // screen and opens the notice screen with a PlayInfo rewritten so the limit
                // appears as the current time.
                AudioPlayer.getInstance().setDuration(allowTime * 1000 * 60);

                binder.pause();
                showOldPlayActivity();
                Intent playIntent = new Intent(LessonPlayService.this, LessonNoticeActivity.class);
                playInfo.setNowTime(AudioPlayer.getTime(allowTime * 1000 * 60));
                playInfo.setNowTimeSecond(allowTime * 60);
                playInfo.setPosition(AudioPlayer.getInstance().getMaxPosition(allowTime * 1000 * 60));
                playIntent.putExtra("playInfo", playInfo);
                playIntent.putExtra("lessonId", lessonId);
                playIntent.putExtra("money", lessonMoney);
                playIntent.putExtra("shareStatus", shareStatus);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(playIntent);
            }
            // Stored on the player as well; showOldPlayActivity reads this stored copy, so in the
            // trial-ended branch it receives the previous tick's PlayInfo.
            AudioPlayer.getInstance().setPlayInfo(playInfo);
            playListener.updatePlayInfo(playInfo);
        }
    };

    AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {


        handleFocusChange(focusChange);
    };

    /**
     * Gaining focus resumes playback, a permanent loss releases and stops the service, and
     * transient losses, including duckable ones, only pause.
     */
    private void handleFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                binder.resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                binder.release();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                binder.pause();
                break;
            default:
                break;
        }
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            // Later focus changes come back through focusListener to handleFocusChange.
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }


    }


    private void showOldPlayActivity() {
        // Reopens LessonPlayActivity with the last stored PlayInfo marked as type "old"; it does
        // nothing if no PlayInfo has been stored yet. NEW_TASK is set because the activity is
        // started from a service context.
        Intent playIntent = new Intent(LessonPlayService.this, LessonPlayActivity.class);
        PlayInfo playInfo = AudioPlayer.getInstance().getPlayInfo();
        if (playInfo != null) {
            playInfo.setType("old");
            playIntent.putExtra("playInfo", playInfo);
            playIntent.putExtra("id", lessonId);
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(playIntent);
        }
    }
}
