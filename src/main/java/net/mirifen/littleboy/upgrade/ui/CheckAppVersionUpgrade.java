/*
 * Asks the server for a newer app build, then opens the upgrade screen, warns that the device's
 * SDK is too old, or sends the "upgradeBC" broadcast. One shared instance holds the calling
 * activity and options. checkVersion may skip the request for the day; otherwise it fills the
 * task's parameters and starts it. The task's callbacks then work on that stored state: onStart
 * shows an optional progress dialog, onSuccess decides the outcome from the skipped version, the
 * local version name and the minimum SDK filter, and onError shows a network toast.
 */
package net.mirifen.littleboy.upgrade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.helper.AppManagerHelper;
import net.mirifen.littleboy.base.helper.TelephoneHelper;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertDialog;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.upgrade.mgr.CheckVersionTask;
import net.mirifen.littleboy.upgrade.vo.LastVersionFilter;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.json.JSONObject;

public class CheckAppVersionUpgrade {

    private static CheckAppVersionUpgrade instance = new CheckAppVersionUpgrade();
    public UpGradeInfo upGradeInfo = new UpGradeInfo();
    /**
     * Set when a request starts and cleared when a result or an error arrives, or when
     * checkVersion fails. Being static, it belongs to the class rather than to the instance.
     */
    private static boolean isRunning = false;
    private Activity context;
    private CommonAlertDialog updateDialog;
    private CommonAlertDialog msgDialog;
    private boolean showWaitingDialog;
    private String mStoragePath;
    private SharedPreferences sharedPreferences;
    /**
     * Read once when the singleton is built. onSuccess compares it as plain text with the server
     * version, so "1.2" and "1.2.0" count as different.
     */
    String appVersion = TelephoneHelper.getInstance().getVersionName(); //客户端本地版本
    int sysVersion = Build.VERSION.SDK_INT;
    String homePage;
    /**
     * Sent on most outcomes that do not open the upgrade screen. A request error, an exception in
     * checkVersion or hasCheck set to false send nothing.
     */
    Intent mIntent = new Intent("upgradeBC");

    public static CheckAppVersionUpgrade getInstance() {
        return instance;
    }

    public void checkVersion(Activity context, boolean hasShowWaitingDialog, boolean hasCheck, String home) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("checkUpdateType", Context.MODE_PRIVATE);
        // A value of 1 allows one request per calendar day: if appRecordTime holds today's
        // yyyyMMdd text, only the broadcast is sent. Any other value, 0 included, or an empty
        // record time goes on to the request.
        int isAppUpdate = sharedPreferences.getInt("isAppUpdate", 0);
        if (isAppUpdate != 0) {
            if (isAppUpdate == 1) {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                String date = sDateFormat.format(new Date());
                String recordTime = sharedPreferences.getString("appRecordTime", "");
                if (!recordTime.equals("")) {
                    if (recordTime.equals(date)) {
                        context.sendBroadcast(mIntent);
                        return;
                    }
                }
            }
        }

        try {
            // Stored before the request so the callbacks, which run later, use this call's
            // activity and options.
            this.context = context;
            showWaitingDialog = hasShowWaitingDialog;
            this.homePage = home;
            if (hasCheck) {

                checkVersionTask.setParams("StoreAssistant_android");
                checkVersionTask.setPlatFormType("StoreAssistant_android");
                checkVersionTask.setVersion(TelephoneHelper.getInstance().getVersionName());

                checkVersionTask.setDeviceOS(getDevOS());

                // The saved token is a JSON string whose Token member is sent. The task object is
                // reused, so an empty saved value or empty member leaves the token from an earlier
                // call in place.
                SharedPreferences uparsetting = context.getSharedPreferences("note_properties", Activity.MODE_PRIVATE);
                String token = uparsetting.getString("token", "");
                if (token.length() > 0) {
                    String localToken = new JSONObject(token).getString("Token");
                    if (localToken.length() > 0) {
                        checkVersionTask.setToken(localToken);
                    }
                }
                checkVersionTask.exec();
            }
        } catch (Exception e) {
            // Malformed token JSON lands here, so the request is not sent and no broadcast
            // follows.
            e.printStackTrace();
            isRunning = false;
        }
    }

    /**
     * 获取android手机型号和操作系统信息：
     */
    private String getDevOS() {
        String phoneModelName = PhoneManager.getPhoneManage(context).getPhoneModelName();
        String systemVersion = PhoneManager.getPhoneManage(context).getPhoneSystemVersion();

        // Gives text of the form model;Android plus the system version. For example, model X with
        // version 9 gives "X;Android9".
        return phoneModelName + ";Android" + systemVersion;
    }

    /**
     * Created once with the singleton and reused for every check, so its fields, showNetworkError
     * included, keep their values across calls.
     */
    private CheckVersionTask checkVersionTask = new CheckVersionTask() {

        private SharedPreferences sharedPreferences;
        private SharedPreferences.Editor editor;
        // Cleared after the first error, so the network toast appears at most once for this task
        // object.
        private boolean showNetworkError = true;

        @Override
        public void onStart() {
            super.onStart();
            isRunning = true;
            if (showWaitingDialog) {
                // Kept in msgDialog so that onSuccess or onError can cancel it.
                msgDialog = new CommonAlertDialog(context, CommonAlertDialog.PROGRESS_TYPE, false);
                msgDialog.setTitleText(context.getResources().getString(R.string.mod_update_check_upgrade));
                msgDialog.setCancelable(true);
                msgDialog.show();
            }
        }

        @Override
        public void onSuccess(UpGradeInfo vo) {
            // In the VCode preferences, skipVersion is read here. versionCode records the server's
            // version on each path that goes on to the checks below.
            sharedPreferences = context.getSharedPreferences("VCode", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // A version the user chose to skip, or an answer without a version, gets only the
            // broadcast.
            String skipVersion = sharedPreferences.getString("skipVersion", "");
            // The outer branch runs when there is no answer or a skipped version is stored. The
            // else branch further down covers the case with no skipped version and repeats the
            // inner else's steps.
            if (vo == null || !skipVersion.equals("")) {
                if (vo == null || vo.getVersion().equals(skipVersion)) {
                    isRunning = false;
                    if (showWaitingDialog) {
                        msgDialog.cancel();
                    }
                    context.sendBroadcast(mIntent);
                } else {
                    editor.putString("versionCode", vo.getVersion());
                    editor.commit();
                    isRunning = false;
                    if (showWaitingDialog) {
                        msgDialog.cancel();
                    }

                    // A result code other than 0 or an empty file address ends with the broadcast
                    // only.
                    if (vo != null && !TextUtils.isEmpty(vo.getFileUrl()) && getResCode() == 0) {

                        // Equal version text means the installed build is current. The toast shows
                        // only when the check was started with the waiting dialog.
                        if (appVersion.equals(vo.getVersion())) {
                            if (showWaitingDialog) {
                                Toast.makeText(context, context.getString(R.string.mod_update_no_new_version), Toast.LENGTH_LONG).show();
                            }
                            context.sendBroadcast(mIntent);
                            return;
                        }

                        LastVersionFilter lvf = vo.getLastVersionFilter();
                        if (lvf.getAndroid_device_version() != null) {
                            // For example, a filter of "21" on a device with SDK_INT 19 shows the
                            // warning, whose confirm button exits the app. SDK 21 or higher opens
                            // the upgrade screen, and with no filter the upgrade screen opens
                            // directly.
                            int lowestVersion = Integer.parseInt(lvf.getAndroid_device_version());
                            if (sysVersion < lowestVersion) //系统版本低于要求版本
                            {
                                // The warning takes over msgDialog, replacing the reference to the
                                // progress dialog cancelled above.
                                msgDialog = new CommonAlertDialog(context, CommonAlertDialog.WARNING_TYPE, false);
                                CommonAlertDialog.OnSweetClickListener confirmClickListener = new CommonAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(CommonAlertDialog sDialog) {
                                        //退出,直接退出
                                        AppManagerHelper.getAppManager().AppExit(context);
                                    }
                                };
                                msgDialog.setTitleText(context.getResources().getString(R.string.mod_update_lowest_version))
                                        .setConfirmClickListener(confirmClickListener).show();
                                context.sendBroadcast(mIntent);
                            } else //升级
                            {
                                showUpgradeActivity(vo, homePage);
                            }
                        } else {
                            showUpgradeActivity(vo, homePage);
                        }
                    } else {
                        context.sendBroadcast(mIntent);
                    }
                }
            } else {
                // Same steps as the inner else branch above, here for the case with no skipped
                // version stored.
                editor.putString("versionCode", vo.getVersion());
                editor.commit();
                isRunning = false;
                if (showWaitingDialog) {
                    msgDialog.cancel();
                }

                if (vo != null && !TextUtils.isEmpty(vo.getFileUrl()) && getResCode() == 0) {

                    if (appVersion.equals(vo.getVersion())) {
                        if (showWaitingDialog) {
                            Toast.makeText(context, context.getString(R.string.mod_update_no_new_version), Toast.LENGTH_LONG).show();
                        }
                        context.sendBroadcast(mIntent);
                        return;
                    }

                    LastVersionFilter lvf = vo.getLastVersionFilter();
                    if (lvf.getAndroid_device_version() != null) {
                        int lowestVersion = Integer.parseInt(lvf.getAndroid_device_version());
                        if (sysVersion < lowestVersion) //系统版本低于要求版本
                        {
                            msgDialog = new CommonAlertDialog(context, CommonAlertDialog.WARNING_TYPE, false);
                            CommonAlertDialog.OnSweetClickListener confirmClickListener = new CommonAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog sDialog) {
                                    //退出,直接退出
                                    AppManagerHelper.getAppManager().AppExit(context);
                                }
                            };
                            msgDialog.setTitleText(context.getResources().getString(R.string.mod_update_lowest_version))
                                    .setConfirmClickListener(confirmClickListener).show();
                            context.sendBroadcast(mIntent);
                        } else //升级
                        {
                            showUpgradeActivity(vo, homePage);
                        }
                    } else {
                        showUpgradeActivity(vo, homePage);
                    }
                } else {
                    context.sendBroadcast(mIntent);
                }
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
            super.onError(t, errorNo, strMsg);
            // No broadcast is sent on error, so a receiver waiting for "upgradeBC" gets nothing
            // from this check.
            isRunning = false;
            if (showNetworkError) {
                Toast.makeText(context, LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error), Toast.LENGTH_LONG).show();
                showNetworkError = false;
            }
            if (showWaitingDialog) {
                // The progress dialog exists only when showWaitingDialog was true in onStart, and
                // the same flag guards the cancel here.
                msgDialog.cancel();
            }
        }
    };

    /**
     * Opens UpgradeActivity with the parsed info as a Parcelable under "UpGradeInfo" and the page
     * given to checkVersion under "data_key_url". A failure to start is only printed.
     */
    private void showUpgradeActivity(UpGradeInfo update, String homePage) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("UpGradeInfo", update);
            bundle.putString("data_key_url", homePage);
            Intent intent = new Intent(context, UpgradeActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
