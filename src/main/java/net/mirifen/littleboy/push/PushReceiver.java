package net.mirifen.littleboy.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收器
 * The push service hands each pushed message here as JSON under the "data" extra ("Title",
 * "Content", "Extras"). It is posted as a notification whose tap sends the same "data" to
 * NotificationReceiver.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        try {
            JSONObject message = new JSONObject(data);
            Intent tap = new Intent(context, NotificationReceiver.class).putExtra("data", data);
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    CustomNotificationUtils.getRandowReqCode(), tap, PendingIntent.FLAG_IMMUTABLE);
            new CustomNotificationUtils(context).sendNotification(message.optString("Title"),
                    contentIntent, message.optString("Content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
