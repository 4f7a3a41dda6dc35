package net.mirifen.littleboy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationUtilsTest {

    @Test
    public void postsTheNotificationOnItsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = PendingIntent.getBroadcast(app, 0, new Intent(app, NotificationReceiver.class)
                .putExtra("data", NotificationReceiverTest.PUSH), PendingIntent.FLAG_IMMUTABLE);

        new CustomNotificationUtils(app).sendNotification("账号快要到期", tap, "请续费");

        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("channel_1").getImportance());
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("channel_1", n.getChannelId());
        assertEquals("账号快要到期", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请续费", n.extras.getString(Notification.EXTRA_TEXT));
        assertSame(tap, n.contentIntent);
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
