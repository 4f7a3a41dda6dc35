/*
 * Checks LauncherActivity's routing. With no stored token, it starts LoginActivity at the login
 * page and finishes. After a token is saved in note_properties and a push bundle is passed under
 * "MES", it starts MainActivity and then PushMsgDetailActivity, copying the bundle's fields into
 * extras.
 */
package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void routesByTheStoredTokenAndHandsOnAPushedMessage() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("html/Login/Login.htm", login.getStringExtra("data_key_url"));
        assertTrue(launcher.isFinishing());

        // commit writes synchronously, so the second launcher already sees the token when it reads
        // the preferences.
        Page.prefs().edit().putString("token", "{\"Token\":\"t1\"}").commit();
        Bundle mes = new Bundle();
        mes.putString("Title", "hi");
        Robolectric.buildActivity(LauncherActivity.class, new Intent(app, LauncherActivity.class).putExtra("MES", mes)).setup();
        Intent detail = shadowOf(app).getNextStartedActivity(); // the last started comes first
        assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("hi", detail.getStringExtra("Title"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
