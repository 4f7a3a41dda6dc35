package net.mirifen.littleboy.base.utils;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.annotation.Documented;

/**
 * 4.2或以上JS交互接口
 *
 * @see Build.VERSION_CODES#JELLY_BEAN_MR1
 */
@Documented
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@JavaScriptInterface
public @interface JavaScriptInterface {
}
