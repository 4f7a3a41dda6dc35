/*
 * Stores a first-start flag in the private "note_properties" preferences and reads the current H5
 * bundle version from the separate "zipVCode" preferences through the application instance.
 */
package net.mirifen.littleboy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.mirifen.littleboy.LittleBoyApplication;

public class SharedUtils {
	private static final String BASE_PROPERTIES = "note_properties";
	private static final String APP_IS_FIRST_START = "app_is_first_start";

    /**
     * Returns false when the flag was never stored.
     */
    public static boolean getAppIsFirstStartFlag(Context context) {
       return context.getSharedPreferences(BASE_PROPERTIES, Context.MODE_PRIVATE).getBoolean(SharedUtils.APP_IS_FIRST_START,false);
    }

	public static void putAppIsFirstStartFlag(Context context, boolean is_first_start) {
		SharedPreferences preferences = context.getSharedPreferences(BASE_PROPERTIES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SharedUtils.APP_IS_FIRST_START, is_first_start);
		// apply writes to disk in the background, but later reads in this process see the value at
		// once.
		editor.apply();
	}

	/**
	 * Sets the flag and blanks the stored "user_password" in a single commit.
	 */
	public static void resetLoginInfo(Context context, boolean is_first_start) {
		SharedPreferences preferences = context.getSharedPreferences(BASE_PROPERTIES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SharedUtils.APP_IS_FIRST_START, is_first_start);
		editor.putString("user_password", "");
		editor.apply();
	}

	/**
	 * The H5 bundle version last unpacked, as the upgrade screens store it.
	 */
	public static String getZipCurVersion() {
		// Returns "" when no version has been stored.
		return LittleBoyApplication.getInstance().getSharedPreferences("zipVCode", Context.MODE_PRIVATE).getString("zipCurVersion", "");
	}

}
