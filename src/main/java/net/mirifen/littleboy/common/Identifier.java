package net.mirifen.littleboy.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class Identifier {
    private static SharedPreferences sharedPreferences;

    public static int getIdentifier(Context context) {
        // Must run before the other methods, which read the preferences stored here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences.contains("identity")){
            // The saved value is reused, so the identity stays fixed even if the build values
            // change.
            return sharedPreferences.getInt("identity",0);
        }else{
            // The mask keeps 20 bits, giving 0 to 1048575, so different devices can collide.
            int newIdentity = Math.abs((Build.DEVICE+Build.BRAND+Build.SERIAL + Build.FINGERPRINT).hashCode()&0x000fffff);
            sharedPreferences.edit().putInt("identity",newIdentity).apply();
            return newIdentity;
        }
    }

    public static String getUserBucket(){
        return sharedPreferences.getString("userBucket",null);
    }

    public static void setUserBucket(String userBucket){
        sharedPreferences.edit().putString("userBucket",userBucket).apply();
    }

    public static String getUploadId(){
        return sharedPreferences.getString("uploadId",null);
    }

    public static void setUploadId(String uploadId){
        sharedPreferences.edit().putString("uploadId",uploadId).apply();
    }
}
