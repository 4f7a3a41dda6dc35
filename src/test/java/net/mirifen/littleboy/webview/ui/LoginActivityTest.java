/*
 * Exercises LoginActivity against StubServer. setUp opens it on the login page, and the tests
 * cover its load URL, both upgrade checks, the back-key toast, the asset download button, and the
 * H5 bridge calls played through Page. Page.started drains started intents up to the wanted
 * screen, so UpgradeActivity starts from version checks do not hide later screens. Static config
 * such as HTTP_SERVER_URL and Update_URL is set by the screen itself and checked afterwards.
 */
package net.mirifen.littleboy.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertDialog;
import net.mirifen.littleboy.upgrade.ui.UpgradeActivity;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        StubServer.start();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("data_key_url", "html/Login/Login.htm")).setup().get();
    }

    @Test
    public void loadsItsPageChecksBothVersionsAndWarnsBeforeExit() throws Exception {
        assertEquals("file:///" + login.getFilesDir() + "/asset/html/Login/Login.htm", Page.url(login));
        // on resume: Update_URL from the config file, then the app check finds 1.1 for this 1.0
        UpGradeInfo app = Page.started(UpgradeActivity.class).getParcelableExtra("UpGradeInfo");
        assertEquals("StoreAssistant_android 1.1", app.getVerSource() + " " + app.getVersion());
        assertEquals("http://127.0.0.1:20102/", LittleBoyConfig.BASE.Update_URL);
        // upgradeBC runs the bundle check (bundle 1.0.0 of Config.txt, 1.0.1 on the server)
        login.sendBroadcast(new Intent("upgradeBC"));
        // The second UpgradeActivity start, from the bundle check, carries the current page URL as
        // data_key_url.
        Intent bundle = Page.started(UpgradeActivity.class);
        UpGradeInfo zip = bundle.getParcelableExtra("UpGradeInfo");
        assertEquals("LittleBoy 1.0.1", zip.getVerSource() + " " + zip.getVersion());
        assertEquals("html/Login/Login.htm", bundle.getStringExtra("data_key_url"));

        // onKeyUp is called directly, so the toast appears without a real key dispatch.
        login.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast()); // a second back within 2 s exits
    }

    @Test
    public void theAssetButtonDownloadsAndUnpacksTheBundle() throws Exception {
        login.findViewById(R.id.btn_asset).performClick();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        ((View) ReflectionHelpers.getField(dialog, "confirmButton")).performClick();
        File page = new File(login.getFilesDir(), "asset/html/Login/Login.htm");
        // The download and unpacking run off the main thread, so the test waits until the login
        // page file has been written.
        Page.await(page::exists);
        assertFalse(dialog.isShowing());
        // After unpacking, the dialog is closed and the downloaded LittleBoy2.zip no longer
        // exists.
        assertFalse(new File(login.getExternalFilesDir("littleboy/unzip/"), "LittleBoy2.zip").exists());
    }

    @Test
    public void answersThePage() throws Exception {
        // The result data is the server's whole JSON answer, so Version sits under ResData inside
        // it.
        assertEquals("1.0.1", Page.request(login, "1").getJSONObject("ResData").getString("Version"));
        assertEquals("http://127.0.0.1:20102/", LittleBoyConfig.BASE.HTTP_SERVER_URL); // IPType 1: InterfaceAddress
        Page.playTwoRequests(login);

        // no home page set yet: the jump opens Login again
        Page.call(login, "MrCarPageJump", "{\"APPParams\":{\"JumpURL\":\"html/Reg.htm\"}}");
        // Before playStore sets a home page, a jump restarts LoginActivity with the target URL and
        // the "updatebtn" extra, and stores the target under jumpUrl.
        Intent again = Page.started(LoginActivity.class);
        assertEquals("html/Reg.htm updatebtn", again.getStringExtra("data_key_url") + " " + again.getStringExtra("updatebtn"));
        assertEquals("html/Reg.htm", Page.prefs().getString("jumpUrl", ""));

        Page.playStore(login);
        // playStore has just stored html/Home.htm as the home page, so the same kind of jump now
        // starts MainActivity with from set to login.
        Page.call(login, "MrCarPageJump", "{\"APPParams\":{\"JumpURL\":\"html/Home.htm\"}}");
        Intent main = Page.started(MainActivity.class);
        assertEquals("html/Home.htm login", main.getStringExtra("data_key_url") + " " + main.getStringExtra("from"));

        Page.call(login, "MrCarBack", "{}"); // restarts at HomePage of Config.txt
        assertEquals("html/Login/Login.htm", Page.started(LoginActivity.class).getStringExtra("data_key_url"));
        // Checks the web view client's link handling for tel:, outside web addresses and local
        // pages.
        Page.playLinks(login);
    }
}
