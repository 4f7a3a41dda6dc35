/*
 * Exercises WebViewActivity's page bridge. setUp opens it on html/Order.htm against the stub
 * server. The tests drive it through the Page helper: calling a bridge method with JSON, idling,
 * reading the last callback JSON and the next started activity. System broadcasts and controller
 * lifecycle steps are also used. The tests cover payment, the plate keyboard, the
 * CONFIRM_TO_RETURN flag, the -81 answer that starts the upgrade screen, token-dependent page
 * jumps, and back navigation whose callback is kept in preferences until the next resume. Several
 * tests change shared state: LittleBoyConfig.BASE fields and shared preferences.
 */
package net.mirifen.littleboy.webview.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.upgrade.ui.UpgradeActivity;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity web;

    /**
     * setup() runs create, start and resume. The intent names the page under data_key_url.
     */
    private static ActivityController<WebViewActivity> open(String page) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("data_key_url", page)).setup();
    }

    /**
     * The controller is kept so tests can pause and resume the same activity.
     */
    @Before
    public void setUp() {
        StubServer.start();
        controller = open("html/Order.htm");
        web = controller.get();
    }

    @Test
    public void paysAnOrderByAlipayOrWeChat() throws Exception {
        // The page is expected as a file URL under getFilesDir()/asset.
        assertEquals("file:///" + web.getFilesDir() + "/asset/html/Order.htm", Page.url(web));
        AtomicReference<String> order = new AtomicReference<>();
        // Creates the order straight on the server. onSuccess gets the raw reply text. onError
        // does nothing, so a failure only shows as the wait below never seeing an order.
        InterfaceTask create = new InterfaceTask() {
            @Override
            public void onSuccess(String data) {
                order.set(data);
            }

            @Override
            public void onError(Throwable t, int errorNo, String strMsg) {
            }
        };
        create.setName("Order/CreateOrder");
        create.setParams("{\"Amount\":\"0.01\"}");
        create.exec();
        Page.await(() -> order.get() != null);
        String orderNo = new JSONObject(order.get()).getJSONObject("ResData").getString("OrderNo");
        // Alipay's PayTask answers through PayResult (the order stays unpaid); WeChat is not installed
        for (String[] pay : new String[][] {{"1", "支付失败"}, {"2", "您的微信版本目前不支持支付"}}) {
            // The toast is reset between the two pay types, so the wait sees only the toast from
            // this call.
            ShadowToast.reset();
            Page.call(web, "MrCarPayByApp", "{\"APPParams\":{\"OrderNo\":\"" + orderNo + "\",\"PayType\":\"" + pay[0] + "\"}}");
            Page.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(pay[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void thePlateKeyboardSendsEachKeyToThePage() throws Exception {
        String open = "{\"APPParams\":{\"Field\":\"plate\"}}";
        // The same open JSON is expected back as reqdata in every keyboard callback below.
        Page.call(web, "MrCarDefaultCarNumKeyBoard", open);
        KeyboardView keyboard = web.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // getOnKeyboardActionListener is protected in KeyboardView, so reflection fetches the
        // listener the activity installed. That lets the test feed key codes without touch events.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard);
        for (int[] key : new int[][] {{'京', 0}, {-1, 2}, {-2, 3}, {-4, 4}}) { // a key, delete, clear, switch
            keys.onKey(key[0], null);
            Page.idle();
            JSONObject sent = Page.callback(web);
            // Only a normal key (type 0) carries KeyBoardText, and optString gives "" when it is
            // absent. For example, '京' gives "0京", delete (-1) gives "2", clear (-2) gives "3" and
            // switch (-4) gives "4".
            assertEquals(key[1] + (key[1] == 0 ? "京" : ""),
                    sent.getJSONObject("resdata").getString("InputType") + sent.getJSONObject("resdata").optString("KeyBoardText"));
            assertEquals(open, sent.getJSONObject("reqdata").toString());
        }
        web.findViewById(R.id.arrowdown).performClick(); // done
        Page.idle();
        // Done reports InputType 1 and hides the keyboard. MrCarHideCarNumKeyBoard below hides it
        // as well.
        assertEquals("1", Page.callback(web).getJSONObject("resdata").getString("InputType"));
        assertEquals(View.GONE, keyboard.getVisibility());
        Page.call(web, "MrCarDefaultCarNumKeyBoard", open);
        Page.call(web, "MrCarHideCarNumKeyBoard", "{}");
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void homeKeyAndScreenOffKeepTheNextResumeQuiet() throws Exception {
        assertFalse(LittleBoyConfig.BASE.CONFIRM_TO_RETURN); // set by onCreate, taken by the first resume
        // The home-key broadcast (reason "homekey") sets the flag. The following resume takes it
        // without reloading the page, since the URL is unchanged, and clears it. Screen off sets
        // it again.
        web.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Page.idle();
        assertTrue(LittleBoyConfig.BASE.CONFIRM_TO_RETURN);
        String page = Page.url(web);
        controller.pause().resume();
        Page.idle();
        assertEquals(page, Page.url(web));
        assertFalse(LittleBoyConfig.BASE.CONFIRM_TO_RETURN);
        web.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Page.idle();
        assertTrue(LittleBoyConfig.BASE.CONFIRM_TO_RETURN);
    }

    @Test
    public void requestSendsTheDeviceTextAndMinus81StartsTheBundleCheck() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // A local server on a free port records the path and body of each request and answers
        // ResCode -81. HTTP_SERVER_URL is static and shared, hence the restore in finally.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            body.set(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "{\"ResCode\":-81,\"ResDesc\":\"资源包需更新\",\"ResData\":\"\"}".getBytes(UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        String serverUrl = LittleBoyConfig.BASE.HTTP_SERVER_URL;
        LittleBoyConfig.BASE.HTTP_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertEquals(-81, Page.request(web, "0").getInt("ResCode")); // IPType 0: the address stays
            PhoneManager phone = PhoneManager.getPhoneManage(web);
            // DeviceOS is built from the phone model, ";Android" and the system version, and
            // Source is "LittleBoy".
            assertEquals("/Update/GetAppLastVersion {\"Source\":\"LittleBoy\",\"DeviceOS\":\"" + phone.getPhoneModelName()
                    + ";Android" + phone.getPhoneSystemVersion() + "\"}", body.get());
            // The -81 answer starts UpgradeActivity with an UpGradeInfo sourced "LittleBoy" and
            // the current page under data_key_url.
            Intent bundle = Page.started(UpgradeActivity.class);
            assertEquals("LittleBoy", ((UpGradeInfo) bundle.getParcelableExtra("UpGradeInfo")).getVerSource());
            assertEquals("html/Order.htm", bundle.getStringExtra("data_key_url"));
        } finally {
            LittleBoyConfig.BASE.HTTP_SERVER_URL = serverUrl;
            server.stop(0);
        }
    }

    @Test
    public void pageJumpAndStore() throws Exception {
        // without a token to Login, with one to another web screen, once a home page is set to Main
        String jump = "{\"APPParams\":{\"JumpURL\":\"html/Item.htm\"}}";
        Page.call(web, "MrCarPageJump", jump);
        // Without a token, the jump goes to LoginActivity carrying the target page, and this
        // screen finishes.
        assertEquals("html/Item.htm", Page.started(LoginActivity.class).getStringExtra("data_key_url"));
        assertTrue(web.isFinishing());
        Page.prefs().edit().putString("token", "{\"Token\":\"t1\"}").commit();
        Page.call(web, "MrCarPageJump", jump);
        assertEquals("html/Item.htm", Page.started(WebViewActivity.class).getStringExtra("data_key_url"));
        Page.playStore(web);
        // With a MainActivity created from login, the same jump restarts MainActivity with
        // from=login, finishes the existing one and stores the jump JSON under jump_page_param.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(web, MainActivity.class)
                .putExtra("data_key_url", "html/Home.htm").putExtra("from", "login")).create().get();
        Page.call(web, "MrCarPageJump", jump);
        assertEquals("login", Page.started(MainActivity.class).getStringExtra("from"));
        assertTrue(main.isFinishing());
        assertEquals(jump, Page.prefs().getString("jump_page_param", ""));
        Page.playTwoRequests(web);
        Page.playLinks(web);
    }

    @Test
    public void backClosesScreensOrGoesHomeAndTheCallbackWaitsForTheNextResume() throws Exception {
        WebViewActivity top = open("html/Item.htm").get();
        // IsDestroy 1 with PageBackCount 1 closes only the top screen. The Callback is stored
        // under goback_callback for the screen below.
        Page.call(top, "MrCarBack", "{\"APPParams\":{\"IsGoHomePage\":\"0\",\"IsDestroy\":\"1\",\"PageBackCount\":\"1\"},\"Callback\":\"Reload\"}");
        assertTrue(top.isFinishing());
        assertFalse(web.isFinishing());
        assertEquals("Reload", Page.prefs().getString("goback_callback", ""));
        controller.pause().resume(); // back on the screen below: the stored answer goes to its page
        Page.idle();
        assertEquals("Reload", Page.callback(web).getJSONObject("reqdata").getString("Callback"));
        // After delivery the key holds "" rather than being removed, since the null default is not
        // returned.
        assertEquals("", Page.prefs().getString("goback_callback", null));
        controller.pause().resume(); // and only once
        Page.idle();
        assertFalse(Page.url(web).contains("Reload"));

        // With user_homepage set and IsGoHomePage 1, back starts MainActivity on that page with
        // from=login and finishes this screen.
        Page.prefs().edit().putString("user_homepage", "html/Home.htm").commit();
        Page.call(web, "MrCarBack", "{\"APPParams\":{\"IsGoHomePage\":\"1\",\"IsDestroy\":\"1\",\"PageBackCount\":\"1\"},\"Callback\":\"\"}");
        Intent home = Page.started(MainActivity.class);
        assertEquals("html/Home.htm login", home.getStringExtra("data_key_url") + " " + home.getStringExtra("from"));
        assertTrue(web.isFinishing());

        Page.scan(web);
    }
}
