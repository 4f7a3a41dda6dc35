/*
 * A lazily made singleton with no state: both getters read Build's fields, the model name and the
 * Android release string.
 */
package net.mirifen.littleboy.base.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device's model and system version, as the requests send them.
 */
public class PhoneManager {

    private static PhoneManager instance;

    private PhoneManager() {}

    public static synchronized PhoneManager getPhoneManage(Context context) {
        if (instance == null) {
            instance = new PhoneManager();
        }
        return instance;
    }

    public String getPhoneModelName() {
        return Build.MODEL;
    }

    public String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
