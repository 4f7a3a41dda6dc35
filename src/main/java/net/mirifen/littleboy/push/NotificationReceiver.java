/*
 * Handles a broadcast that carries a push message as a JSON string under the "data" extra. It
 * reads the title, content and "Extras" fields into a serializable PushMsgObject and wraps it in a
 * Bundle. If the app has a running task, it opens PushMsgDetailActivity directly with that bundle.
 * Otherwise it starts the app's launcher activity with the bundle nested under "MES". Any parsing
 * or launch exception is caught and only printed, so in that case no screen opens.
 */
package net.mirifen.littleboy.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.webview.ui.PushMsgDetailActivity;

import org.json.JSONObject;

/**
 * 消息通知接收器
 */
public class NotificationReceiver extends BroadcastReceiver {


    public static final String TAG = "NotificationReceiver";
    private List<Intent> intentList;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String message = extras.getString("data");

        JSONObject messageJson;
        String extrajson = "";
        String msgID = "";
        String msgType = "";
        String content = "";
        String title = "";
        try {
            messageJson = new JSONObject(message);

            // getJSONObject throws if "Extras" is missing, which skips navigation entirely. A missing
            // "ExtrasData" is handed on as null (no extras), the other fields fall back to "".
            JSONObject jsonExtras = messageJson.getJSONObject("Extras");

            msgID = jsonExtras.optString("MsgID");
            msgType = jsonExtras.optString("MsgType");
            extrajson = jsonExtras.optString("ExtrasData", null);
            content = messageJson.optString("Content");
            title = messageJson.optString("Title");

            PushMsgObject msg = new PushMsgObject();
            msg.setExtrasJson(extrajson);
            msg.setMsgID(msgID);
            msg.setMsgType(msgType);
            msg.setContent(content);
            msg.setTitle(title);

            Bundle b = new Bundle();
            // The same bundle is used on both paths: it is merged as extras for the detail screen,
            // or nested under "MES" for the launcher.
            b.putSerializable("messageInfo", msg);

            //上面解析完成

            Intent detailIntent;
            if (isAppRunning(context, context.getPackageName())) {
                // 应用已启动
                detailIntent = new Intent(context, PushMsgDetailActivity.class);
                detailIntent.putExtras(b);
                // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required
                // to start an activity from it.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent);
            } else {
                // 应用未启动
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtra("MES", b);
                // RESET_TASK_IF_NEEDED brings an existing task to its launch state instead of
                // stacking another copy of the app.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断应用程序是否被杀掉
     *
     * @param packageName
     *            应用程序包名
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are examined. From Android 5.0 on, the system lists only the caller's
        // own tasks, which is still enough to check this app's package.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : list) {
            // A match on the root activity's package means the app has a live task, even if it is
            // in the background.
            if (info.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
