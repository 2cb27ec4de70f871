package com.ixnefen.pi_iroom.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import android.support.v4.app.NotificationCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Starts a bare bones foreground service with an ongoing notification that can show an optional
 * icon and text.
 *
 * <p>The minimal extras needed to start foreground service:
 *
 * <ul>
 *   <li>NOTIFICATION_ICON: This must be a resource id and not other type. For example,
 *       R.drawable.ic_launcher_foreground
 *   <li>NOTIFICATION_TITLE. The title of the notification.
 * </ul>
 *
 * For example, a sample intent to start a foreground service:
 *
 * <pre class="prettyprint">
 *
 * Intent serviceIntent = new Intent(this, PIForegroundService.class);
 * serviceIntent.putExtra(PIForegroundService.NOTIFICATION_TITLE, "Screen Capture");
 * serviceIntent.putExtra(PIForegroundService.NOTIFICATION_ICON, R.drawable.ic_launcher_foreground);
 * startForegroundService(serviceIntent);
 *
 * </pre>
 *
 * An example to stop an existing service:
 *
 * <pre class="prettyprint">
 *
 * Intent serviceIntent = new Intent(this, PIForegroundService.class);
 * stopService(serviceIntent);
 *
 * </pre>
 */
public class PIForegroundService extends Service {
  /**
   * The channel id and name are fixed, so every start reuses one channel. Recreating an existing
   * channel on each start is harmless.
   */
  private static final String CHANNEL_NAME = "iRoom Foreground Service";
  private static final String NOTIFICATION_CHANNEL_ID = "com.ixnefen.pi_iroom";
  public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
  public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Forwards the start to the analytics agent before any work, so it is recorded even if later
    // steps throw.
    VdsAgent.onServiceStartCommand(this, intent, flags, startId);
    int iconResourceId = 0;
    String title = null;
    // The system may redeliver a null intent. The title then stays null and the icon falls back to
    // the application icon.
    if (intent != null) {
      title = intent.getStringExtra(NOTIFICATION_TITLE);
      iconResourceId = intent.getIntExtra(NOTIFICATION_ICON, 0);
    }
    if (iconResourceId == 0) {
      iconResourceId = getApplicationInfo().icon;
    }
    // Notification channels exist only from Android O. Below that, the builder's channel id is
    // ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }
    Notification notification =
        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(iconResourceId)
            .setContentTitle(title)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();
    // Notification id 1 is fixed, so repeated starts replace the same notification instead of
    // stacking new ones.
    startForeground(1, notification);
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Start-only service. Binding is not supported.
    return null;
  }
}
