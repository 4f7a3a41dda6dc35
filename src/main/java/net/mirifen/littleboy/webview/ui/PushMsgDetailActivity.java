/*
 * Shows one push message passed in the launching intent under "messageInfo". The title bar takes
 * the message title, the message is reported as read to the server, and the body is shown either
 * as a web page from the extras' "visitUrl" or as HTML text in a text view. An "actions" array in
 * the same extras decides whether one, two or no buttons appear. onClick parses those extras again
 * to open a login page or a web page for the tapped action. The login token, version strings and
 * device text are read into fields in onCreate before ReadSingleMsg sends them, and readSingleTask
 * reports the server's answer with toasts.
 */
package net.mirifen.littleboy.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.ui.TitleView;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.base.utils.SharedUtils;
import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送详情
 */

public class PushMsgDetailActivity extends BaseActivity implements View.OnClickListener {

    WebView x5WebView;
    TextView contentText;
    private PushMsgObject pushMsgObject;
    LinearLayout twoButtonLayout,oneButtonLayout;
    private Context context;
    private SharedPreferences sharedPreferences;
    TitleView title;
    TextView textview1,textview2,textview3;
    /**
     * Filled in onCreate from stored preferences and device info, then sent as fields of the read
     * report; they stay empty strings when nothing is stored.
     */
    private String Token = "";
    private String Version = "";
    private String OSVersion = "";
    private String DeviceOS = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_webview_activity);
        context = PushMsgDetailActivity.this;


        title = findViewById(R.id.title);
        title.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushMsgDetailActivity.this.finish();
            }
        });
        //隐藏右侧按钮
        title.btnMore.setVisibility(View.GONE);
        title.cityTitle.setVisibility(View.GONE);
        contentText = findViewById(R.id.content_text);

        textview1= findViewById(R.id.textview1);
        textview2= findViewById(R.id.textview2);
        textview3= findViewById(R.id.textview3);

        twoButtonLayout= findViewById(R.id.twoButton);
        oneButtonLayout= findViewById(R.id.oneButton);

        textview1.setOnClickListener(this);
        textview3.setOnClickListener(this);
        textview2.setOnClickListener(this);

        // The "token" entry holds a JSON object as text and only its "Token" member is kept; an
        // empty or unparsable entry leaves Token as an empty string.
        sharedPreferences = context.getSharedPreferences("note_properties", Context.MODE_PRIVATE);
        //获取用户登录信息
        String mLogingson = sharedPreferences.getString("token","");
        if (mLogingson.length() != 0){
            try {
                JSONObject mLoginObject = new JSONObject(mLogingson);
                Token = mLoginObject.getString("Token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These values must be set before ReadSingleMsg runs below, because it reads the fields
        // rather than fetching them itself.
        SharedPreferences useVersionCode = getSharedPreferences("VCode",MODE_PRIVATE);
        OSVersion = useVersionCode.getString("versionCode","");
        Version = SharedUtils.getZipCurVersion();
        DeviceOS = getDevOS();
        //WebView
        x5WebView = findViewById(R.id.full_web_webview);
        initWebViewSettings();
        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("UrlLoading","UrlLoading "+url);
                // Any URL whose text contains "http" anywhere is handed to another app through an
                // ACTION_VIEW intent and is not loaded here, since returning true tells the web
                // view the load was handled; other URLs get the default handling.
                if(url.contains("http")){
                    Intent intent=new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url=Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }else{
                    return super.shouldOverrideUrlLoading(view,url);
                }
            }
            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.i("UrlLoading","onPageFinished "+s);
                super.onPageFinished(webView, s);
                Log.d("###onPageFinished","###onPageFinished");
            }
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Log.i("UrlLoading","onPageStarted "+s);
                super.onPageStarted(webView, s, bitmap);
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String s1) {
                super.onReceivedError(webView, errorCode, description, s1);
            }
        });

        //获取详情信息
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry a serializable PushMsgObject under "messageInfo", and
        // getExtras returns null when the intent has no extras.
        pushMsgObject = (PushMsgObject) bundle.getSerializable("messageInfo");
        String id = pushMsgObject.getMsgID();
        // Without an ID the rest of the setup is skipped after the toast, and onResume, which runs
        // after onCreate, then finishes the activity for the same null ID.
        if(id == null){
            Toast.makeText(context,"获取消息详情失败",Toast.LENGTH_SHORT).show();
            return;
        }

        //标题
        title.setTitle(pushMsgObject.getTitle() != null ? pushMsgObject.getTitle() : "消息");
        //消息已读状态改变
        String MsgID = pushMsgObject.getMsgID();
        // The message is marked read on the server each time this page is created for it; the
        // answer arrives later through readSingleTask.
        if(MsgID.length() !=0 && MsgID != null){
            ReadSingleMsg(MsgID);
        }
        //如果存在扩展字段，则解析
        if (pushMsgObject.getExtrasJson() != null && !pushMsgObject.getExtrasJson().equals("null")) {
            // Reached only when extras exist and are not the literal text "null"; otherwise the
            // plain-text branch below runs and hides both button rows.
            try {
                JSONObject mObject = new JSONObject(pushMsgObject.getExtrasJson());
                //根据web跳转url，加载界面
                String url = mObject.optString("visitUrl");
                // Only http and https schemes load in the web view. Any other value, including an
                // empty string or a missing key, falls back to the text view.
                if (isWebUrl(url)){
                    x5WebView.loadUrl(url);
                }else {
                    // With empty content nothing is changed, so the views keep their layout state
                    // and no page or text is loaded.
                    if(pushMsgObject.getContent() == null || pushMsgObject.getContent().length() == 0){
                    }else {
                        //显示Text
                        contentText.setVisibility(View.VISIBLE);
                        x5WebView.setVisibility(View.GONE);
                        // The four leading spaces indent the first line; Html.fromHtml turns the
                        // content's markup into styled spans, and LinkMovementMethod makes links
                        // in it tappable.
                        Spanned text = Html.fromHtml("    " + pushMsgObject.getContent());
                        contentText.setText(text);
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

                //显示按钮
                JSONArray mArray = mObject.getJSONArray("actions");
                int mCount = mArray.length();
                // One action fills the single button textview3, two fill textview1 and textview2
                // in order, and zero or three or more hide both rows; for example actions A and B
                // show A on textview1 and B on textview2.
                if (mCount == 1){
                    twoButtonLayout.setVisibility(View.GONE);
                    oneButtonLayout.setVisibility(View.VISIBLE);
                    JSONObject mDetailObject = (JSONObject) mArray.get(0);
                    textview3.setText(mDetailObject.getString("actionName"));
                }else if(mCount == 2){
                    oneButtonLayout.setVisibility(View.GONE);
                    twoButtonLayout.setVisibility(View.VISIBLE);
                    JSONObject mDetailObject1 = (JSONObject) mArray.get(0);
                    textview1.setText(mDetailObject1.getString("actionName"));
                    JSONObject mDetailObject2 = (JSONObject) mArray.get(1);
                    textview2.setText(mDetailObject2.getString("actionName"));
                }else {
                    twoButtonLayout.setVisibility(View.GONE);
                    oneButtonLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Reached when the extras are not valid JSON, "actions" is missing, or an action
                // lacks "actionName"; the body may already be shown and the button rows keep their
                // layout state.
                e.printStackTrace();
            }
        } else {
            if(pushMsgObject.getContent() == null || pushMsgObject.getContent().length() == 0){
            }else {
                //显示Text
                contentText.setVisibility(View.VISIBLE);
                x5WebView.setVisibility(View.GONE);
                Spanned text = Html.fromHtml("    " + pushMsgObject.getContent());
                contentText.setText(text);
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Without extras there are no actions, so no button row is shown.
            twoButtonLayout.setVisibility(View.GONE);
            oneButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The token is read again on each tap, so a login made after onCreate counts; the extras JSON
     * is also parsed again because only the message object is kept.
     */
    @Override
    public void onClick(View view) {
        //获取用户登录信息
        String mLogingson = getSharedPreferences("note_properties", Context.MODE_PRIVATE).getString("token","");
        switch (view.getId()) {
            // textview1 and textview3 both act on the first action, matching how onCreate labels
            // them in the two-button and one-button rows.
            case R.id.textview1:
            case R.id.textview3:
                try {
                    JSONObject mObject1 = new JSONObject(pushMsgObject.getExtrasJson());
                    JSONArray mArray = mObject1.getJSONArray("actions");
                    JSONObject mDetailObject = (JSONObject) mArray.get(0);
                    String URL = "" + mDetailObject.getString("webJumpTo");
                    String Name = "" + mDetailObject.getString("actionName");
                    Bundle bundle = new Bundle();
                    // With no stored login the user is sent to the login page and this screen is
                    // finished, whatever action was tapped.
                    if(mLogingson.length() == 0){
                        Intent intent = new Intent(PushMsgDetailActivity.this, LoginActivity.class);
                        bundle.putString("data_key_url", "html/Login/Login.htm");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }else {
                        // The re-login action opens the login page but keeps this screen open; any
                        // other action opens its "webJumpTo" address in WebViewActivity.
                        if(Name.equals("重新登录")){
                            Intent intent = new Intent(PushMsgDetailActivity.this, LoginActivity.class);
                            bundle.putString("data_key_url", "html/Login/Login.htm");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(PushMsgDetailActivity.this, WebViewActivity.class);
                            bundle.putString("data_key_url", URL);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or index, such as an action without "webJumpTo", only logs a
                    // stack trace and opens nothing.
                    e.printStackTrace();
                }
                break;
            // textview2 exists only in the two-button row, so it reads the second action;
            // otherwise the flow is the same as for the first action.
            case R.id.textview2:
                try {
                    JSONObject mObject2 = new JSONObject(pushMsgObject.getExtrasJson());
                    JSONArray mArray = mObject2.getJSONArray("actions");
                    JSONObject mDetailObject1 = (JSONObject) mArray.get(1);
                    String URL = "" + mDetailObject1.getString("webJumpTo");
                    String Name = "" + mDetailObject1.getString("actionName");
                    Bundle bundle = new Bundle();
                    if(mLogingson.length() == 0){
                        Intent intent = new Intent(PushMsgDetailActivity.this, LoginActivity.class);
                        bundle.putString("data_key_url", "html/Login/Login.htm");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }else {
                        if(Name.equals("重新登录")){
                            Intent intent = new Intent(PushMsgDetailActivity.this, LoginActivity.class);
                            bundle.putString("data_key_url", "html/Login/Login.htm");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(PushMsgDetailActivity.this, WebViewActivity.class);
                            bundle.putString("data_key_url", URL);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    //初始化WebView
    private void initWebViewSettings() {
        //声明WebSettings子类
        WebSettings webSettings = x5WebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        webSettings.setAllowFileAccess(true); //设置可以访问文件

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局

        webSettings.setSupportZoom(false); //不支持缩放

        webSettings.setBuiltInZoomControls(false); //不设置显示缩放按钮

        // Wide viewport and overview mode together scale a page laid out for a wider screen down
        // to the screen width.
        webSettings.setUseWideViewPort(true); //使用宽视口

        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕大小

        webSettings.setSupportMultipleWindows(true);//支持webview中多窗口

        webSettings.setAppCacheEnabled(true);//开启 Application Caches 功能

        webSettings.setDomStorageEnabled(true); //开启 DOM 存储功能

        webSettings.setGeolocationEnabled(true);//启用地理定位

        // 设置缓存大小，我们设置为最大
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // Plugins load only when the user taps their placeholder.
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    /**************************     JS交互开始     ********************************/
    private void returnH5Param(final String callJson){
        // Posting to the view runs the load on the UI thread, so callers on any thread can use
        // this; the escaped JSON is passed in single quotes to the page's AndroidCallback_Asyn
        // function.
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("###a","callJson=========="+callJson);
                String escapedJson = string2Json(callJson);
                Log.d("###a=======",escapedJson);
                x5WebView.loadUrl("javascript:AndroidCallback_Asyn('"+escapedJson+"')");
            }
        });
    }

    /**
     * Escapes the characters that JSON strings require, plus '/', so the text can sit inside a
     * JavaScript string literal; all other characters are copied unchanged. For example
     * {"a":"x/y"} becomes {\"a\":\"x\/y\"}, and an empty string stays empty.
     */
    static String string2Json(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }




    //上报单条消息已读
    private void ReadSingleMsg(String msgid){
        getDevOS();
        // Builds the read report from the fields set in onCreate plus this message ID and sends it
        // as the "Message/ReadSingleMsg" request through the single readSingleTask field.
        JSONObject mReadJson = new JSONObject();
        try {
            mReadJson.put("Token", Token);
            mReadJson.put("Source", "LittleBoy");
            mReadJson.put("DeviceOS", DeviceOS);
            mReadJson.put("Version", Version);
            mReadJson.put("OSVersion", OSVersion);
            mReadJson.put("MsgID", msgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        readSingleTask.setName("Message/ReadSingleMsg");
        readSingleTask.setParams(mReadJson.toString());
        readSingleTask.exec();
    }

    /**
     * Created with the activity object, so it exists before onCreate calls ReadSingleMsg; its
     * callbacks use context, which onCreate assigns first.
     */
    private InterfaceTask readSingleTask = new InterfaceTask() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject resultObject = new JSONObject(result);
                int rescode = resultObject.getInt("ResCode");
                // ResCode 0 means success and shows nothing, -1503 shows a maintenance notice, and
                // any other code shows the server's ResDesc text.
                if(rescode == 0){
                }else {
                    if(rescode == -1503){
                        Toast.makeText(context, "系统维护中", Toast.LENGTH_LONG).show();
                    }else {
                        String resDesc = resultObject.getString("ResDesc");
                        Toast.makeText(context, resDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                // A reply without ResCode, or a nonzero code without ResDesc, is only logged.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, int code, String msg) {
            // Network or task failures show the task's message text.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

    };


    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // 设备型号及系统版本
    private String getDevOS() {
        // Builds text of the form model;Android plus version, so model X1 on version 9 gives
        // "X1;Android9"; the local variable shadows the field, so callers must assign the result.
        String DeviceOS = PhoneManager.getPhoneManage(PushMsgDetailActivity.this).getPhoneModelName() + ";";
        DeviceOS += "Android"+PhoneManager.getPhoneManage(PushMsgDetailActivity.this).getPhoneSystemVersion();
        Log.d("###",DeviceOS);
        return DeviceOS;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, reading the message again and
        // closing the screen when it has no ID.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        pushMsgObject = (PushMsgObject) bundle.getSerializable("messageInfo");
        String id = pushMsgObject.getMsgID();
        if(id == null){
            finish();
        }
    }
}
