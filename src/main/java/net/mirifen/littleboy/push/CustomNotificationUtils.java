/*
 * Builds and posts a local notification, using a channel-based builder on Android O and above and
 * the support-library compat builder below that. sendNotification is the entry point: on O and
 * above it registers the channel before building, because a notification posted to an unregistered
 * channel is not shown. Both paths share one NotificationManager, fetched lazily, and give each
 * notification a random id.
 */
package net.mirifen.littleboy.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import net.mirifen.littleboy.R;

public class CustomNotificationUtils extends ContextWrapper {
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";
    /**
     * Cached system service, filled on the first getManager call and reused afterwards.
     */
    private NotificationManager manager;

    public CustomNotificationUtils(Context context) {
        super(context);
    }

    /**
     * 创建通知通道
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // The channel id must match the id passed to Notification.Builder in
        // getChannelNotification, or nothing is displayed on O and above.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(channel);
    }


    private static final Random RANDOM = new Random();

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 创建通知
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, PendingIntent contentIntent, String content) {
        // setAutoCancel makes the notification disappear once the user taps it and contentIntent
        // fires.
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.push_small)
                .setAutoCancel(true);
    }


    /**
     * android 25通知兼容类
     */
    public NotificationCompat.Builder getNotification_25(String title, PendingIntent contentIntent, String content) {
        // This builder takes no channel id, so sendNotification uses it only below O.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.push_small)
                .setAutoCancel(true);
    }


    public void sendNotification(String title, PendingIntent contentIntent, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = getChannelNotification(title, contentIntent, content).build();
            // A fresh random id keeps earlier notifications on screen; if two ids ever coincide,
            // the later one replaces the earlier.
            getManager().notify(getRandowReqCode(), notification);
        } else {
            Notification notification = getNotification_25(title, contentIntent, content).build();
            getManager().notify(getRandowReqCode(), notification);
        }
    }

    public static int getRandowReqCode() {
        // nextInt(bound) returns 0 up to Integer.MAX_VALUE - 1, so the id is never negative.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

}
