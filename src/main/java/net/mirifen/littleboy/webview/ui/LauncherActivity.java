/*
 * onCreate does all the work and leaves no screen of its own. It starts the chosen screen, then
 * any push detail, and then finishes, which takes this page off the back stack.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

import net.mirifen.littleboy.LittleBoyConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：与 UpgradeActivity.check() 相同，已保存的登录信息中 Token 不为空时进入 MainActivity，
 * 否则进入 LoginActivity；data_key_url 为 assets/Config.txt 中的 HomePage。
 * 应用未启动时 NotificationReceiver 把消息放在 "MES" 中启动本页，此时再打开 PushMsgDetailActivity。
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString(LittleBoyConfig.WEBVIEW.DATA_KEY_URL, getHomePage());

        Intent intent = new Intent(this, hasToken() ? MainActivity.class : LoginActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        //推送消息
        Bundle mes = getIntent().getBundleExtra("MES");
        if (mes != null) {
            Intent detail = new Intent(this, PushMsgDetailActivity.class);
            detail.putExtras(mes);
            startActivity(detail);
        }
        finish();
    }

    //检查是否已有登录信息，且Token有值
    private boolean hasToken() {
        SharedPreferences sharedPreferences = getSharedPreferences(LittleBoyConfig.BASE.PROPERTIES, MODE_PRIVATE);
        String token = sharedPreferences.getString(LittleBoyConfig.USER.PROPERTIES_USER_TOKEN, "");
        // When nothing is saved, getString returns the empty default, and that counts as logged
        // out without any JSON parsing.
        if (token.length() == 0) {
            return false;
        }
        try {
            // The saved value must be a JSON object with a Token string. Text that is not an
            // object, or an object with no Token key, throws JSONException and counts as no token.
            return new JSONObject(token).getString("Token").length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    //assets/Config.txt 中的首页地址
    private String getHomePage() {
        try (InputStream is = getAssets().open("Config.txt")) {
            // The buffer is sized by available() and filled by one read, so that count is treated
            // as the asset's full length.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new JSONObject(new String(buffer, "UTF-8")).getString("HomePage");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A missing or malformed Config.txt gives an empty home page instead of stopping the
            // launch.
            return "";
        }
    }
}
