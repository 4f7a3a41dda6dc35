/*
 * Checks both push paths under Robolectric. A broadcast to PushReceiver with a JSON "data" extra
 * must post one notification, and tapping it must open PushMsgDetailActivity.
 * NotificationReceiver, given the same kind of JSON directly, must start LauncherActivity with the
 * parsed message. The first test fills the ActivityManager shadow's task list with a
 * LauncherActivity task before the tap, while the second leaves that list untouched.
 */
package net.mirifen.littleboy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.webview.ui.LauncherActivity;
import net.mirifen.littleboy.webview.ui.PushMsgDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    /**
     * ExtrasData is a JSON string nested inside the Extras object. After parsing, getExtrasJson is
     * expected to return the inner text with its escapes removed.
     */
    static final String PUSH = "{\"Title\":\"账号快要到期\",\"Content\":\"请续费\",\"Extras\":"
            + "{\"MsgID\":\"41\",\"MsgType\":\"系统\",\"ExtrasData\":\"{\\\"visitUrl\\\":\\\"\\\"}\"}}";

    @Test
    public void aPushedMessageIsNotifiedAndItsTapOpensTheDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(app, PushReceiver.class).putExtra("data",
                "{\"Title\":\"系统维护\",\"Content\":\"今晚停机\",\"Extras\":{\"MsgID\":\"0\",\"MsgType\":\"系统\"}}"));
        // Idling the main looper is what delivers the broadcast; the assertions below would see no
        // channel or notification without it.
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver must have created channel_1 itself, with IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("channel_1").getImportance());
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("channel_1", n.getChannelId());
        assertEquals("系统维护", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今晚停机", n.extras.getString(Notification.EXTRA_TEXT));
        // Masking keeps only the auto-cancel bit, so other flags on the notification do not affect
        // the comparison.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);

        // A task whose base activity is LauncherActivity is what the tap runs against; with it,
        // the tap is expected to go straight to the detail screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, LauncherActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Sending contentIntent fires the PendingIntent as a tap would, and the following idle
        // lets the activity start it causes be recorded.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the detail screen from the captured intent shows the intent carries enough for
        // the content text to appear.
        PushMsgDetailActivity a = Robolectric.buildActivity(PushMsgDetailActivity.class, detail).setup().get();
        TextView content = a.findViewById(R.id.content_text);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("今晚停机", content.getText().toString().trim());
    }

    @Test
    public void startsTheLauncherWithMesWhenTheAppIsNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly, and the shadow's task list is never filled in this test.
        new NotificationReceiver().onReceive(app, new Intent().putExtra("data", PUSH));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The message travels as a Serializable under "messageInfo", inside the Bundle extra
        // "MES".
        PushMsgObject msg = (PushMsgObject) launch.getBundleExtra("MES").getSerializable("messageInfo");
        assertEquals("41", msg.getMsgID());
        assertEquals("系统", msg.getMsgType());
        assertEquals("账号快要到期", msg.getTitle());
        assertEquals("请续费", msg.getContent());
        assertEquals("{\"visitUrl\":\"\"}", msg.getExtrasJson());

        // a push without Extras opens nothing
        new NotificationReceiver().onReceive(app, new Intent().putExtra("data", "{\"Title\":\"t\"}"));
        // getNextStartedActivity consumes what it returns, so the launch checked above is already
        // gone and null here means the second push started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
