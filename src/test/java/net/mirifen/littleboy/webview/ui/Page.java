package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.scancode.ui.ScanCameraActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a screen's H5 page: calls the object the screen gave addJavascriptInterface("Android") and
 * reads the URLs its web view (the system WebView X5 falls back to) loaded.
 */
final class Page {

    private Page() {
    }

    static android.webkit.WebView view(Activity screen) {
        return (android.webkit.WebView) ((WebView) screen.findViewById(R.id.full_web_webview)).getView();
    }

    /** window.Android.AndroidTransfer(method, json), then the main looper runs what it posted. */
    static void call(Activity screen, String method, String json) throws Exception {
        transfer(screen, method, json);
        idle();
    }

    private static void transfer(Activity screen, String method, String json) throws Exception {
        Object android = shadowOf(view(screen)).getJavascriptInterface("Android");
        Method transfer = android.getClass().getMethod("AndroidTransfer", String.class, String.class);
        transfer.setAccessible(true);
        transfer.invoke(android, method, json);
    }

    static String url(Activity screen) {
        return shadowOf(view(screen)).getLastLoadedUrl();
    }

    /** The JSON of the last javascript:NAME('...') or NAME("...") the web view received. */
    static JSONObject callback(Activity screen, String name) throws Exception {
        String url = url(screen);
        String head = "javascript:" + name + "(";
        if (url == null || !url.startsWith(head)) {
            throw new AssertionError("no " + name + " call: " + url);
        }
        // the JS string literal (' or " quoted) read as a JSON string value
        return new JSONObject(new JSONArray("[" + url.substring(head.length(), url.length() - 1) + "]").getString(0));
    }

    static JSONObject callback(Activity screen) throws Exception {
        return callback(screen, "AndroidCallback_Asyn");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("note_properties", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (network answers come from other threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The latest start of this screen, passing over others (the version checks start UpgradeActivity). */
    static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** RequestInterface for the bundle's newest version on the server the IPType names; its answer. */
    static JSONObject request(Activity screen, String ipType) throws Exception {
        call(screen, "RequestInterface", "{\"APPParams\":{\"InterfaceName\":\"Update/GetAppLastVersion\",\"RequestType\":\"POST\","
                + "\"IPType\":\"" + ipType + "\"},\"Params\":{\"Source\":\"LittleBoy\",\"DeviceOS\":\"Android\"}}");
        await(() -> url(screen).contains("InterfaceName"));
        JSONObject answer = callback(screen);
        assertEquals("0", answer.getString("rescode"));
        assertEquals(ipType, answer.getJSONObject("reqdata").getJSONObject("APPParams").getString("IPType"));
        return answer.getJSONObject("resdata");
    }

    /**
     * MrCarSaveData / MrCarGetData (note_properties), MrCarSetHomePage, MrCarPageTransParam and
     * GetAndroidNum as every screen answers them. The saved value holds ' " and \, which each
     * screen's returnH5Param must escape for the page to read back the same text.
     */
    static void playStore(Activity screen) throws Exception {
        String value = "{\"No\":\"O'Neil \\\"B\\\\1\\\"\"}";
        call(screen, "MrCarSaveData", new JSONObject().put("APPParams",
                new JSONObject().put("Key", "car").put("Value", value)).toString());
        assertEquals(value, callback(screen).getJSONObject("reqdata").getJSONObject("APPParams").getString("Value"));
        call(screen, "MrCarGetData", "{\"APPParams\":{\"Key\":\"car\"}}");
        assertEquals("O'Neil \"B\\1\"", callback(screen).getJSONObject("resdata").getString("No"));
        call(screen, "MrCarGetData", "{\"APPParams\":{\"Key\":\"none\"}}");
        assertEquals("{\"none\":\"\"}", callback(screen).getJSONObject("resdata").toString());
        call(screen, "MrCarSaveData", "{\"APPParams\":{\"Key\":\"name\",\"Value\":\"plain\"}}");
        call(screen, "MrCarGetData", "{\"APPParams\":{\"Key\":\"name\"}}"); // a value that is no JSON object
        assertEquals("{\"name\":\"plain\"}", callback(screen).getJSONObject("resdata").toString());

        call(screen, "MrCarSetHomePage", "{\"APPParams\":{\"HomePage\":\"html/Home.htm\"}}");
        assertEquals("0", callback(screen).getString("rescode"));
        assertEquals("html/Home.htm", prefs().getString(LittleBoyConfig.USER.PROPERTIES_USER_HOMEPAGE, ""));

        prefs().edit().remove(LittleBoyConfig.USER.PROPERTIES_JUMP_PAGE_PARAM).commit();
        call(screen, "MrCarPageTransParam", "{}"); // none stored yet
        assertEquals("{}", callback(screen).getJSONObject("resdata").toString());
        prefs().edit().putString(LittleBoyConfig.USER.PROPERTIES_JUMP_PAGE_PARAM, "{\"From\":\"list\"}").commit();
        call(screen, "MrCarPageTransParam", "{\"Want\":1}");
        JSONObject trans = callback(screen);
        assertEquals("list", trans.getJSONObject("resdata").getString("From"));
        assertEquals(1, trans.getJSONObject("reqdata").getInt("Want"));

        String last = url(screen);
        call(screen, "GetAndroidNum", "{}");
        assertEquals(last, url(screen)); // answers nothing to the page
    }

    /** Two RequestInterface calls in a row: each answer goes back with its own request. */
    static void playTwoRequests(Activity screen) throws Exception {
        String before = url(screen);
        for (String source : new String[] {"LittleBoy", "StoreAssistant_android"}) {
            transfer(screen, "RequestInterface", "{\"APPParams\":{\"InterfaceName\":\"Update/GetAppLastVersion\",\"RequestType\""
                    + ":\"POST\",\"IPType\":\"1\"},\"Params\":{\"Source\":\"" + source + "\"}}");
        }
        List<String> answers = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20000; answers.size() < 2; ) { // one task at a time: no answer is missed
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + answers);
            } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (!url(screen).equals(before) && url(screen).startsWith("javascript:AndroidCallback_Asyn(")) {
                    answers.add(before = url(screen));
                    JSONObject answer = callback(screen);
                    assertEquals(answer.getJSONObject("reqdata").getJSONObject("Params").getString("Source"),
                            answer.getJSONObject("resdata").getJSONObject("ResData").getString("Source"));
                }
            }
        }
    }

    /** A link on the page: tel: with or without // dials, a web address opens outside, a local page loads as it is. */
    static void playLinks(Activity screen) throws Exception {
        android.webkit.WebViewClient client = shadowOf(view(screen)).getWebViewClient();
        String local = "file://" + screen.getFilesDir() + "/asset/html/Other.htm";
        List<String> opened = new ArrayList<>();
        for (String link : new String[] {"tel:10086", "tel://10086", "http://example.com/hotel.htm", local}) {
            client.shouldOverrideUrlLoading(view(screen), link);
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() == null) {
                    opened.add(i.getAction() + " " + i.getDataString());
                }
            }
        }
        assertEquals("[" + Intent.ACTION_CALL + " tel:10086, " + Intent.ACTION_CALL + " tel:10086, "
                + Intent.ACTION_VIEW + " http://example.com/hotel.htm]", opened.toString());
        assertEquals(local, url(screen));
    }

    /** MrCarOpenAPPPage scancarnum opens the scanner; the plate it returns goes to ScanCarNumCallback. */
    static Intent scan(Activity screen) throws Exception {
        String open = "{\"APPParams\":{\"OpenObject\":\"scancarnum\",\"NextPageURL\":\"html/Manual.htm\"}}";
        call(screen, "MrCarOpenAPPPage", open);
        Intent scanner = started(ScanCameraActivity.class);
        assertEquals(open + " true", scanner.getStringExtra("APPParams") + " " + scanner.getBooleanExtra("camera", false));
        assertEquals("0", callback(screen).getString("rescode"));
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("CarPlate", "粤B12345").putExtra("APPParams", open));
        JSONObject plate = callback(screen, "ScanCarNumCallback");
        assertEquals("粤B12345 scancarnum", plate.getString("resdata") + " "
                + plate.getJSONObject("reqdata").getJSONObject("APPParams").getString("OpenObject"));
        return scanner;
    }
}
