/*
 * Provides typed lookups on an `org.json` `JSONObject` that never throw. A null object, an empty
 * key, a missing key or an unconvertible value yields 0 for the numeric getters and null for the
 * string getter, after printing the stack trace. A stored 0 and a missing field therefore look the
 * same to callers.
 */
package net.mirifen.littleboy.base.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * json的工具类
 */
public class JsonUtils {

    /**
     * 根据字段名，从json对象中获取int值
     *
     * @param jsonObject 返回的json对象
     * @param column     字段名称
     * @return 字段对应的int值
     */
    public static int getIntFromJson(JSONObject jsonObject, String column) {
        int result = 0;
        if (jsonObject != null && !TextUtils.isEmpty(column)) {
            try {
                // `getInt` accepts numeric strings and truncates fractions, so both `"12"` and
                // `12.9` yield 12.
                result = jsonObject.getInt(column);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据字段名，从json对象中获取double值
     *
     * @param jsonObject 返回的json对象
     * @param column     字段名称
     * @return 字段对应的double值
     */
    public static double getDoubleFromJson(JSONObject jsonObject, String column) {
        double result = 0;
        if (jsonObject != null && !TextUtils.isEmpty(column)) {
            try {
                // Numeric strings are parsed, so `"2.5"` yields 2.5.
                result = jsonObject.getDouble(column);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据字段名，从json对象中获取long值
     *
     * @param jsonObject 返回的json对象
     * @param column     字段名称
     * @return 字段对应的long值
     */
    public static long getLongFromJson(JSONObject jsonObject, String column) {
        long result = 0;
        if (jsonObject != null && !TextUtils.isEmpty(column)) {
            try {
                // As with the int getter, fractions are truncated, so 7.8 yields 7.
                result = jsonObject.getLong(column);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据字段名，从json对象中获取String值
     *
     * @param jsonObject 返回的json对象
     * @param column     字段名称
     * @return 字段对应的String值
     */
    public static String getStringFromJson(JSONObject jsonObject, String column) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(column)) {
            try {
                // Non-string values are converted to their text, so a stored number 5 yields `"5"`
                // rather than failing.
                result = jsonObject.getString(column);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
