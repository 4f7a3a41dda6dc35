/*
 * Exercises MainActivity against StubServer with a go-back callback stored ahead of time. setUp
 * saves goback_callback and its parameter before creating the activity, so the first resume has a
 * callback to run. The tests cover that callback, the upgrade check, the back-key snackbar,
 * building CacheData.db from an unpacked zip, and the H5 bridge calls played through Page. Shared
 * preferences and the static HTTP_SERVER_URL carry state from one bridge call to the next within a
 * test.
 */
package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.upgrade.ui.UpgradeActivity;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        StubServer.start();
        // commit writes synchronously, so the values exist before the activity reaches onResume.
        Page.prefs().edit().putString("goback_callback", "OnBack").putString("goback_callback_param", "{\"a\":1}").commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("data_key_url", "html/Home.htm").putExtra("from", "login")).setup().get();
    }

    @Test
    public void resumeRunsTheStoredCallbackAndTheVersionCheckAndBackWarnsFirst() throws Exception {
        // On resume, the stored name and parameter become one javascript:AndroidCallback call,
        // with the JSON parameter escaped as a JS string literal.
        assertEquals("javascript:AndroidCallback(\"OnBack\",\"{\\\"a\\\":1}\")", Page.url(main));
        // The stored callback is reset to an empty string, so it runs only on this resume.
        assertEquals("", Page.prefs().getString("goback_callback", null));
        UpGradeInfo app = Page.started(UpgradeActivity.class).getParcelableExtra("UpGradeInfo");
        assertEquals("StoreAssistant_android 1.1", app.getVerSource() + " " + app.getVersion());

        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling lets the snackbar that the back key posted actually show before its text is read.
        Page.idle();
        TextView snack = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.common_exit_app_msg), snack.getText().toString()); // a second back exits
    }

    @Test
    public void getCacheDataBuildsCacheDbFromTheInitCacheZip() throws Exception {
        // The cache build runs off the main thread and ends with the "Create succeeded" toast, so
        // the test waits for that toast.
        main.getCacheData("{\"Params\":{\"ShopID\":\"1\"}}");
        Page.await(() -> "Create succeeded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(main.getExternalFilesDir("littleboy/unzip/"), "asset/data.json").isFile());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("CacheData.db").getPath(), null, 0);
        // The shipped init data adds up to four rows across the four tables; the query sums their
        // counts.
        assertEquals(4, DatabaseUtils.longForQuery(db, "select (select count(*) from FittingItems)+(select count(*) from ServiceItems)"
                + "+(select count(*) from Cars)+(select count(*) from Customers)", null));
        assertEquals("张三", DatabaseUtils.stringForQuery(db, "select Name from Customers", null));
        db.close();

        // built again in this process (its file gone), from data with an empty array: that table is left out
        File dir = main.getExternalFilesDir("littleboy/unzip/"), zip = new File(dir, "again.zip");
        // try-with-resources closes the zip, writing out its entry and directory before the
        // extraction reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("data.json"));
            out.write("{\"FittingItems\":[],\"ServiceItems\":[],\"Cars\":[],\"Customers\":[{\"Name\":\"李四\"}]}".getBytes("UTF-8"));
        }
        // Deleting the database forces a fresh build. Resetting toasts makes await wait for the
        // new "Create succeeded" rather than the earlier one.
        main.deleteDatabase("CacheData.db");
        ShadowToast.reset();
        // ZipExtractorTask is an inner class of MainActivity, so it is created through the
        // activity instance.
        main.new ZipExtractorTask(zip.getPath(), dir + "/asset", main, true).execute();
        Page.await(() -> "Create succeeded".equals(ShadowToast.getTextOfLatestToast()));
        db = SQLiteDatabase.openDatabase(main.getDatabasePath("CacheData.db").getPath(), null, 0);
        assertEquals("李四", DatabaseUtils.stringForQuery(db, "select Name from Customers", null));
        db.close();
    }

    @Test
    public void answersThePage() throws Exception {
        assertEquals("1.0.1", Page.request(main, "2").getJSONObject("ResData").getString("Version"));
        assertEquals("http://127.0.0.1:50102/", LittleBoyConfig.BASE.HTTP_SERVER_URL); // IPType 2: MrCarPlatformAddress
        Page.playTwoRequests(main);

        // PageJump: without a token to Login, with one to a web screen, once a home page is set to Main
        String jump = "{\"APPParams\":{\"JumpURL\":\"html/Item.htm\"}}";
        // Without a token, the jump goes to LoginActivity with the target URL, and the whole jump
        // JSON is stored under jump_page_param.
        Page.call(main, "MrCarPageJump", jump);
        assertEquals("html/Item.htm", Page.started(LoginActivity.class).getStringExtra("data_key_url"));
        assertEquals(jump, Page.prefs().getString("jump_page_param", ""));
        Page.prefs().edit().putString("token", "{\"Token\":\"t1\"}").commit();
        Page.call(main, "MrCarPageJump", jump);
        assertEquals("html/Item.htm", Page.started(WebViewActivity.class).getStringExtra("data_key_url"));
        // playStore stores html/Home.htm as the home page, which makes the next jump start
        // MainActivity with from set to login.
        Page.playStore(main);
        Page.call(main, "MrCarPageJump", jump);
        Intent home = Page.started(MainActivity.class);
        assertEquals("html/Item.htm login", home.getStringExtra("data_key_url") + " " + home.getStringExtra("from"));

        // MrCarBack: back in the web view, or Main at the stored home page
        shadowOf(Page.view(main)).setCanGoBack(true);
        Page.call(main, "MrCarBack", "{\"APPParams\":{\"IsGoHomePage\":\"0\",\"IsDestroy\":\"0\"}}");
        assertEquals(1, shadowOf(Page.view(main)).getGoBackInvocations());
        assertEquals("0", Page.callback(main).getJSONObject("reqdata").getJSONObject("APPParams").getString("IsGoHomePage"));
        // IsGoHomePage "1" starts MainActivity at the home page that playStore stored.
        Page.call(main, "MrCarBack", "{\"APPParams\":{\"IsGoHomePage\":\"1\",\"IsDestroy\":\"0\"}}");
        assertEquals("html/Home.htm", Page.started(MainActivity.class).getStringExtra("data_key_url"));

        // The scan helper returns the scanner intent; its ManualCarNum extra carries the
        // NextPageURL of the open request.
        assertEquals("html/Manual.htm", Page.scan(main).getStringExtra("ManualCarNum"));
        // Checks the web view client's link handling for this screen as well.
        Page.playLinks(main);
    }
}
