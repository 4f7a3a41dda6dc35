/*
 * Robolectric tests of start-up behaviour. The first checks that the application starts
 * WifiService and that the recognition wrapper reports 0. The second checks that WifiService saves
 * the old sleep policy, overrides it, and holds a lock only while it is alive. The third checks
 * that coming to the foreground on a new day sets canUpdate, and that going to the background
 * clears it and stores today's date.
 */
package net.mirifen.littleboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import net.mirifen.littleboy.base.utils.RecogServiceWrapper;
import net.mirifen.littleboy.webview.ui.WifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LittleBoyApplicationTest {

    @Test
    public void appStartsItsServicesAndBindsTheEngine() {
        LittleBoyApplication app = (LittleBoyApplication) RuntimeEnvironment.getApplication();
        // Idling the main looper runs the work the application posted during start-up, so its
        // effects are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        boolean wifiStarted = false;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // Any started intent naming WifiService is enough; other services may be started as
            // well.
            wifiStarted |= WifiService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(wifiStarted);
        assertEquals(0, RecogServiceWrapper.instance().getPID());
    }

    @Test
    public void wifiServiceKeepsWifiAwakeAndRemembersThePolicy() {
        Context app = RuntimeEnvironment.getApplication();
        // A starting policy that is neither the default nor never lets the test tell the saved
        // value apart from both.
        Settings.System.putInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED);
        ServiceController<WifiService> service = Robolectric.buildService(WifiService.class).create();

        assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED, WifiService.wifiSleepValue);
        assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER, Settings.System.getInt(app.getContentResolver(),
                Settings.Global.WIFI_SLEEP_POLICY, -1));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Exactly one lock is active while the service lives, and none after destroy, so onDestroy
        // releases the lock that onCreate took.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        service.destroy();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void foregroundOnANewDaySetsCanUpdateAndBackgroundStoresTheDate() {
        LittleBoyApplication app = (LittleBoyApplication) RuntimeEnvironment.getApplication();
        // A stored date far in the past makes the first foreground count as a new day.
        app.getSharedPreferences("toBackTime", Context.MODE_PRIVATE).edit().putString("toBackTime", "20000101").commit();
        LittleBoyApplication.canUpdate = false;

        // Creating and starting an activity brings the app to the foreground, which is what should
        // set canUpdate.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(LittleBoyApplication.canUpdate);

        screen.stop();
        // Stopping the only started activity sends the app to the background.
        assertFalse(LittleBoyApplication.canUpdate);
        String stored = app.getSharedPreferences("toBackTime", Context.MODE_PRIVATE).getString("toBackTime", "");
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), stored);

        screen.start();
        // Starting again on the same day finds today's date already stored, so canUpdate stays
        // false.
        assertFalse("same day: no new update check", LittleBoyApplication.canUpdate);
    }
}
