/*
 * Builds and refreshes a single ongoing player notification with a custom layout, shared app-wide
 * through a lazily created instance. show() creates broadcast PendingIntents for play/pause, close
 * and open, and binds them to the layout. It also sets up the channel on Android 8.0+ and posts
 * under KnowledgeLessonPlayService.NOTIFICATION_ID. updateRemoteView() and updateTime() edit the
 * same RemoteViews and repost it, so they depend on show() having set builder and
 * notificationManager first. remove() cancels by the same id.
 */
package com.valrato.cc.lesson;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.lesson.service.KnowledgeLessonPlayService;
import com.valrato.cc5.R;

/**
 * 播放器的通知类.
 */

public class PlayLessonNotification extends Notification {
    private static PlayLessonNotification instance;
    private Builder builder;
    /**
     * These action strings equal the service's ACTION_PLAY, ACTION_CLOSE and ACTION_OPEN, so
     * broadcasts fired from the notification reach its registered receiver; changing one side
     * alone breaks the buttons.
     */
    public static final String ACTION_PLAY = "cece.audio.action.PLAY";
    public static final String ACTION_CLOSE = "cece.audio.action.CLOSE";
    public static final String ACTION_OPEN = "cece.audio.action.OPEN";
    private Intent playIntent = new Intent(ACTION_PLAY);
    private Intent closeIntent = new Intent(ACTION_CLOSE);
    private Intent openIntent = new Intent(ACTION_OPEN);

    private NotificationManager notificationManager;
    /**
     * One RemoteViews is kept and edited in place, so the title, icon and time set by different
     * methods accumulate across reposts.
     */
    private RemoteViews remoteViews = new RemoteViews(BaseApplication
            .appContext.getPackageName(), R.layout.notification_play_audio);
    /**
     * Remembered so updateRemoteView() can call show() again with the same title.
     */
    private String title;

    /**
     * Created on first call; every caller then shares the same layout, builder and manager state.
     */
    public static PlayLessonNotification getInstance() {
        if (null == instance) {
            instance = new PlayLessonNotification();
        }
        return instance;
    }

    public void remove() {
        if (notificationManager != null) {
            // NOTIFICATION_ID must match the id used in notify() in show() and updateTime(), or the wrong
            // notification is cancelled.
            notificationManager.cancel(KnowledgeLessonPlayService.NOTIFICATION_ID);
        }
    }

    /**
     * Rebuilds the whole notification on each call: fresh PendingIntents, channel and builder,
     * then posts it. Any exception is only logged, so a failure before notify() leaves whatever
     * was posted before unchanged.
     */
    public void show(String title) {
        try {
            this.title = title;
            notificationManager = (NotificationManager) BaseApplication
                    .appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            VdsAgent.onPendingIntentGetBroadcastBefore(BaseApplication.appContext, 0, playIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // All three PendingIntents use request code 0 but different actions, so they stay
            // distinct; FLAG_UPDATE_CURRENT reuses a matching one rather than creating another.
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(
                    BaseApplication.appContext, 0, playIntent, PendingIntent
                            .FLAG_UPDATE_CURRENT);
            VdsAgent.onPendingIntentGetBroadcastAfter(BaseApplication.appContext, 0, playIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT, pausePendingIntent);
            VdsAgent.onPendingIntentGetBroadcastBefore(BaseApplication.appContext, 0, closeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(
                    BaseApplication.appContext, 0, closeIntent, PendingIntent
                            .FLAG_UPDATE_CURRENT);
            VdsAgent.onPendingIntentGetBroadcastAfter(BaseApplication.appContext, 0, closeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT, pendingCloseIntent);
            VdsAgent.onPendingIntentGetBroadcastBefore(BaseApplication.appContext, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // This intent is attached only as the content intent below, so tapping the
            // notification body broadcasts ACTION_OPEN.
            PendingIntent okPendingIntent = PendingIntent.getBroadcast
                    (BaseApplication.appContext, 0, openIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            VdsAgent.onPendingIntentGetBroadcastAfter(BaseApplication.appContext, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT, okPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.notify_close,
                    pendingCloseIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_notify_pause,
                    pausePendingIntent);
            // 更改播放器通知标题
            remoteViews.setTextViewText(R.id.tv_notify_title, this.title);
            NotificationChannel channel;
            // Android8.0要特殊处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id here must match the id passed to the Builder just below, or the
                // notification is not tied to this channel.
                channel = new NotificationChannel("7777", "CECEPLAYER",
                        NotificationManager.IMPORTANCE_DEFAULT);
                builder = new Notification.Builder(BaseApplication
                        .appContext, "7777");
                // On 8.0+ the channel settings decide alerting, so sound and vibration are turned
                // off on the channel rather than on the builder.
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(channel);
            } else {
                builder = new Builder(BaseApplication
                        .appContext);
                // Before 8.0 the same silence is set on the builder instead.
                builder.setSound(null);
                builder.setVibrate(new long[]{0});
            }

            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle("课程");
            // Ongoing keeps the user from swiping it away; it is cleared through remove(), which
            // the service reaches through its close handling.
            builder.setOngoing(true);
            builder.setContent(remoteViews);
            // show() is re-run on every play/pause toggle, so alerting only once keeps those
            // reposts quiet.
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentIntent(okPendingIntent);
            Notification notification = builder.build();
            notificationManager.notify(KnowledgeLessonPlayService.NOTIFICATION_ID, notification);
            VdsAgent.onNotify(notificationManager, KnowledgeLessonPlayService.NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.i("okHttp", "show notification 异常产生");
        }

    }

    // 根据传入的值设置暂停或者播放的图片
    public void updateRemoteView(boolean isPlay) {
        // The service passes true from its pause path and false from its resume path.
        if (remoteViews == null) {
            return;
        }
        remoteViews.setImageViewResource(R.id.iv_notify_pause, isPlay
                ? R.drawable.icon_bofang : R.drawable.icon_zanting);
        // Reposting goes through show(), so the PendingIntents, channel and builder are rebuilt as
        // well.
        show(title);
    }

    // 更新播放器时长显示
    public void updateTime(String time) {
        if (remoteViews == null) {
            return;
        }
        // Called about once a second from the service's progress loop; it reuses the builder from
        // the last show() rather than rebuilding it.
        remoteViews.setTextViewText(R.id.tv_notify_time, time);
        Notification notification = builder.build();
        notificationManager.notify(KnowledgeLessonPlayService.NOTIFICATION_ID, notification);
        VdsAgent.onNotify(notificationManager, KnowledgeLessonPlayService.NOTIFICATION_ID, notification);
    }
}
