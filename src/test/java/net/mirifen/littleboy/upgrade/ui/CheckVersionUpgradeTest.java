/*
 * Runs CheckAppVersionUpgrade (key "upgradeapp") and CheckVersionUpgrade (key HOME) against the
 * release table StubServer serves. Each check finishes later on the main looper, so the tests poll
 * with idleUntil. They then read the effects: the UpgradeActivity intent with its UpGradeInfo and
 * data_key_url, "upgradeBC" broadcasts, toasts, the latest dialog, and the "VCode", "zipVCode" and
 * "checkUpdateType" preferences. appVersion and sysVersion are fields on the shared singleton that
 * tests overwrite, so setUp saves them and restore puts them back.
 */
package net.mirifen.littleboy.upgrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.StubServer;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertDialog;
import net.mirifen.littleboy.upgrade.mgr.CheckVersionTask;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Both checkers against the stub server's release table (app 1.1, bundle 1.0.1). */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionUpgradeTest {

    static final String HOME = "html/Login/Login.htm";
    /**
     * Today in yyyyMMdd form, in the local time zone, used as the record time that marks an update
     * as put off today.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    private Application app;
    private Activity activity;
    private final CheckAppVersionUpgrade appCheck = CheckAppVersionUpgrade.getInstance();
    private String appVersion;
    private int sysVersion;

    /** Runs the main looper until done holds or ms have passed. */
    static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Checks the condition before each idle and returns its final value, so a timeout gives
        // false rather than an exception and the caller decides whether to assert.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Counts every "upgradeBC" broadcast the application has sent so far, so the tests compare
     * totals rather than new ones.
     */
    static long upgradeBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "upgradeBC".equals(i.getAction())).count();
    }

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appVersion = appCheck.appVersion;
        sysVersion = appCheck.sysVersion;
    }

    @After
    public void restore() {
        appCheck.appVersion = appVersion;
        appCheck.sysVersion = sysVersion;
    }

    private Intent started() {
        // peek does not consume, so started() can be called repeatedly and see the same intent.
        return shadowOf(activity).peekNextStartedActivity();
    }

    private UpGradeInfo info(Intent intent) {
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("UpGradeInfo");
    }

    @Test
    public void appCheckOpensTheUpgradeScreenForANewerVersion() throws Exception {
        appCheck.checkVersion(activity, false, true, "upgradeapp");
        // Puts the latest toast in the failure message, so a timed-out check shows what the
        // checker reported.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> started() != null, 20000));
        UpGradeInfo info = info(started());
        assertEquals("1.1", info.getVersion());
        // The release's device filter is 19; appCheckBlocksADeviceBelowTheFilter sets sysVersion
        // to 18 to fall below it.
        assertEquals("19", info.getLastVersionFilter().getAndroid_device_version());
        assertEquals("upgradeapp", started().getStringExtra("data_key_url"));
        // The offered version is recorded under VCode/versionCode when the screen opens.
        assertEquals("1.1", prefs("VCode").getString("versionCode", ""));
        assertEquals(0, upgradeBroadcasts());
    }

    @Test
    public void appCheckOnlyBroadcastsForTheSameSkippedOrPutOffVersion() throws Exception {
        // With the current version equal to the offered 1.1, the check toasts that there is no new
        // version and sends one broadcast.
        appCheck.appVersion = "1.1";
        appCheck.checkVersion(activity, true, true, "upgradeapp");
        assertTrue(idleUntil(() -> upgradeBroadcasts() == 1, 20000));
        assertEquals(app.getString(R.string.mod_update_no_new_version), ShadowToast.getTextOfLatestToast());
        assertFalse("the waiting dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        appCheck.appVersion = "1.0";
        // A skipVersion equal to the offered 1.1 also ends in a broadcast and no upgrade screen,
        // even though 1.0 is older.
        prefs("VCode").edit().putString("skipVersion", "1.1").commit();
        appCheck.checkVersion(activity, true, true, "upgradeapp");
        assertTrue(idleUntil(() -> upgradeBroadcasts() == 2, 20000));
        assertFalse("the waiting dialog is closed", ShadowDialog.getLatestDialog().isShowing());

        // isAppUpdate 1 with today's appRecordTime means put off today, so the broadcast goes out
        // during checkVersion itself, with no request and no dialog.
        prefs("checkUpdateType").edit().putInt("isAppUpdate", 1).putString("appRecordTime", TODAY).commit();
        ShadowDialog.reset();
        appCheck.checkVersion(activity, true, true, "upgradeapp");
        assertEquals("sent at once", 3, upgradeBroadcasts());
        assertNull("no request, so no waiting dialog", ShadowDialog.getLatestDialog());
        // Idles for 1.5 seconds to show that no upgrade screen opens later either.
        idleUntil(() -> false, 1500);
        assertNull(started());
    }

    @Test
    public void appCheckOpensTheUpgradeScreenForAReleaseWithoutFilterAndBroadcastsForNoRelease() throws Exception {
        // The anonymous subclass reaches parseResponse through a local parse method; the JSON has
        // no LastVersionFilter.
        UpGradeInfo vo = new CheckVersionTask() {
            UpGradeInfo parse(String json) throws Exception {
                return parseResponse(new JSONObject(json));
            }
        }.parse("{\"ResData\":{\"ID\":2,\"Version\":\"1.1\",\"VersionDesc\":\"\",\"Source\":\"StoreAssistant_android\","
                + "\"FileUrl\":\"littleboy.apk\",\"ForcedUpdating\":0}}");
        appCheck.checkVersion(activity, false, false, "upgradeapp");
        // Feeds results straight into the task the check created, skipping the network: a release
        // without a filter still opens the screen, and null only sends a broadcast.
        CheckVersionTask task = ReflectionHelpers.getField(appCheck, "checkVersionTask");
        task.onSuccess(vo);
        assertEquals("1.1", info(started()).getVersion());
        task.onSuccess(null);
        assertEquals(1, upgradeBroadcasts());
    }

    @Test
    public void appCheckBlocksADeviceBelowTheFilter() throws Exception {
        // 18 is below the release's filter of 19, so the check shows a CommonAlertDialog, sends a
        // broadcast and opens no screen.
        appCheck.sysVersion = 18;
        appCheck.checkVersion(activity, false, true, "upgradeapp");
        assertTrue(idleUntil(() -> upgradeBroadcasts() == 1, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonAlertDialog && dialog.isShowing());
        assertNull(started());
    }

    @Test
    public void bundleCheckOpensTheUpgradeScreenForAnotherVersion() throws Exception {
        // With HOME as the key, the bundle checker offers 1.0.1, records it under
        // zipVCode/zipVersion and sends no broadcast.
        CheckVersionUpgrade.getInstance().checkVersion(activity, false, true, HOME);
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> started() != null, 20000));
        UpGradeInfo info = info(started());
        assertEquals("1.0.1", info.getVersion());
        assertEquals("1.0.1", info.getLastVersionFilter().getAndroid_app_version());
        assertEquals(HOME, started().getStringExtra("data_key_url"));
        assertEquals("1.0.1", prefs("zipVCode").getString("zipVersion", ""));
        assertEquals("no broadcast for the bundle", 0, upgradeBroadcasts());
    }

    @Test
    public void bundleCheckKeepsQuietForTheStoredSkippedOrPutOffVersion() throws Exception {
        // A zipCurVersion equal to the offered 1.0.1 opens nothing; the clear before
        // zipSkipVersion below makes the skip the only stored state.
        prefs("zipVCode").edit().putString("zipCurVersion", "1.0.1").commit();
        CheckVersionUpgrade.getInstance().checkVersion(activity, true, true, HOME);
        assertTrue("the waiting dialog is closed", idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        prefs("zipVCode").edit().clear().putString("zipSkipVersion", "1.0.1").commit();
        CheckVersionUpgrade.getInstance().checkVersion(activity, true, true, HOME);
        assertTrue("the waiting dialog is closed", idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertNull(started());
        assertEquals("a skipped version is not recorded", "", prefs("zipVCode").getString("zipVersion", ""));

        // isZipUpdate 1 with today's zipRecordTime puts the bundle check off, so no request is
        // made and no dialog appears.
        prefs("checkUpdateType").edit().putInt("isZipUpdate", 1).putString("zipRecordTime", TODAY).commit();
        ShadowDialog.reset();
        CheckVersionUpgrade.getInstance().checkVersion(activity, true, true, HOME);
        assertNull("no request, so no waiting dialog", ShadowDialog.getLatestDialog());
    }
}
