/*
 * Opens the message detail screen directly with a PushMsgObject built in the test, passed as the
 * serializable messageInfo extra. The tests check how its extras JSON picks the layout: a visitUrl
 * loads in the web view; otherwise the content is shown as text. The actions array fills either
 * the two-button or the one-button bar. Clicks are checked through the next started activity and
 * whether the screen finishes, which depends on a token in the note_properties preferences. Only
 * the test that reports read starts the stub server.
 */
package net.mirifen.littleboy.webview.ui;

import static net.mirifen.littleboy.webview.ui.PushMsgActivityTest.push;
import static net.mirifen.littleboy.webview.ui.PushMsgActivityTest.readOnServer;
import static net.mirifen.littleboy.webview.ui.PushMsgActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.model.PushMsgObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMsgDetailActivityTest {

    static PushMsgDetailActivity open(String id, String extras) {
        // The default content carries HTML bold tags. The tests expect the text view to show it
        // without markup, as "请续费".
        return open(id, extras, "请<b>续费</b>");
    }

    static PushMsgDetailActivity open(String id, String extras, String content) {
        PushMsgObject msg = new PushMsgObject();
        msg.setMsgID(id);
        msg.setTitle("账号快要到期");
        msg.setContent(content);
        msg.setExtrasJson(extras);
        Intent i = new Intent(Intent.ACTION_VIEW).putExtra("messageInfo", msg);
        return Robolectric.buildActivity(PushMsgDetailActivity.class, i).setup().get();
    }

    static Intent started(PushMsgDetailActivity a, Class<?> screen, String url) {
        // getNextStartedActivity gives null when nothing was started, so the following line then
        // throws and fails the test.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("data_key_url"));
        return next;
    }

    @Test
    public void reportsReadLoadsTheVisitUrlAndShowsTwoActions() throws Exception {
        StubServer.start();
        String id = push("系统", "detail");
        String extras = "{\"visitUrl\":\"https://example.com/renew\",\"actions\":["
                + "{\"actionName\":\"去续费\",\"webJumpTo\":\"html/Renew/Renew.htm\"},"
                + "{\"actionName\":\"重新登录\",\"webJumpTo\":\"html/Other.htm\"}]}";
        // The pushed id is used so the screen's read report reaches a stored message, which the
        // until below waits for.
        PushMsgDetailActivity a = open(id, extras);
        assertEquals("https://example.com/renew",
                shadowOf((android.webkit.WebView) a.x5WebView.getView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.twoButtonLayout.getVisibility());
        assertEquals(View.GONE, a.oneButtonLayout.getVisibility());
        assertEquals("去续费", a.textview1.getText().toString());
        assertEquals("重新登录", a.textview2.getText().toString());
        until(() -> readOnServer(id));

        // no stored login: the login page, and this screen closes
        a.textview1.performClick();
        started(a, LoginActivity.class, "html/Login/Login.htm");
        assertTrue(a.isFinishing());

        // The token is stored as JSON under "token", and commit writes it before the second open.
        // With it, the first action opens its webJumpTo in WebViewActivity, the second still goes
        // to the login page, and the screen stays open.
        RuntimeEnvironment.getApplication().getSharedPreferences("note_properties", 0).edit()
                .putString("token", "{\"Token\":\"t5\"}").commit();
        a = open(id, extras);
        a.textview1.performClick();
        started(a, WebViewActivity.class, "html/Renew/Renew.htm");
        a.textview2.performClick();
        started(a, LoginActivity.class, "html/Login/Login.htm");
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutAWebUrlShowsTheContentAsTextAndOneAction() {
        // An empty visitUrl is treated as no URL: the text view shows, the web view is gone, and
        // the single action fills oneButton.
        PushMsgDetailActivity a = open("0", "{\"visitUrl\":\"\",\"actions\":[{\"actionName\":\"知道了\",\"webJumpTo\":\"\"}]}");
        assertEquals(View.VISIBLE, a.contentText.getVisibility());
        assertEquals(View.GONE, a.x5WebView.getVisibility());
        assertEquals("请续费", a.contentText.getText().toString().trim());
        assertEquals(View.VISIBLE, a.findViewById(R.id.oneButton).getVisibility());
        assertEquals("知道了", a.textview3.getText().toString());

        // without a visitUrl key the same; without content only the action shows
        String noUrl = "{\"actions\":[{\"actionName\":\"知道了\",\"webJumpTo\":\"\"}]}";
        a = open("0", noUrl);
        assertEquals("请续费", a.contentText.getText().toString().trim());
        assertEquals("知道了", a.textview3.getText().toString());
        // Null content still leaves the single action in place.
        assertEquals("知道了", open("0", noUrl, null).textview3.getText().toString());
    }
}
