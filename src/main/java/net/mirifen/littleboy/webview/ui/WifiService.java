/*
 * onCreate records the current sleep policy, writes the never-sleep value and takes a
 * high-performance Wi-Fi lock. onDestroy only releases the lock and leaves the sleep setting as it
 * is.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Keeps Wi-Fi awake while the app runs. wifiSleepValue holds the sleep policy found when the
 * service started; the app's exit paths write it back.
 */
public class WifiService extends Service {

    /**
     * Until onCreate has run, this holds the default policy value.
     */
    public static int wifiSleepValue = Settings.Global.WIFI_SLEEP_POLICY_DEFAULT;

    private WifiManager.WifiLock wifiLock;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiSleepValue = Settings.System.getInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
        Settings.System.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "LittleBoy");
        wifiLock.acquire();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed, and
        // onCreate then runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }
}
