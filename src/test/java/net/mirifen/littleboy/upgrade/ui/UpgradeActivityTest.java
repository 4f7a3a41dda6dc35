/*
 * Tests UpgradeActivity and SilentUpgrade with intents from intent(). Each intent holds an
 * UpGradeInfo for version 1.0.1, a file under Update_URL, a forced-updating level, and a
 * data_key_url of either HOME for the bundle or "upgradeapp" for the app. Download tests start
 * StubServer and compare the results with the served bytes: a zip must be unpacked under
 * filesDir/asset with zipCurVersion recorded, and an apk must lead to an install intent. Other
 * tests cover the later and skip choices stored in preferences, the failure toast, and how levels
 * 1 and 3 change the screen. For level 3, the static LittleBoyApplication.canUpdate and canUpdate2
 * flags take part in whether the screen hands over to SilentUpgrade.
 */
package net.mirifen.littleboy.upgrade.ui;

import static net.mirifen.littleboy.upgrade.ui.CheckVersionUpgradeTest.HOME;
import static net.mirifen.littleboy.upgrade.ui.CheckVersionUpgradeTest.TODAY;
import static net.mirifen.littleboy.upgrade.ui.CheckVersionUpgradeTest.idleUntil;
import static net.mirifen.littleboy.upgrade.ui.CheckVersionUpgradeTest.prefs;
import static net.mirifen.littleboy.upgrade.ui.CheckVersionUpgradeTest.upgradeBroadcasts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.base.ui.progressbar.CircleProgressView;
import net.mirifen.littleboy.upgrade.vo.LastVersionFilter;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;
import net.mirifen.littleboy.webview.ui.LoginActivity;
import net.mirifen.littleboy.webview.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** UpgradeActivity and SilentUpgrade, downloading the stub server's release files. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    static final String ZIP = "LittleBoy2.zip";

    private static Intent intent(Class<? extends Activity> screen, String file, int forced, String home) {
        UpGradeInfo info = new UpGradeInfo();
        info.setVersion("1.0.1");
        info.setVersionDesc("资源包更新");
        // The download URL and served() use the same Update_URL prefix, so the comparisons read
        // exactly what the screen downloaded.
        info.setFileUrl(LittleBoyConfig.BASE.Update_URL + file);
        info.setForcedUpdating(forced);
        // An empty filter is enough for the screen.
        info.setLastVersionFilter(new LastVersionFilter());
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("UpGradeInfo", info).putExtra("data_key_url", home);
    }

    private static UpgradeActivity open(int forced, String file, String home) {
        return Robolectric.buildActivity(UpgradeActivity.class, intent(UpgradeActivity.class, file, forced, home)).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static byte[] served(String file) throws Exception {
        // Reads over HTTP rather than from disk, so the expected bytes are whatever StubServer
        // returns for the file.
        try (InputStream in = new URL(LittleBoyConfig.BASE.Update_URL + file).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Clicks "experience" and waits until all six parts are in and "install" is offered. */
    private static TextView download(UpgradeActivity screen) throws Exception {
        TextView install = screen.findViewById(R.id.tv_install);
        click(screen, R.id.tv_experience);
        // The install view becomes visible right after the click; the wait is on its text, which
        // changes only when the download completes.
        assertEquals(View.VISIBLE, install.getVisibility());
        assertTrue(idleUntil(() -> "立即体验".contentEquals(install.getText()), 30000));
        return install;
    }

    private static void assertBundleUnpacked(Activity screen) throws Exception {
        // The unpacked HOME page must match the server's source page byte for byte; the source
        // path is relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/pages", HOME)),
                Files.readAllBytes(new File(screen.getFilesDir(), "asset/" + HOME).toPath()));
        assertEquals("1.0.1", prefs("zipVCode").getString("zipCurVersion", ""));
    }

    @Test
    public void experienceDownloadsUnzipsTheBundleAndGoesToLogin() throws Exception {
        StubServer.start();
        // zipVersion is preset to the offered version, as a bundle check would have recorded it
        // before opening this screen.
        prefs("zipVCode").edit().putString("zipVersion", "1.0.1").commit();
        UpgradeActivity screen = open(0, ZIP, HOME);
        assertEquals("最新版本(1.0.1)", ((TextView) screen.findViewById(R.id.tv_upgrade_ver)).getText().toString());
        TextView install = download(screen);
        CircleProgressView circle = screen.findViewById(R.id.circleProgressbar);
        // The circle's maximum equals the zip's length in bytes, so progress is counted in bytes.
        assertEquals(served(ZIP).length, circle.getMaxProgress());

        // Install unpacks the bundle, opens LoginActivity with the same home key and finishes the
        // screen.
        install.performClick();
        assertBundleUnpacked(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HOME, next.getStringExtra("data_key_url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void experienceDownloadsTheApkAndFiresTheInstall() throws Exception {
        StubServer.start();
        UpgradeActivity screen = open(0, "littleboy.apk", "upgradeapp");
        download(screen).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries the apk MIME type, and its data path points at the downloaded
        // file, compared byte for byte below.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(served("littleboy.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndCloses() throws Exception {
        StubServer.start();
        // Level 1 with a file the server does not have must end in the failure toast and a finish;
        // SilentUpgrade at level 3 below must do the same.
        UpgradeActivity screen = open(1, "missing.zip", HOME);
        click(screen, R.id.tv_experience);
        assertTrue(idleUntil(screen::isFinishing, 10000));
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        SilentUpgrade silent = Robolectric.buildActivity(SilentUpgrade.class, intent(SilentUpgrade.class, "missing.zip", 3, HOME)).setup().get();
        assertTrue(idleUntil(silent::isFinishing, 10000));
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterAndSkipRecordTheChoiceAndBroadcastForTheAppOnly() {
        // skipVersion is expected to become "1.1", which is the stored versionCode, not the 1.0.1
        // in UpGradeInfo; zipSkipVersion likewise comes from the stored zipVersion.
        prefs("VCode").edit().putString("versionCode", "1.1").commit();
        prefs("zipVCode").edit().putString("zipVersion", "1.0.1").commit();
        // Four screens in all: refuse and skip, for the app and for the bundle.
        for (String home : new String[]{"upgradeapp", HOME}) {
            for (int button : new int[]{R.id.tv_Refuse, R.id.tv_skip}) {
                UpgradeActivity screen = open(0, ZIP, home);
                click(screen, button);
                assertTrue(screen.isFinishing());
            }
        }
        // Both kinds end up marked as put off with today's record time.
        assertEquals(1, prefs("checkUpdateType").getInt("isAppUpdate", 0));
        assertEquals(TODAY, prefs("checkUpdateType").getString("appRecordTime", ""));
        assertEquals(1, prefs("checkUpdateType").getInt("isZipUpdate", 0));
        assertEquals(TODAY, prefs("checkUpdateType").getString("zipRecordTime", ""));
        assertEquals("1.1", prefs("VCode").getString("skipVersion", ""));
        assertEquals("1.0.1", prefs("zipVCode").getString("zipSkipVersion", ""));
        // Two broadcasts, one for each app screen and none for the bundle screens.
        assertEquals(2, upgradeBroadcasts());
    }

    @Test
    public void forcedUpdatingOffersOnlyExperienceOrHandsOnToSilentUpgrade() {
        UpgradeActivity screen = open(1, ZIP, HOME);
        // Level 1 hides refuse, skip and install, leaving only experience.
        for (int id : new int[]{R.id.tv_Refuse, R.id.tv_skip, R.id.tv_install}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_experience).getVisibility());

        // With both flags false, a level-3 screen finishes at once and starts nothing.
        LittleBoyApplication.canUpdate = false;
        LittleBoyApplication.canUpdate2 = false;
        screen = open(3, ZIP, HOME);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        LittleBoyApplication.canUpdate2 = true;
        // With canUpdate2 true, the level-3 screen starts SilentUpgrade with the home key and
        // clears canUpdate2.
        screen = open(3, ZIP, HOME);
        Intent silent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SilentUpgrade.class.getName(), silent.getComponent().getClassName());
        assertEquals(HOME, silent.getStringExtra("data_key_url"));
        assertFalse(LittleBoyApplication.canUpdate2);
    }

    @Test
    public void silentUpgradeDownloadsUnzipsAndGoesToMainWithAToken() throws Exception {
        StubServer.start();
        prefs("zipVCode").edit().putString("zipVersion", "1.0.1").commit();
        // The stored token JSON has a Token field; this test expects MainActivity once the
        // download and unpacking finish.
        prefs("note_properties").edit().putString("token", "{\"Token\":\"t-1\"}").commit();
        SilentUpgrade screen = Robolectric.buildActivity(SilentUpgrade.class, intent(SilentUpgrade.class, ZIP, 3, HOME)).setup().get();
        // peek waits without consuming, and the next line then takes the started intent.
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 30000));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("更新完成", ((TextView) screen.findViewById(R.id.silent_txt)).getText().toString());
        assertBundleUnpacked(screen);
    }
}
