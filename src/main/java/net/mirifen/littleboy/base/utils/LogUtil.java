/*
 * Logs any object's string form at info level under one fixed tag; null logs as `"null"`.
 */
package net.mirifen.littleboy.base.utils;

import android.util.Log;

public class LogUtil {
    private static String TAG = "打印日志";

    public static void i(Object object){
        Log.i(TAG, object+"");
    }
}
