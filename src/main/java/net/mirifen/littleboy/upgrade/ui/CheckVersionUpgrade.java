/*
 * Asks the server for a newer version of the package whose version is kept in the Config.txt asset
 * or in the saved zipCurVersion, and opens the upgrade screen when one applies. A shared instance
 * stores the activity and options in checkVersion, which may skip the day's check. checkVersion
 * then reads the local version and starts the task. The callbacks show and cancel an optional
 * progress dialog, save the server version, honour a skipped version and the minimum SDK filter,
 * and toast once on network errors. Unlike the app checker, it sends no broadcast.
 */
package net.mirifen.littleboy.upgrade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.helper.AppManagerHelper;
import net.mirifen.littleboy.base.helper.TelephoneHelper;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertDialog;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.upgrade.mgr.CheckVersionTask;
import net.mirifen.littleboy.upgrade.vo.LastVersionFilter;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.json.JSONObject;

public class CheckVersionUpgrade {

    private static CheckVersionUpgrade instance = new CheckVersionUpgrade();
    public UpGradeInfo upGradeInfo = new UpGradeInfo();
    private static boolean isRunning = false;
    private Activity context;
    private CommonAlertDialog updateDialog;
    private CommonAlertDialog msgDialog;
    private boolean showWaitingDialog;
    private String mStoragePath;
    private SharedPreferences sharedPreferences;
    String appVersion = TelephoneHelper.getInstance().getVersionName(); //客户端本地版本
    int sysVersion = Build.VERSION.SDK_INT;
    String assetVersion;
    String homePage;

    public static CheckVersionUpgrade getInstance() {
        return instance;
    }

    public void checkVersion(Activity context, boolean hasShowWaitingDialog, boolean hasCheck, String home) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("checkUpdateType", Context.MODE_PRIVATE);
        // A value of 1 limits the check to once a day: a zipRecordTime equal to today's yyyyMMdd
        // text returns at once, with no request.
        int isZipUpdate = sharedPreferences.getInt("isZipUpdate", 0);
        if (isZipUpdate != 0)
        {
            if(isZipUpdate == 1)
            {
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                String date = sDateFormat.format(new Date());
                String recordTime = sharedPreferences.getString("zipRecordTime","");
                if(!recordTime.equals(""))
                {
                    if(recordTime.equals(date))
                    {
                        return;
                    }
                }
            }
        }
        try {
            this.context = context;
            showWaitingDialog = hasShowWaitingDialog;
            homePage = home;
            if (hasCheck) {
                // Reads the whole asset and joins its lines without their line breaks, then parses
                // the result as one JSON object.
                InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("Config.txt"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String Result = "";
                String line = "";
                while ((line = bufReader.readLine()) != null)
                    Result += line;
                bufReader.close();
                JSONObject jsonObject = new JSONObject(Result);

                SharedPreferences sp = context.getSharedPreferences("zipVCode", Context.MODE_PRIVATE);
                // A saved zipCurVersion takes precedence over the asset's Version; for example, a
                // saved "3" is sent even if Config.txt says "2". assetVersion is also the value
                // onSuccess compares against.
                String zipVersion = sp.getString("zipCurVersion","");
                if(zipVersion.equals(""))
                {
                    assetVersion = jsonObject.getString("Version");
                }
                else
                {
                    assetVersion = zipVersion;
                }

                SharedPreferences uparsetting = context.getSharedPreferences("note_properties", Activity.MODE_PRIVATE);
                String token = uparsetting.getString("token", "");
                // As in the app checker, an empty saved token or empty Token member leaves the
                // reused task's earlier token in place.
                if (token.length() > 0) {
                    JSONObject jsonObjectToken = new JSONObject(token);
                    String localToken = jsonObjectToken.getString("Token");
                    if (localToken.length() > 0) {
                        checkVersionTask.setToken(localToken);
                    }
                }

                checkVersionTask.setVersion(assetVersion);
                checkVersionTask.setParams("LittleBoy");
                checkVersionTask.setPlatFormType("StoreAssistant_android");
                checkVersionTask.setDeviceOS(getDevOS());
                Log.d("$$$", LittleBoyConfig.BASE.HTTP_SERVER_URL);
                checkVersionTask.exec();
            }
        } catch (Exception e) {
            // A missing asset, bad asset JSON or bad token JSON ends here, so no request is sent.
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

        return phoneModelName + ";Android" + systemVersion;
    }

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
                msgDialog = new CommonAlertDialog(context, CommonAlertDialog.PROGRESS_TYPE, false);
                msgDialog.setTitleText(context.getResources().getString(R.string.mod_update_check_upgrade));
                msgDialog.setCancelable(true);
                msgDialog.show();
            }
        }

        @Override
        public void onSuccess(UpGradeInfo vo) {
            // The zipVCode preferences hold the current version read by checkVersion and the
            // zipVersion and zipSkipVersion keys used here.
            sharedPreferences = context.getSharedPreferences("zipVCode", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            isRunning = false;
            if (showWaitingDialog) {
                msgDialog.cancel();
            }
            // Equal version text ends the check with nothing shown.
            if (!assetVersion.equals(vo.getVersion())) {
                // Only staged here. A skipped version returns below before commit, so that server
                // version is not recorded.
                editor.putString("zipVersion", vo.getVersion());
                String skipVersion = sharedPreferences.getString("zipSkipVersion", "");
                if (!skipVersion.equals("")) {
                    if (vo.getVersion().equals(skipVersion)) {
                        return;
                    }
                }
                editor.commit();

                if (vo != null && !TextUtils.isEmpty(vo.getFileUrl()) && getResCode() == 0) {
                    LastVersionFilter lvf = vo.getLastVersionFilter();
                    // The filter's app version is overwritten with the server version before the
                    // info goes to the upgrade screen.
                    lvf.setAndroid_app_version(vo.getVersion());
                    if (lvf.getAndroid_device_version() != null) {
                        // For example, a filter of "21" on SDK_INT 19 shows the warning, whose
                        // confirm exits the app, and returns. Otherwise, or with no filter, the
                        // upgrade screen opens.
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
                            return;
                        }
                    }
                    showUpgradeActivity(vo, homePage);
                }
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
            super.onError(t, errorNo, strMsg);
            // The progress dialog is cancelled under the same flag that created it in onStart.
            isRunning = false;
            if (showNetworkError) {
                Toast.makeText(context, LittleBoyApplication.getInstance().getResources().getString(R.string.common_network_error), Toast.LENGTH_LONG).show();
                showNetworkError = false;
            }
            if (showWaitingDialog) {
                msgDialog.cancel();
            }
        }
    };

    /**
     * Opens UpgradeActivity with the info as a Parcelable under "UpGradeInfo" and the page from
     * checkVersion under "data_key_url". A failure to start is only printed.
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
