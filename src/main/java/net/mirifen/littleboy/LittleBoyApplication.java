/*
 * Sets up process-wide services when the app starts and tracks whether the app is in the
 * foreground. onCreate stores the singleton and initialises the X5 web kernel, telephone, HTTP and
 * recognition helpers, and starts WifiService. It then registers lifecycle callbacks that count
 * started activities. When the count leaves zero on a new day, the callbacks set canUpdate. When
 * the count drops back to zero, they save today's date under "toBackTime" and clear both update
 * flags. A separate list, filled by callers through addActivity and removeActivity, backs
 * getLastActivity and clear.
 */
package net.mirifen.littleboy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.mirifen.littleboy.base.helper.TelephoneHelper;
import net.mirifen.littleboy.base.http.volley.HTTPHelper;
import net.mirifen.littleboy.base.utils.LogUtil;
import net.mirifen.littleboy.base.utils.RecogServiceWrapper;
import net.mirifen.littleboy.webview.ui.WifiService;

import roboguice.RoboGuice;

public class LittleBoyApplication extends Application {

    private String TAG = LittleBoyApplication.class.getSimpleName() ;

    /**
     * Kept static so other code can later stop the same WifiService with this intent.
     */
    public static Intent startIntent;
    public static boolean canUpdate = false;
    public static boolean canUpdate2 = false;

    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }

    private static LittleBoyApplication instance;

    private SharedPreferences sharedPreferences;

    /**
     * Number of activities that are started but not yet stopped; 0 means no activity is visible.
     */
    private int count = 0;
    private int mCount = 0;
    /**
     * 0 means the next move to background should still record the date and clear the flags; 1
     * means this was already done. It is only reset to 0 when a return to foreground happens on a
     * new day.
     */
    private int checkCode = 0;

    @Override
    public void onCreate() {
        LogUtil.i(TAG+".onCreate()");

        // Assigned before any helper is initialised, so getInstance() already returns this object
        // while the helpers set themselves up.
        instance = this;
        Context appContext = instance.getApplicationContext();

        // 腾讯浏览器内核初始化
        initTbs();
        TelephoneHelper.getInstance().init(appContext);
        // HTTP请求
        HTTPHelper.getInstance().init(getApplicationContext());
        RecogServiceWrapper.instance().init(appContext);
        RecogServiceWrapper.instance().start();

        startIntent = new Intent(this, WifiService.class);
        startService(startIntent);

        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity a) {

                Log.v("viclee", a + "onActivityStarted");
                // For example, with one activity visible the count is 1, so opening a second one
                // does not count as returning to the foreground.
                if (count == 0) {//当count==0时，说明app切到了前台；
                    Log.v("viclee", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    SharedPreferences share = getSharedPreferences("toBackTime", Context.MODE_PRIVATE);
                    String toBackTime = share.getString("toBackTime", "");
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                    String curTime = sDateFormat.format(new Date());
                    // Day strings are compared as text. A return on the same day as the last saved
                    // background time leaves canUpdate and checkCode unchanged.
                    if (TextUtils.isEmpty(toBackTime) || !curTime.equals(toBackTime)) {
                        canUpdate = true;
                        checkCode = 0;
                    }
                }
                count++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.v("viclee", activity + "onActivityStopped");
                count--;
                // On a second move to background on the same day, checkCode is still 1, so the
                // date is not rewritten and canUpdate2 keeps whatever value it has.
                if (count == 0 && checkCode == 0 ) {//当count==0时，说明app切到了后台
                    Log.v("viclee", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    sharedPreferences = getSharedPreferences("toBackTime", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                    String toBackTime = sDateFormat.format(new Date());
                    editor.putString("toBackTime", toBackTime);
                    // commit() writes synchronously, so the date is stored before the flags below
                    // are cleared.
                    editor.commit();
                    checkCode = 1;
                    canUpdate = false;
                    canUpdate2 = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle arg1) {
                Log.v("viclee", activity + "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v("viclee", activity + "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v("viclee", activity + "onActivityPaused");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v("viclee", activity + "onActivityDestroyed");

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle arg1) {
                Log.v("viclee", activity + "onActivityCreated");
            }
        });
    }

    /**
     * Registers the listener before initX5Environment so the kernel's download and install
     * progress can be logged. None of the callbacks here affect app state; they only log.
     */
    private void initTbs() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtil.i("View是否初始化完成:" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtil.i("X5内核初始化完成");
            }
        };

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LogUtil.i( "腾讯X5内核"+" 下载结束");
            }

            @Override
            public void onInstallFinish(int i) {
                LogUtil.i( "腾讯X5内核"+" 安装完成");
            }

            @Override
            public void onDownloadProgress(int i) {
                LogUtil.i( "腾讯X5内核"+" 下载进度:%" + i);
            }
        });


        //X5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static LittleBoyApplication getInstance() {
        return instance;
    }

    /**
     * Insertion-ordered list maintained only by callers; the lifecycle callbacks above do not
     * touch it.
     */
    private List<Activity> activitys = new LinkedList<Activity>();

    /**
     * Duplicates are ignored, so each activity appears at most once.
     */
    public void addActivity(Activity activity) {
        if (!activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activitys.contains(activity)) {
            activitys.remove(activity);
        }
    }
    //获得最后一个活动的acticity
    public Activity getLastActivity(){
        Activity activity = null;
        try {
            if (activitys != null && activitys.size() != 0) {
                activity = activitys.get(activitys.size()-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return activity;

    }

    //遍历所有Activity并finish
    public void clear() {
        if(activitys.size() > 0) {
            for (Activity a : activitys) {
                if (a != null && !a.isFinishing())
                    a.finish();
            }
        }
        activitys.clear();
        return;
    }
}
