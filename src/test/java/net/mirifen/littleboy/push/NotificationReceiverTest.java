package net.mirifen.littleboy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.webview.ui.LauncherActivity;
import net.mirifen.littleboy.webview.ui.PushMsgDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    static final String PUSH = "{\"Title\":\"账号快要到期\",\"Content\":\"请续费\",\"Extras\":"
            + "{\"MsgID\":\"41\",\"MsgType\":\"系统\",\"ExtrasData\":\"{\\\"visitUrl\\\":\\\"\\\"}\"}}";

    static void assertMessage(PushMsgObject msg) {
        assertEquals("41", msg.getMsgID());
        assertEquals("系统", msg.getMsgType());
        assertEquals("账号快要到期", msg.getTitle());
        assertEquals("请续费", msg.getContent());
        assertEquals("{\"visitUrl\":\"\"}", msg.getExtrasJson());
    }

    @Test
    public void startsTheLauncherWithMesElseOpensTheDetailWhenTheAppRuns() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().putExtra("data", PUSH);

        new NotificationReceiver().onReceive(app, push);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertMessage((PushMsgObject) launch.getBundleExtra("MES").getSerializable("messageInfo"));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, LauncherActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        new NotificationReceiver().onReceive(app, push);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertMessage((PushMsgObject) detail.getSerializableExtra("messageInfo"));

        // a push without Extras opens nothing
        new NotificationReceiver().onReceive(app, new Intent().putExtra("data", "{\"Title\":\"t\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
