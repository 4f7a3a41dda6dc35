/*
 * Ends the app in one call: AppExit first calls clear on the LittleBoyApplication instance, then
 * kills its own process.
 */
package net.mirifen.littleboy.base.helper;

import android.content.Context;

import net.mirifen.littleboy.LittleBoyApplication;

/**
 * Ends the app: every open activity is finished, then the process.
 */
public class AppManagerHelper {

    private static AppManagerHelper instance = new AppManagerHelper();

    private AppManagerHelper() {}

    public static AppManagerHelper getAppManager() {
        return instance;
    }

    public void AppExit(Context context) {
        // Comes first so the clear step is done before the process is ended.
        LittleBoyApplication.getInstance().clear();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
