/*
 * Hosts a web page loaded from the app's unpacked asset folder and links it to native code through
 * a JavaScript object named "Android". Page calls arrive at AndroidTransfer, which dispatches on
 * the lower-cased method name to handlers that read or write the "note_properties" preferences,
 * switch activities, or start a remote request. Handlers that answer the page build a JSON reply
 * and pass it to returnH5Param, which evaluates AndroidCallback_Asyn in the page. A remote request
 * first fetches a config JSON on a worker thread and stores it in urlJson, then posts the page's
 * parameters to mhandler, which picks the server base address and runs a RequestTask. The task's
 * result goes back to the page together with the original request data. Separately, onResume
 * fetches the same config to set the upgrade address and check the app version, an "upgradeBC"
 * broadcast triggers a resource check, and a button can download a resource zip and unzip it into
 * the asset folder.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertDialog;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.base.utils.StatusBarUtil;
import net.mirifen.littleboy.base.utils.WebViewJavaScriptFunction;
import net.mirifen.littleboy.upgrade.ui.CheckAppVersionUpgrade;
import net.mirifen.littleboy.upgrade.ui.CheckVersionUpgrade;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;
import net.mirifen.littleboy.webview.vo.ResponseParam;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    TextView textView;
    /**
     * Holds the raw response string of the most recent successful RequestTask, and is overwritten
     * on each success.
     */
    String resInteraction = "";
    private SharedPreferences sharedPreferences;
    private CommonAlertDialog updateDialog;
    /**
     * Address of the resource zip, built once at class load from two config constants.
     */
    private static final String mAssetDirUrl = LittleBoyConfig.BASE.HTTP_ASSETS_SERVER_URL + LittleBoyConfig.BASE.DOWNLOAD_ASSETS_NAME;
    /**
     * Download folder used below API level M; on M and above the click handler uses the
     * app-specific external folder instead.
     */
    private final static String temZipFilePath = FileUtils.getSDPath() + "littleboy/unzip/";
    /**
     * Becomes 1 once the page calls MrCarSetHomePage. PageJump then opens MainActivity instead of
     * restarting this activity. The field is per instance, so each new LoginActivity starts at 0.
     */
    private int isEnterHome = 0;
    /**
     * Static, so it is shared by every instance of this activity. getAddress sets it to false
     * after its first successful config fetch.
     */
    private static boolean isFirst = true;
    /**
     * The config JSON from the latest getAddress call. mhandler reads its "Release" object, and
     * getAddress assigns this field before it sends the message.
     */
    private JSONObject urlJson;
    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * the main thread's looper. Each message's obj is the page's raw JSON string, and the request
     * task is built and started here.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without obj is ignored, and the page gets no reply.
            if (msg.obj == null) {
            } else {
                String JsonDataParams = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    // The request must look like
                    // {"APPParams":{"InterfaceName","RequestType","IPType"},"Params":{...}}. A
                    // missing key throws and is caught below, so the page then gets no reply.
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String InterfaceName = appParamsJsonObject.getString("InterfaceName");
                    String RequestType = appParamsJsonObject.getString("RequestType");
                    String IPType = appParamsJsonObject.getString("IPType");
                    JSONObject Release = (JSONObject) urlJson.get("Release");
                    String url = null;
                    // IPType "1" selects InterfaceAddress and "2" selects MrCarPlatformAddress.
                    // Any other value leaves url null, so HTTP_SERVER_URL keeps whatever it held
                    // before. For example, an address of "host:8080" becomes "host:8080/".
                    if(IPType.equals("1")) {
                         url = Release.getString("InterfaceAddress");
                    }
                    if(IPType.equals("2")) {
                         url = Release.getString("MrCarPlatformAddress");
                    }
                    if (url != null) {
                        // This is a global static, so the new base address also applies to every
                        // later request.
                        LittleBoyConfig.BASE.HTTP_SERVER_URL = url + "/";
                    }
                    Log.d("#####2", LittleBoyConfig.BASE.HTTP_SERVER_URL);
                    JSONObject paramsJsonObject = jsonObject.getJSONObject("Params");
                    // The task keeps the whole original string so that its reply can echo it back
                    // as reqdata.
                    InterfaceTask task = new RequestTask(JsonDataParams);
                    task.setName(InterfaceName);
                    String info = getDevOS();
                    // Replaces every occurrence of "Android" in the serialized params, including
                    // inside keys and other values, with the device string. For example,
                    // {"os":"Android"} with model "M1" and version "10" becomes
                    // {"os":"M1;Android10"}.
                    String InterfaceParams = paramsJsonObject.toString().replace("Android", info);
                    Log.d("###InterfaceParams", InterfaceParams);
                    task.setParams(InterfaceParams);
                    // The result comes back through RequestTask.onSuccess or onError.
                    task.exec();

                }catch (org.json.JSONException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    WebView x5WebView;
    String tempHomePage;
    /**
     * 通过uriStr拨打电话
     * @param uriStr
     */
    private void call(String uriStr) {
        // This is the direct-call action, so the number is dialed immediately rather than shown in
        // the dialer.
        final String CALL_HEADER = "android.intent.action.CALL" ;
        Intent intent = new Intent(CALL_HEADER , Uri.parse("tel:" +uriStr));
        startActivity(intent);
    }
    /**
     * Builds "model;Android" followed by the system version. For example, model "M1" on version
     * "10" gives "M1;Android10".
     */
    private String getDevOS(){
        String phoneModelName = PhoneManager.getPhoneManage(this).getPhoneModelName();
        String systemVersion = PhoneManager.getPhoneManage(this).getPhoneSystemVersion();
        String info = phoneModelName + ";" + "Android" + systemVersion;
        Log.d("###", info);
        return info;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. On an "upgradeBC" broadcast it runs
     * the resource version check with the page path this activity was started with.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("upgradeBC")) {
                CheckVersionUpgrade.getInstance().checkVersion(LoginActivity.this, false, true,tempHomePage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("upgradeBC");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        StatusBarUtil.setTranslucent(this, 60);
        x5WebView = findViewById(R.id.full_web_webview);
        textView  = findViewById(R.id.btn_asset);
        textView.setVisibility(View.GONE);
        initWebViewSettings();
        Intent intent=getIntent();
        // PageJump sets this extra when it restarts this activity, and in that case the button is
        // kept hidden.
        if(intent.getStringExtra("updatebtn") != null) {
            if(intent.getStringExtra("updatebtn").equals("updatebtn")) {
                textView.setVisibility(View.GONE);
            }
        }
        // The launching intent must carry extras with "data_key_url", as MrCarBack and PageJump
        // provide. The value is a path relative to the files/asset folder, so "index.html" loads
        // files/asset/index.html.
        Bundle bundle = intent.getExtras();
        String  homePage = bundle.getString("data_key_url");
        // Keeps the raw relative path, which is what the resource version checks receive.
        tempHomePage = bundle.getString("data_key_url");
        String mStoragePath = getFilesDir() + "/asset" ;
        homePage = mStoragePath  + "/" + homePage;

        x5WebView.loadUrl("file:///"+ homePage);

        x5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String    url) {
                Log.i("UrlLoading","UrlLoading " + url);
                if (url.startsWith("tel")) {
                    String[] n = url.split(":(//)?", 2);
                    String num = n[1];
                    call(num);

                    Log.i("UrlLoading","num " + num);
                } else if(url.contains("http")){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }else{
                    x5WebView.loadUrl(url.startsWith("file:") ? url : "file:///" + url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("UrlLoading","onPageFinished " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("UrlLoading","onPageStarted " + url);
                super.onPageStarted(view, url,  favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only the default handling runs; nothing is reported to the page.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });




        /**
         * AndroidTransfer（String MethodName , String JsonDataParams）为桥梁接口，H5定义固定字符串常量传递给MethodName，
         JsonDataParams为传递的json格式参数
         */
        x5WebView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {

            }
            /**
             * html调用客户端时回调
             * @param MethodName  H5和客户端之间制定的常量
             * @param JsonDataParams   参数
             */
            @JavascriptInterface
            public void AndroidTransfer(String MethodName,
                                        String JsonDataParams) {

                // Lower-casing makes the match case-insensitive, so "MrCarSaveData" and
                // "mrcarsavedata" both reach SaveData. Unknown names fall through and get no
                // reply.
                switch (MethodName.toLowerCase()){
                    case "requestinterface":
                        InterfaceInteraction(JsonDataParams);
                        break;
                    case "mrcarpagejump":
                        PageJump(JsonDataParams);
                        break;
                    case "mrcarsavedata":
                        SaveData(JsonDataParams);
                        break;
                    case "mrcargetdata":
                        GetData(JsonDataParams);
                        break;
                    case "mrcarsethomepage":
                        MrCarSetHomePage(JsonDataParams);
                        break;
                    case "mrcarpagetransparam":
                        MrCarPageTransParam(JsonDataParams);
                        break;
                    case "getandroidnum":
                        getandroidnum(JsonDataParams);
                        break;
                    case "mrcarback":
                        MrCarBack(JsonDataParams);
                        break;
                }
            }

            // Returns a fixed string that the switch above discards, and sends nothing to the
            // page.
            public String getandroidnum(String JsonDataParams){
                return "json";
            }

            // Reads HomePage from the bundled Config.txt and restarts this activity with it,
            // finishing the current instance. An IOException is rethrown as a RuntimeException. A
            // JSONException leaves paramUrl empty, and the restart still goes ahead with "".
            public void MrCarBack(String JsonDataParams){
                String paramUrl = "";
                InputStream is = null;
                try {
                    is = getAssets().open("Config.txt");
                    // The whole asset is read in one call into a buffer sized by available().
                    int sizes = is.available();
                    byte[] buffer = new byte[sizes];
                    is.read(buffer);
                    is.close();
                    // Decoded with the platform default charset.
                    String txtConfig = new String(buffer);
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(txtConfig);
                    paramUrl = jsonObject.getString("HomePage");
                }catch (IOException e) {
                    throw new RuntimeException(e);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("data_key_url",paramUrl);
                Intent it = new Intent(LoginActivity.this,LoginActivity.class);
                it.putExtras(bundle);
                startActivity(it);
                LoginActivity.this.finish();
            }
            /**
             * 请求接口
             */
            public void InterfaceInteraction(String JsonDataParams){
                // The config file is fetched again on every request before the task runs.
                getAddress(JsonDataParams);
            }
            /**
             * 保存首页地址，本地数据key为user_homepage，值的类型为string
             */
            public void MrCarSetHomePage(String JsonDataParams){
                // Set before any parsing, so even malformed input switches PageJump to opening
                // MainActivity.
                LoginActivity.this.isEnterHome = 1 ;
                ResponseParam responseParam = new ResponseParam();
                try{
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String  HomePage = appParamsJsonObject.getString("HomePage");
                    // commit writes synchronously, so a later GetData sees the value.
                    LoginActivity.this.sharedPreferences = getSharedPreferences("note_properties", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_homepage",HomePage);
                    editor.commit();
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    // Echoing the parsed request lets the page match this asynchronous reply to
                    // its call.
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString() ;
                    // The page receives {"rescode":"0","resmsg":...,"resdata":"","reqdata":{...}}.
                    returnH5Param(result);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            /**
             * 跳转页面，保存跳转URL并打开对应页面
             */
            public void PageJump(String JsonDataParams){

                ResponseParam responseParam = new ResponseParam();
                try{
                    // The jump URL is saved under "jumpUrl" before the target activity is chosen.
                    LoginActivity.this.sharedPreferences = getSharedPreferences("note_properties", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String  jumpUrl = appParamsJsonObject.getString("JumpURL");
                    editor.putString("jumpUrl",jumpUrl);
                    editor.commit();

                    // After MrCarSetHomePage has run, the jump goes to MainActivity with
                    // "from"="login"; otherwise this activity is reopened on the new page.
                    if (LoginActivity.this.isEnterHome == 1){
                        Bundle bundle = new Bundle();
                        bundle.putString("data_key_url",jumpUrl);
                        Intent it = new Intent(LoginActivity.this,MainActivity.class);
                        it.putExtras(bundle);
                        it.putExtra("from","login");
                        startActivity(it);
                        LoginActivity.this.finish();
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("data_key_url",jumpUrl);
                        Intent it = new Intent(LoginActivity.this,LoginActivity.class);
                        it.putExtras(bundle);
                        // This extra makes the new instance keep the button hidden.
                        it.putExtra("updatebtn","updatebtn");
                        startActivity(it);
                        LoginActivity.this.finish();
                    }
                    // The reply is built after the activity switch has been requested.
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString() ;
                    returnH5Param(result);
                }catch (Exception e){
                    e.printStackTrace();
                }



            }
            /**
             * 保存数据
             */
            public void SaveData(String JsonDataParams){

                ResponseParam responseParam = new ResponseParam();
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    // Locks on the bridge object, so SaveData and GetData on it do not interleave.
                    synchronized (this){
                        LoginActivity.this.sharedPreferences = getSharedPreferences("note_properties", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String key = appParamsJsonObject.getString("Key");
                        String value = appParamsJsonObject.getString("Value");
                        // Key can be any string, and the file is shared with "user_homepage" and
                        // "jumpUrl", so a Key equal to either of those overwrites it.
                        editor.putString(key,value);
                        editor.commit();

                    }
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString() ;
                    returnH5Param(result);
                }catch (Exception e){
                    e.printStackTrace();

                }

            }
            /**
             * 获取数据
             */
            public void GetData(String JsonDataParams){
                ResponseParam responseParam = new ResponseParam();
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String key = appParamsJsonObject.getString("Key");
                    synchronized (this){
                        LoginActivity.this.sharedPreferences = getSharedPreferences("note_properties", MODE_PRIVATE);
                    }
                    // A key that was never saved reads as "".
                    String jsonStringValue = LoginActivity.this.sharedPreferences.getString(key,"");
                    JSONObject value =null ;
                    // A value that does not start with "{" is wrapped as {key:value}, so key
                    // "token" holding "abc" returns {"token":"abc"}. A value starting with "{" is
                    // parsed as JSON, and if that parse fails the page gets no reply.
                    if (!jsonStringValue.startsWith("{")){
                          value = new JSONObject();
                        value.put(key,jsonStringValue);
                    }else{
                         value = new JSONObject(jsonStringValue);

                    }
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData(jsonStringValue);
                    responseParam.setReqData(jsonStringValue);

                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", value);
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();

                    returnH5Param(result);

                }catch (Exception e){
                    e.printStackTrace();

                }
            }

            // Returns the object saved under "jump_page_param", which this class writes only
            // through SaveData with that key. An empty value is sent as {}. JsonDataParams must
            // itself be valid JSON or no reply is sent.
            public void MrCarPageTransParam(String JsonDataParams){


                ResponseParam responseParam = new ResponseParam();
                try{
                    LoginActivity.this.sharedPreferences = getSharedPreferences("note_properties", MODE_PRIVATE);
                    String  value = LoginActivity.this.sharedPreferences.getString("jump_page_param","");
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData(value);
                    responseParam.setReqData(JsonDataParams);
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", new JSONObject(value.length() == 0 ? "{}" : value));
                    obj.put("reqdata", new JSONObject(JsonDataParams));
                    String result = obj.toString() ;
                    returnH5Param(result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, "Android");
        // Asks for confirmation, then downloads the resource zip and unpacks it over the asset
        // folder that pages load from.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {

                    String tempPath = "";
                    // The final path ends with a separator, so the file name can be appended
                    // directly when the zip is unpacked.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        tempPath = getExternalFilesDir("littleboy/unzip/").getAbsolutePath() + File.separator;
                        tempPath = getExternalFilesDir("littleboy/unzip/").getAbsolutePath() + File.separator + "/";

                    } else {
                        tempPath = temZipFilePath;
                    }
                    final String zipPath = tempPath;
                    File file = new File(zipPath);
                    // A failed mkdirs only shows an alert, and the dialog is still offered
                    // afterwards.
                    if (!file.exists()) {
                        boolean created = file.mkdirs();
                        if (! created){
                            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                            alert.setMessage("创建目录失败");
                            alert.show();
                        }
                    }


                    String title = "更新资源包";

                    // A non-cancelable warning dialog, which the confirm action turns into a
                    // progress dialog.
                    LoginActivity.this.updateDialog = new CommonAlertDialog(LoginActivity.this, CommonAlertDialog.WARNING_TYPE, false);
                    LoginActivity.this.updateDialog.setCancelable(false);


                    CommonAlertDialog.OnSweetClickListener confirmClickListener = new CommonAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog sDialog) {
                            LoginActivity.this.updateDialog.changeAlertType(CommonAlertDialog.PROGRESS_TYPE);

                            // The "downLoadApp" tag lets both the error path and the cancel
                            // listener stop this request. Each timeout is 50 seconds.
                            OkHttpUtils.get()
                                    .url(mAssetDirUrl)
                                    .tag("downLoadApp")

                                    .build()
                                    .connTimeOut(50000)
                                    .readTimeOut(50000)
                                    .writeTimeOut(50000)
                                    .execute(new FileCallBack(zipPath,"LittleBoy2.zip") {

                                        @Override
                                        public void inProgress(float progress, long total) {
                                            // progress runs from 0 to 1 and is truncated to a
                                            // whole percent, so 0.374 shows 37%.
                                            String tip = LittleBoyApplication.getInstance().getResources().getString(R.string.app_name)
                                                    + LittleBoyApplication.getInstance().getResources().getString(R.string.mod_update_upgrade_downloaded)
                                                    + (int) (progress * 100) + "%";
                                            LoginActivity.this.updateDialog.setTitleText(tip);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            OkHttpUtils.getInstance().cancelTag("downLoadApp");
                                            // 下载失败，取消下载对话框并提示
                                            LoginActivity.this.updateDialog.cancel();
                                            Toast.makeText(LoginActivity.this, LittleBoyApplication.getInstance().getResources().getString(R.string.mod_update_upgrade_download_failed), Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(File file) {
                                            // 下载完成，取消下载对话框，解压缩
                                            LoginActivity.this.updateDialog.cancel();
                                            String assetDir = getFilesDir() + "/asset" ;
                                            // Matches the folder and file name given to
                                            // FileCallBack above.
                                            String nZipPath = zipPath + "LittleBoy2.zip";
                                            // Unpacks into files/asset, the same folder onCreate
                                            // loads pages from.
                                            boolean ret = safeUnzipFile(nZipPath, assetDir);
                                            if (ret) {
                                                // 解压成功，记录当前资源包版本
                                                SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("zipVCode", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                // Copies zipVersion to zipCurVersion only after a
                                                // successful unzip, so a failed unzip leaves the
                                                // recorded current version unchanged.
                                                String zipVersion = sharedPreferences.getString("zipVersion", "");
                                                editor.putString("zipCurVersion", zipVersion);
                                                editor.commit();
                                            }

                                        }
                                    });

                        }
                    };

                    CommonAlertDialog.OnSweetClickListener cancelClickListener = new CommonAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog sDialog) {
                            // 取消下载任务和对话框
                            OkHttpUtils.getInstance().cancelTag("downLoadApp");
                            LoginActivity.this.updateDialog.dismiss();
                        }
                    };

                    // The cancel button is hidden, so the dialog normally closes through the
                    // confirm flow.
                    LoginActivity.this.updateDialog.setTitleText(title)
                            .setContentText("")
                            .setConfirmText("更新资源包")
                            .setConfirmClickListener(confirmClickListener)
                            .showCancelButton(false)
                            .setCancelClickListener(cancelClickListener)
                            .show();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Each call starts a new thread that fetches the config with a 5-second connect timeout. On
     * any non-200 status or exception, no message is sent, so the page gets no reply.
     */
    private void getAddress(final String JsonDataParams) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 定义服务器请求url
                String path = LittleBoyConfig.BASE.CONFIG_FILE_URL;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(path).openConnection();
                    // 设置请求超时信息
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    // 获取服务器响应码，若响应成功则进行处理
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        //读流将其存入到字符串中
                        String data = inputStream2String(is);

                        // The field is assigned before sending, so mhandler finds the new config
                        // when it handles the message.
                        urlJson = new JSONObject(data);
                        LoginActivity.isFirst = false;

                        Message message = new Message();

                        message.obj = JsonDataParams;
                        mhandler.sendMessage(message);

                    } else {
                        Log.d("###","服务器URL获取失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * 流转化字符串
     * @param in
     * @return
     * @throws IOException
     */
    public String inputStream2String(InputStream in) throws IOException {
        // Copies the stream in 4096-byte chunks and decodes the bytes with the platform default
        // charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
            // The config is fetched again and the app version checked on every resume, including
            // the first one after onCreate.
            getUrlAddress();

    }

    /**
     * Reads only Release.InterfaceAddress into Update_URL and then runs the app version check on
     * the main thread. Its local urlJson shadows the field, so the request config stays untouched.
     */
    private void getUrlAddress() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 定义服务器请求url
                String path = LittleBoyConfig.BASE.CONFIG_FILE_URL;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(path).openConnection();
                    // 设置请求超时信息
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    // 获取服务器响应码，若响应成功则进行处理
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        //读流将其存入到字符串中
                        String data = inputStream2String(is);
                        String url = null;
                        JSONObject urlJson = new JSONObject(data);
                        JSONObject Release = (JSONObject) urlJson.get("Release");
                        url = Release.getString("InterfaceAddress");
                        if (url != null) {
                            LittleBoyConfig.BASE.Update_URL = url + "/";
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckAppVersionUpgrade.getInstance().checkVersion(LoginActivity.this, false, true,"upgradeapp");
                            }
                        });
                         } else {
                        Log.d("###","服务器URL获取失败");
                              }

                      } catch (Exception e) {
                          e.printStackTrace();
                       } finally {
                          if (connection != null) {
                              connection.disconnect();
                          }
                       }
             }
        }).start();


    }
    /**
     * JavaScript and file access are needed for the local pages and the "Android" bridge.
     * LOAD_NO_CACHE makes pages be read fresh, so files replaced by an unzip show up.
     */
    private void initWebViewSettings() {

        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    /**
     * The reply is inserted into a single-quoted JavaScript literal. Backslashes are escaped
     * before quotes, because escaping quotes first would have their added backslashes doubled. For
     * example, a'b\c becomes a\'b\\c.
     */
    private void returnH5Param(final String callBackJson) {

        // 注意调用的JS方法名要对应上

        // 转义反斜杠和单引号，使内容作为JS字符串字面量原样传递
        final String callJson = callBackJson.replace("\\", "\\\\").replace("'", "\\'");
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the view runs the JavaScript on the WebView's own thread, whatever
                // thread called this method.
                x5WebView.loadUrl("javascript:AndroidCallback_Asyn('"+callJson+ "')");
            }
        });
    }

    /** One request of the page: its answer goes back with this request's data. */
    private class RequestTask extends InterfaceTask {

        /**
         * The page's original JSON request, echoed back as reqdata.
         */
        private final String requestData;

        RequestTask(String requestData) {
            this.requestData = requestData;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {

            LoginActivity.this.resInteraction = data;
            try {
                JSONObject resObject = new JSONObject(LoginActivity.this.resInteraction);

                // A server ResCode of "-81" triggers the resource version check, and the reply is
                // still sent to the page.
                if (resObject.getString("ResCode").equals("-81")){
                    CheckVersionUpgrade.getInstance().checkVersion(LoginActivity.this, false, true,tempHomePage);
                }

                new ResponseParam();
                JSONObject reqJson = new JSONObject(requestData);
                JSONObject obj = new JSONObject();
                // rescode here is always "0"; the server's own code travels inside resdata.
                obj.put("rescode", "0");
                obj.put("resdata", resObject);
                obj.put("resmsg", "Android调用成功");
                obj.put("reqdata", reqJson);
                String result = obj.toString() ;
                returnH5Param(result);

                Log.i("jsToAndroid","forweb:"+result);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * On failure no callback is sent to the page.
         */
        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {

        }

    }
    /**
     * Unzips into a tmp_unzip_<milliseconds> folder inside outPath, then moves the contents up
     * into outPath. The zip is deleted whether or not this succeeds. The result is false when
     * either the unzip or the move fails.
     */
    private boolean safeUnzipFile(String zipPath, String outPath) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(outPath)) {
            return false;
        }
        // 先解压到临时目录
        String tmpOutPath = outPath + "/" + "tmp_unzip_" + System.currentTimeMillis();
        boolean ret1 = FileUtils.unzip(zipPath, tmpOutPath);
        boolean ret2 = false;
        if (ret1) {
            // 解压成功后移动到目标目录
            ret2 = copyAsset(tmpOutPath, outPath, true);
        }
        new File(zipPath).delete();
        new File(tmpOutPath).delete();
        return ret2;
    }

    /**
     * Walks the tree recursively. When isDeleteSrc is true each file is moved with renameTo;
     * otherwise it is copied. Existing destination files are replaced, and the walk stops at the
     * first failure and returns false, leaving any files already moved in place.
     */
    private boolean copyAsset(String srcPath, String dstPath, boolean isDeleteSrc) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }
        boolean ret2 = false;
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            int len = files.length;
            for (int i = 0; i < len; i++) {
                File ssFile = files[i];
                boolean isSuccess = copyAsset(ssFile.getAbsolutePath(), dstPath + "/" + ssFile.getName(), isDeleteSrc);
                if (!isSuccess) {
                    return false;
                }
            }
            ret2 = true;
            if (isDeleteSrc) {
                // Runs after all children are moved, when the folder is empty and can be deleted.
                srcFile.delete();
            }
        } else {
            File dstFile = new File(dstPath);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            // Parent folders are created as needed, so nested paths from the zip work.
            File dstDir = dstFile.getParentFile();
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            if (dstDir.exists() && dstDir.isFile()) {
                dstFile.delete();
                dstFile.mkdirs();
            }
            // renameTo and copyFile each report success, and that result becomes this file's
            // result.
            ret2 = isDeleteSrc ? srcFile.renameTo(dstFile) : FileUtils.copyFile(srcFile, dstFile);
        }
        return ret2;
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit hint.
     */
    private long firstTime = 0;
    @Override

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Two presses within 2000 ms exit. For example, a press at 10000 shows the hint; a
                // press at 11500 (difference 1500) exits; but a press at 12500 (difference 2500)
                // would only show the hint again.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    return true;
                } else {
                    //退出前停止服务并恢复休眠策略
                    Intent stopIntent = new Intent(this, WifiService.class);

                    stopService(stopIntent);
                    // Restores the wifi sleep policy from WifiService.wifiSleepValue before
                    // exiting. System.exit ends the process, so the break below is never reached
                    // on this path.
                    android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.Global.WIFI_SLEEP_POLICY, WifiService.wifiSleepValue);
                    System.exit(0);
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

}
