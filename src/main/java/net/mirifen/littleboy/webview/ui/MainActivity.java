/*
 * Hosts a WebView that loads a locally stored HTML page and exposes a JavaScript bridge named
 * "Android". Through the bridge the page can call server interfaces, store and read key-value
 * pairs in SharedPreferences, navigate, go back, or open the plate-scanning camera. Each bridge
 * call answers asynchronously by running AndroidCallback_Asyn in the page with a JSON envelope of
 * rescode, resmsg, resdata and reqdata. An interface request first fetches a remote config file on
 * a worker thread, then mhandler picks a base URL from its Release section and runs a RequestTask
 * whose reply is wrapped and sent back. A separate cache path asks for a zip URL, downloads it
 * with DownLoaderTask, unpacks it with ZipExtractorTask and loads the zip's data.json into SQLite
 * tables.
 */
package net.mirifen.littleboy.webview.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.helper.AppManagerHelper;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.base.utils.StatusBarUtil;
import net.mirifen.littleboy.base.utils.WebViewJavaScriptFunction;
import net.mirifen.littleboy.scancode.ui.ScanCameraActivity;
import net.mirifen.littleboy.upgrade.ui.CheckAppVersionUpgrade;
import net.mirifen.littleboy.upgrade.ui.CheckVersionUpgrade;
import net.mirifen.littleboy.webview.DB.DbOpenHelper;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;
import net.mirifen.littleboy.webview.vo.ResponseParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; onKeyUp compares
     * against it for a two-second double-press window, and the starting value of 0 makes the first
     * press always show the hint.
     */
    long exitTime = 0;
    CoordinatorLayout container;

    //x5内核的webView
    WebView x5WebView;

    /**
     * Raw text of the latest interface response, overwritten by every RequestTask.onSuccess before
     * it is parsed.
     */
    String resInteraction = "";

    /**
     * The Params object of the last getCacheData call, as text; the same string is sent as the zip
     * request's parameters.
     */
    String params = "";

    RelativeLayout layout_webview;

    /**
     * Set in onCreate, so it holds whichever instance was created most recently.
     */
    public static MainActivity mInstace = null;
    /**
     * Set to false once getAddress has loaded the remote config successfully.
     */
    private static boolean isFirst = true;
    /**
     * The remote config, written by getAddress on its worker thread before it sends the message;
     * mhandler reads it on the main thread only after that message arrives, so it sees the value
     * loaded for that request.
     */
    private JSONObject urlJson;

    /**
     * Unzip base directory used below Android 6.0; from API 23 on, cacheDownload uses the
     * app-specific external files directory instead.
     */
    private static final String temZipFilePath = FileUtils.getSDPath() + "littleboy/unzip/";       //zip解压路径

    /**
     * Last path segment of the download URL, set in the DownLoaderTask constructor and read again
     * in its onPostExecute to locate the downloaded zip.
     */
    private String fileName;             //zip文件名称
    String homePage;

    /**
     * Both flags are reset to false at the start of every getCacheData call; configRequestSuccess
     * becomes true when cacheConfigTask receives its answer.
     */
    private boolean zipRequestSuccess = false;
    private boolean configRequestSuccess = false;

    /**
     * Shared by many bridge methods and onResume, each of which reassigns it to the
     * "note_properties" preferences before use.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Becomes 1 once the page calls MrCarSetHomePage; from then on PageJump restarts MainActivity
     * instead of stacking a WebViewActivity, for the rest of this instance's life.
     */
    private int isEnterHome = 0;//是否设置过首页

    /**
     * The data_key_url extra of the launching intent, kept whatever "from" says; it is passed to
     * the version check when a response carries ResCode "-81".
     */
    String tempHomePage;


    /**
     * Created during activity construction, so it is bound to the main thread's looper. getAddress
     * sends it the page's request JSON from its worker thread; the handler picks a base URL by
     * IPType, puts device info into Params and starts a RequestTask.
     */
    Handler mhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // A message without a payload carries no request, so it is ignored.
            if (msg.obj == null) {
                return;
            }
            String JsonDataParams = (String) msg.obj;

            try {
                JSONObject jsonObject = new JSONObject(JsonDataParams);

                //获得接口名称
                JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                String InterfaceName = appParamsJsonObject.getString("InterfaceName");
                String RequestType = appParamsJsonObject.getString("RequestType");

                // Only "1" and "2" choose an address; any other IPType leaves url null, and
                // HTTP_SERVER_URL keeps whatever value an earlier request set.
                String IPType = appParamsJsonObject.getString("IPType");            //IP类型，1:数据平台IP；2:MrCar平台IP
                // Needs urlJson from getAddress; a config without a Release object throws here,
                // and the page then gets no answer.
                JSONObject Release = (JSONObject) urlJson.get("Release");

                String url = null;

                if (IPType.equals("1")) {
                    url = Release.getString("InterfaceAddress");
                }

                if (IPType.equals("2")) {
                    url = Release.getString("MrCarPlatformAddress");
                }

                // The base URL is a global static with a trailing slash added, so an address
                // ending in "api" becomes "api/"; every later request sees this value until the
                // next change.
                if (url != null) {
                    LittleBoyConfig.BASE.HTTP_SERVER_URL = url + "/";
                }
                Log.d("#####2", LittleBoyConfig.BASE.HTTP_SERVER_URL);
                //得到参数
                JSONObject paramsJsonObject = jsonObject.getJSONObject("Params");
                // Every occurrence of the text "Android" in the serialized Params is replaced,
                // including inside other values or keys. With model "M1" and version "9", a value
                // "Android" becomes "M1;Android9". The replacement is a single pass, so the
                // "Android" inside info is not replaced again.
                String info = getDevOS();
                String InterfaceParams = paramsJsonObject.toString().replace("Android", info);

                // The task gets the full original request so its answer can echo it back as
                // reqdata.
                InterfaceTask task = new RequestTask(JsonDataParams);
                task.setName(InterfaceName);
                task.setParams(InterfaceParams);
                task.exec();
                Log.d("###JsonDataParams", JsonDataParams);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //动态注册广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate holds only this action; the check runs the version
            // upgrade with the full local path of the home page.
            if (intent.getAction().equals("upgradeBC")) {
                // 检查版本更新
                CheckVersionUpgrade.getInstance().checkVersion(MainActivity.this, false, true, homePage);
            }
        }

    };

    /** One request of the page: its answer goes back with this request's data. */
    private class RequestTask extends InterfaceTask {

        private final String requestData;

        /**
         * Keeps the page's original request text so the answer can be matched to it on the page
         * side.
         */
        RequestTask(String requestData) {
            this.requestData = requestData;
        }

        @Override
        public void onStart() {
        }


        @Override
        public void onSuccess(String data) {

            // The response must contain both ResCode and ResData as fields, since getString throws
            // when either is missing; in that case the exception is only printed and the page
            // receives no callback.
            resInteraction = data;
            try {
                JSONObject resObject = new JSONObject(resInteraction);
                String resCode = resObject.getString("ResCode");
                String resData = resObject.getString("ResData");
                // The version check runs first, and the page is still answered afterwards with the
                // same envelope.
                if (resCode.equals("-81")) {
                    CheckVersionUpgrade.getInstance().checkVersion(MainActivity.this, false, true, tempHomePage);
                }

                JSONObject reqJson = new JSONObject(requestData);
                // rescode is the literal "0" here whatever the server returned; the server's whole
                // reply is nested under resdata so the page can read its own ResCode.
                JSONObject obj = new JSONObject();
                obj.put("rescode", "0");
                obj.put("resdata", resObject);
                obj.put("resmsg", "Android调用成功");
                obj.put("reqdata", reqJson);
                String result = obj.toString();
                returnH5Param(result);
                Log.i("jsToAndroid", "forweb:" + result);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On an error nothing is sent back to the page.
         */
        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }
    }

    //网络请求
    private InterfaceTask zipTask = new InterfaceTask() {
        @Override
        public void onStart() {
        }

        // First step of cache initialisation: ResData of this reply is the zip URL, and
        // cacheDownload starts the download, unzip and database chain from it.
        @Override
        public void onSuccess(String data) {
            Log.d("###zipTask", data);

            try {
                JSONObject zipJson = new JSONObject(data);
                String zipUrl = zipJson.getString("ResData");
                Log.d("###zipUrl", zipUrl);
                cacheDownload(zipUrl);      //下载zip文件

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }
    };

    /**
     * Raw cache-config response; checkInterface expects it to hold ResData.CacheInterface as an
     * array. It stays the empty string until a response arrives, and parsing "" throws a
     * JSONException.
     */
    private String cacheConfigRes = "";
    /**
     * When an answer arrives, it stores the raw text and marks the config as received.
     */
    private InterfaceTask cacheConfigTask = new InterfaceTask() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {
            Log.d("###cacheConfigTask", data);
            cacheConfigRes = data;
            configRequestSuccess = true;

        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }
    };

    // 缓存初始化
    public void getCacheData(String JsonDataParams) {
        // The same zipTask instance is reused by every call; the flags are reset first so they
        // describe only this round.
        zipRequestSuccess = false;
        configRequestSuccess = false;
        zipTask.setName("LittleBoy/InitDataPath");

        try {
            JSONObject jsonObject = new JSONObject(JsonDataParams);
            JSONObject p = jsonObject.getJSONObject("Params");
            Log.d("###params", p.toString());
            params = p.toString();
            zipTask.setParams(params);
            zipTask.exec();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the tables are built once the init-cache zip is unpacked (ZipExtractorTask.onPostExecute)

    }

    /**
     * 数据库缓存测试
     */
    private void setDBData() {
        // Needs tempPath to be set by cacheDownload, since ZipExtractorTask unpacks into tempPath
        // + "asset". ReadFile returns "" for a missing file, and addData then fails to parse it
        // and inserts nothing. setData is called before getWritableDatabase, the call that opens
        // the database and creates it if needed.
        String path = tempPath + "asset/data.json";      //data.json of the unpacked init-cache zip
        String data = ReadFile(path);
        DbOpenHelper dbHelper = new DbOpenHelper(MainActivity.this, "CacheData.db", null, 1);
        dbHelper.setData(data);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        addData(db, data);
        dbHelper.close();
    }

    /**
     * 将数据添加到数据库中
     *
     * @param db   数据库指针
     * @param data 获得的json数据
     */
    private void addData(SQLiteDatabase db, String data) {
        // All four arrays are looked up before any insert, so if one key is missing the exception
        // stops the method before any table gets rows.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray FittingItems = jsonObject.getJSONArray("FittingItems");
            JSONArray ServiceItems = jsonObject.getJSONArray("ServiceItems");
            JSONArray Cars = jsonObject.getJSONArray("Cars");
            JSONArray Customers = jsonObject.getJSONArray("Customers");
            add(db, FittingItems, "FittingItems");
            add(db, ServiceItems, "ServiceItems");
            add(db, Cars, "Cars");
            add(db, Customers, "Customers");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * 解析给定的json数组并将数据添加到数据库中
     *
     * @param db        数据库指针
     * @param data      json数组数据
     * @param tableName 表名
     */
    private  void add(SQLiteDatabase db, JSONArray data, String tableName) {
        // One ContentValues is reused for all rows and cleared after each insert, so columns of
        // one row never carry into the next. Each JSON key becomes a column name, and optString
        // stores every value as text; the number 12, for example, is stored as "12".
        ContentValues values = new ContentValues();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Iterator keys = object.keys();
            while (keys.hasNext()){
                String key = keys.next().toString();
                String value = object.optString(key);
                values.put(key, value);
            }
            db.insert(tableName, null, values);
            values.clear();
        }
    }

    //返回手机信息
    private String getDevOS() {
        // Model "M1" and system version "9" give "M1;Android9"; mhandler puts this string where
        // the request's Params say "Android".
        String phoneModelName = PhoneManager.getPhoneManage(this).getPhoneModelName();
        String systemVersion = PhoneManager.getPhoneManage(this).getPhoneSystemVersion();
        return phoneModelName + ";Android" + systemVersion;
    }

    //直接跳转拨号
    private void call(String phone) {
        // ACTION_CALL starts the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Order matters: the views must be found before initWebViewSettings reads x5WebView, and the
     * receiver registered here is unregistered in onDestroy.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInstace = this;

        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("upgradeBC");
        registerReceiver(mBroadcastReceiver, myIntentFilter);

        StatusBarUtil.setTranslucent(this, 60);

        layout_webview = findViewById(R.id.layout_webview);
        x5WebView = findViewById(R.id.full_web_webview);
        container = findViewById(R.id.container);


        initWebViewSettings();//初始化webviewSetting属性

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise and
        // this line would throw.
        tempHomePage = bundle.getString("data_key_url");

        String mStoragePath = getFilesDir() + "/asset";


        // A launch marked "from" = "login" takes the page from the intent; any other launch uses
        // the saved "jumpUrl", defaulting to "" when nothing was saved.
        if (!TextUtils.isEmpty(intent.getStringExtra("from")) && intent.getStringExtra("from").equals("login")) {

            homePage = bundle.getString("data_key_url");
        } else {
            SharedPreferences sp = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
            homePage = sp.getString("jumpUrl", "");
        }

        Log.d("homepage", homePage);
        // A page name "index.html" becomes getFilesDir() + "/asset/index.html"; the absolute path
        // already begins with a slash, so the loaded URL begins with "file:" followed by four
        // slashes.
        homePage = mStoragePath + "/" + homePage;
        x5WebView.loadUrl("file:///" + homePage);
        //设置WebViewClient
        x5WebView.setWebViewClient(new WebViewClient() {


            // Always returns true, so the WebView never follows a link by itself. "tel:" links
            // start a call; any URL containing "http" anywhere, including "https", opens in an
            // external app through ACTION_VIEW; everything else is loaded as a local file.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("UrlLoading", "UrlLoading " + url);
                if (url.startsWith("tel:")) {
                    String[] n = url.split(":(//)?", 2);
                    String num = n[1];
                    call(num);
                    Log.i("UrlLoading", "num " + num);
                } else if (url.contains("http")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    x5WebView.loadUrl(url.startsWith("file:") ? url : "file:///" + url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("UrlLoading", "onPageFinished " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("UrlLoading", "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        //JavaScriptInterface为JS调用的本地方法
        //JS中通过 window.Android.本地方法名 调用，如 window.Android.AndroidTransfer(methodName, params)

        x5WebView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            // The object is registered under the name "Android" (the second argument below). On
            // API 17 and later, only methods marked @JavascriptInterface can be called from page
            // script, so the page can reach getAndroidMsg, getManyValue and AndroidTransfer but
            // not the helpers.
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            // Returns its two arguments joined, for example "a" and "b" give "ab".
            @JavascriptInterface
            public String getAndroidMsg(String str, String str2) {

                return str + str2;
            }

            @JavascriptInterface
            public void getManyValue(String str, String str2) {

            }

            @JavascriptInterface
            public void AndroidTransfer(String MethodName, String JsonDataParams) {

                // The method name is compared in lower case, so "MrCarSaveData" and
                // "mrcarsavedata" pick the same branch. A name matching no case is ignored without
                // any callback.
                switch (MethodName.toLowerCase()) {
                    case "getandroidnum":
                        getandroidnum(JsonDataParams);
                        break;
                    case "requestinterface":
                        InterfaceInteraction(JsonDataParams);
                        break;
                    case "mrcarsavedata":
                        Log.i("jsToAndroid", "mrcarsavedata:" + JsonDataParams);
                        SaveData(JsonDataParams);

                        break;
                    case "mrcargetdata":
                        Log.i("jsToAndroid", "mrcargetdata:" + JsonDataParams);
                        GetData(JsonDataParams);
                        break;
                    case "mrcarsethomepage":

                        MrCarSetHomePage(JsonDataParams);

                        break;
                    case "mrcarback":

                        MrCarBack(JsonDataParams);

                        break;
                    case "mrcaropenapppage":

                        MrCarOpenAPPPage(JsonDataParams);

                        break;
                    case "mrcarpagejump":
                        PageJump(JsonDataParams);
                        break;
                    case "mrcarpagetransparam":
                        MrCarPageTransParam(JsonDataParams);
                        break;
                }

            }

            // Interface calls first go through getAddress, which loads the remote config and then
            // hands the same JSON to mhandler.
            public void InterfaceInteraction(String JsonDataParams) {
                getAddress(JsonDataParams);        //获取地址
            }

            //检测缓存接口
            private void checkInterface(String InterfaceName) {
                // Parses cacheConfigRes and walks ResData.CacheInterface; a parse error here, as
                // when no config has arrived yet, is caught and only printed.
                try {
                    JSONObject cacheConfigJson = new JSONObject(cacheConfigRes);
                    JSONObject ResData = cacheConfigJson.getJSONObject("ResData");
                    JSONArray CacheInterface = ResData.getJSONArray("CacheInterface");
                    for (int i = 0; i < CacheInterface.length(); i++) {
                        switch (CacheInterface.get(i).toString()) {
                            case "LittleBoy/GetCustomersByPhoneNum":
                                break;

                            case "LittleBoy/GetCustomerAndCarInfo":

                                break;
                            case "LittleBoy/GetCarList":

                                break;
                            case "LittleBoy/StorageItemSearch":

                                break;
                            case "LittleBoy/StorageItem":

                                break;
                            case "LittleBoy/GetSimpleStorageItemByMainClass":

                                break;
                            case "LittleBoy/GetFittingMainClass":

                                break;
                            case "LittleBoy/GetServerOrFittingItem":

                                break;

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Returns a fixed string; the dispatcher drops that return value, so the page gets no
            // callback for this method.
            public String getandroidnum(String JsonDataParams) {

                return "json";
            }


            // Navigates to APPParams.JumpURL. With no saved token it opens LoginActivity and
            // finishes. With a token and a home page set, it restarts MainActivity marked "from
            // login" so onCreate loads the URL, and finishes. Otherwise it stacks a
            // WebViewActivity and keeps this one.
            public void PageJump(String JsonDataParams) {
                //传递JSON数据
                ResponseParam responseParam = new ResponseParam();

                try {
                    // The whole request is saved under "jump_page_param" before it is parsed, so
                    // even a request without JumpURL replaces the stored value;
                    // MrCarPageTransParam reads it back on the next page.
                    sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                    //存入调用者传递的参数
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("jump_page_param", JsonDataParams);
                    // commit writes synchronously, so the value is stored before the next activity
                    // is started below.
                    editor.commit();


                    JSONObject jsonObject = new JSONObject(JsonDataParams);

                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String jumpUrl = appParamsJsonObject.getString("JumpURL");

                    String token = sharedPreferences.getString("token", "");

                    Bundle bundle = new Bundle();
                    bundle.putString("data_key_url", jumpUrl);
                    // An empty token, which is also the default when none was saved, sends the
                    // user to login, and the jump URL goes along in the bundle.
                    if (token.length() == 0) {

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {

                        if (isEnterHome == 1) {

                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("from", "login");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }

                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();

                    //返回H5数据
                    returnH5Param(result);

                    Log.i("jsToAndroid", "PageJump:" + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // APPParams must hold both Key and Value as strings. The value is stored verbatim, so
            // JSON text saved here comes back as an object from GetData, and a second save with
            // the same key overwrites the first.
            public void SaveData(String JsonDataParams) {

                ResponseParam responseParam = new ResponseParam();

                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    //用键值对存储jsondata数据
                    synchronized (this) {
                        // The lock is on the anonymous bridge object, so it orders SaveData and
                        // GetData calls made through this same object.
                        sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String key = appParamsJsonObject.getString("Key");
                        String value = appParamsJsonObject.getString("Value");
                        editor.putString(key, value);
                        editor.commit();
                    }


                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();
                    returnH5Param(result);

                    Log.i("jsToAndroid", "SaveData:" + JsonDataParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Answers with the stored value for APPParams.Key as resdata. Stored "A" under key
            // "city" gives {"city":"A"}; stored {"a":1} gives that object itself. A key that was
            // never saved gives {"city":""}.
            public void GetData(String JsonDataParams) {
                ResponseParam responseParam = new ResponseParam();
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String key = appParamsJsonObject.getString("Key");


                    //通过键值对提取JsonDATA数据
                    String GetValue = "";
                    synchronized (this) {
                        sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                    }

                    JSONObject jsonValue = null;

                    String value = sharedPreferences.getString(key, "");
                    // Only a value that begins with "{" is parsed as an object; if such a value is
                    // not valid JSON, the parse throws and no answer is sent.
                    if (!value.startsWith("{")) {
                        jsonValue = new JSONObject();
                        jsonValue.put(key, value);
                    } else {
                        jsonValue = new JSONObject(value);
                    }
                    GetValue = value;


                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData(GetValue);
                    responseParam.setReqData(GetValue);
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", jsonValue);
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();
                    returnH5Param(result);

                    Log.i("jsToAndroid", "GetData:" + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The flag is set before the request is parsed, so even a malformed call switches
            // PageJump to the restart path.
            public void MrCarSetHomePage(String JsonDataParams) {
                // The home page saved under "user_homepage" is the one MrCarBack reopens when
                // asked to go home.
                isEnterHome = 1;
                ResponseParam responseParam = new ResponseParam();
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String HomePage = appParamsJsonObject.getString("HomePage");


                    //存储主页内容
                    sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String key = "user_homepage";
                    editor.putString(key, HomePage);
                    editor.commit();

                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();
                    returnH5Param(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void MrCarBack(String JsonDataParams) {
                ResponseParam responseParam = new ResponseParam();
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    //调整页面
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    // IsDestroy must also be present, since getString throws when a key is missing
                    // and the page would then get no answer.
                    String backHome = appParamsJsonObject.getString("IsGoHomePage");
                    String isDestroy = appParamsJsonObject.getString("IsDestroy");
                    // "0" goes back one step in the WebView's history, posted to the view's
                    // thread. Any other value starts a new MainActivity marked "from login" with
                    // the saved home page, without finishing this one.
                    if (backHome.equals("0")) {
                        x5WebView.post(new Runnable() {
                            @Override
                            public void run() {
                                x5WebView.goBack();
                            }
                        });
                    } else {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.putExtra("data_key_url", getSharedPreferences("note_properties", Context.MODE_PRIVATE).getString("user_homepage", ""));
                        intent.putExtra("from", "login");
                        startActivity(intent);
                    }


                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData(JsonDataParams);
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();
                    returnH5Param(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only OpenObject "scancarnum" does anything: it opens ScanCameraActivity with request
            // code 0. The answer sent here only confirms the request; the plate arrives later
            // through onActivityResult and ScanCarNumCallback.
            public void MrCarOpenAPPPage(String JsonDataParams) {
                ResponseParam responseParam = new ResponseParam();
                Log.i("MrCarOpenAPPPage", "value is:" + JsonDataParams);
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject.getJSONObject("APPParams");
                    String activityType = appParamsJsonObject.getString("OpenObject");//类型：scancarnum
                    String manualCarNum = appParamsJsonObject.getString("NextPageURL");

                    // NextPageURL must be present even for other OpenObject values, because
                    // getString above throws first and nothing is answered.
                    if (activityType.equals("scancarnum")) {

                        //跳转到扫描车牌页面
                        Intent in = new Intent(MainActivity.this, ScanCameraActivity.class);
                        in.putExtra("APPParams", JsonDataParams);
                        in.putExtra("camera", true);
                        in.putExtra("ManualCarNum", manualCarNum);
                        startActivityForResult(in, 0);

                    }

                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("reqdata", jsonObject);
                    String result = obj.toString();
                    returnH5Param(result);

                    Log.i("jsToAndroid", "value is:" + result);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 让A html页面来调用本地H5参数
             */
            public String MrCarPageTransParam(String JsonDataParams) {

                // Answers with the request that PageJump saved as resdata; the returned string
                // goes only to Java callers, since the page receives the result through the
                // callback.
                String result = "";
                //传递JSON数据
                ResponseParam responseParam = new ResponseParam();
                try {
                    sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                    String value = sharedPreferences.getString("jump_page_param", "");
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData(value);
                    responseParam.setReqData(JsonDataParams);
                    //返回通知数据
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    // A missing saved request gives an empty object, so resdata is always a JSON
                    // object here; saved text that is not an object makes the method throw before
                    // the page is answered.
                    JSONObject resJson = new JSONObject(value.length() == 0 ? "{}" : value);
                    obj.put("resdata", resJson);
                    JSONObject reqJson = new JSONObject(JsonDataParams);
                    obj.put("reqdata", reqJson);
                    result = obj.toString();
                    Log.i("jsToAndroid", "MrCarPageTransParam:" + result);
                    //返回H5数据
                    returnH5Param(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

        }, "Android");

    }

    /***
     * 联网获取服务器地址
     */
    private void getAddress(final String JsonDataParams) {
        // Fetches the config again on every interface call. The work runs on a new thread because
        // network access on the main thread throws NetworkOnMainThreadException.
        final String path = LittleBoyConfig.BASE.CONFIG_FILE_URL;

        //子线程连接网络
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    //连接网络
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    //设置连接时间
                    connection.setConnectTimeout(5000);

                    //请求方式
                    connection.setRequestMethod("GET");

                    // Only HTTP 200 continues; any other status or exception is logged, and the
                    // page gets no callback for that request.
                    int responses_code = connection.getResponseCode();

                    if (responses_code == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        //把结果转换为字符串
                        String data = inputStream2String(is);
                        // urlJson is written before sendMessage, so the handler, which runs after
                        // the message is queued, reads this request's config.
                        urlJson = new JSONObject(data);
                        isFirst = false;

                        // The original page JSON travels as the message payload; mhandler parses
                        // it again to build the request.
                        Message message = new Message();

                        message.obj = JsonDataParams;
                        mhandler.sendMessage(message);
                        Log.d("#####1", "接口地址》》》》" + urlJson);
                    } else {
                        Log.d("###", "服务器URL获取失败");
                    }
                    connection.disconnect();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 将连接网络过来的数据转换为字符串，并且返回
     */
    public String inputStream2String(InputStream in) throws IOException {
        // Reads in 4096-byte chunks until end of stream. toString() then decodes the bytes with
        // the platform default charset, which is UTF-8 on Android.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }


    /**
     * Replays a callback that another screen left in preferences: if "goback_callback" is set, the
     * page's AndroidCallback is called with it and "goback_callback_param". The name is then
     * cleared, and the app version check is started again.
     */
    @Override
    protected void onResume() {
        super.onResume();



        sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);

        String callBackJson = sharedPreferences.getString("goback_callback", "");
        final String param = sharedPreferences.getString("goback_callback_param", "");


        Log.i("UrlLoading", "CallBackMethName" + callBackJson);
        Log.i("UrlLoading", "Param" + param);

        if (callBackJson.length() > 0) {


            // The runnable already holds the value it needs, so clearing the preference below,
            // which happens before the post runs, does not affect this pending call.
            x5WebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Back1111", callBackJson);
                    Log.i("Back1111", param);
                    // JSONObject.quote makes each value a quoted, escaped JavaScript string
                    // literal; name "f" and param "x" give AndroidCallback("f","x").
                    x5WebView.loadUrl("javascript:AndroidCallback(" + JSONObject.quote(callBackJson) + "," + JSONObject.quote(param) + ")");
                }
            });


        }

        // Only "goback_callback" is cleared; the param stays stored but is ignored while the name
        // is empty.
        synchronized (this) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("goback_callback", "");
            editor.commit();
        }

        getUrlAddress();
    }

    /**
     * Unregisters the receiver registered in onCreate; the two calls must stay paired.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /***
     * 联网获取服务器地址
     */
    private void getUrlAddress() {
        // Loads the same config as getAddress but only sets the update base URL from
        // Release.InterfaceAddress, then starts the app version check. That check touches UI, so
        // it runs through runOnUiThread.
        final String path = LittleBoyConfig.BASE.CONFIG_FILE_URL;

        //子线程连接网络
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    //连接网络
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    //设置连接时间
                    connection.setConnectTimeout(5000);

                    //请求方式
                    connection.setRequestMethod("GET");

                    int responses_code = connection.getResponseCode();
                    if (responses_code == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        //把结果转换为字符串
                        String data = inputStream2String(is);


                        JSONObject urlJson = new JSONObject(data);
                        JSONObject Release = (JSONObject) urlJson.get("Release");
                        String url2 = Release.getString("InterfaceAddress");

                        if (url2 != null) {
                            LittleBoyConfig.BASE.Update_URL = url2 + "/";
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CheckAppVersionUpgrade.getInstance().checkVersion(MainActivity.this, false, true, "upgradeapp");
                            }
                        });


                    } else {
                        Log.d("###", "服务器URL获取失败");
                    }
                    connection.disconnect();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * 读取文件函数
     *
     * @param path 文件路径
     */
    public static String ReadFile(String path) {
        // Reads the file line by line and returns the lines joined without separators. For JSON
        // this only drops whitespace: the lines "{", "\"a\":1" and "}" become {"a":1}. On an I/O
        // error it returns what was read so far, which is "" for a missing file.
        File file = new File(path);
        BufferedReader reader = null;
        String laststr = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;

            while ((tempString = reader.readLine()) != null) {
                laststr += tempString;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return laststr;
    }


    //初始化webviewSetting属性
    private void initWebViewSettings() {
        // JavaScript must be on for the "Android" bridge and the callbacks, and file access must
        // be on because every page is loaded from a file URL.
        WebSettings webSetting = x5WebView.getSettings();
        //设置支持JavaScript
        webSetting.setJavaScriptEnabled(true);

        // 设置允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);


        webSetting.setAllowFileAccess(true);//设置可以访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // 缩放至屏幕的大小 缩放操作
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        /****************************************以下属性 支持 HTML 5   *********************************************************************/
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        // Javascript does support localStorage ，是否开启 h5(localStorage)本地存储
        webSetting.setDomStorageEnabled(true);
        // 设置地理位置
        webSetting.setGeolocationEnabled(true);
        // LOAD_NO_CACHE makes resources load from their source each time rather than from the HTTP
        // cache.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // 设置插件支持，是否加载插件信息
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //设置不走缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Request code 0 matches the scanner started by MrCarOpenAPPPage, and only RESULT_OK is
     * handled. The result must carry "CarPlate" and "APPParams"; APPParams holds the original
     * request passed to the scanner, and it is echoed back as reqdata.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                ResponseParam responseParam = new ResponseParam();
                responseParam.setResCode("0");
                responseParam.setResMsg("Android调用成功");
                responseParam.setResData(data.getExtras().getString("CarPlate"));
                responseParam.setReqData(data.getExtras().getString("APPParams"));
                String result = "";

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resdata", responseParam.getResData());
                    obj.put("resmsg", responseParam.getResMsg());

                    // If the echoed request is not valid JSON, result stays "" and the page still
                    // gets ScanCarNumCallback with an empty string.
                    JSONObject reqJson = new JSONObject(responseParam.getReqData().toString());
                    obj.put("reqdata", reqJson);

                    result = obj.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("jsToAndroid", "Main_Scan:" + result);
                // This runs on the main thread, so loadUrl is called directly without a post.
                x5WebView.loadUrl("javascript:ScanCarNumCallback(" + JSONObject.quote(result) + ")");
            }
        }

    }

    //监听物理按键是否点击。
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The key is always consumed, so back never moves through the WebView history here. With
        // presses at 10000 ms and 11500 ms the app exits; with presses at 10000 ms and 12500 ms
        // the hint shows again and the timer restarts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Snackbar.make(container, getString(R.string.common_exit_app_msg), Snackbar.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("toBackgroundTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("toBackgroundTime", "");
                editor.commit();

                Intent stopIntent = new Intent(this, WifiService.class);
                stopService(stopIntent);
                // Writing to Settings.System needs the WRITE_SETTINGS grant; the value comes from
                // WifiService.wifiSleepValue.
                Settings.System.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, WifiService.wifiSleepValue);

                AppManagerHelper.getAppManager().AppExit(this);
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    /**
     * Unzip base directory with a trailing separator. cacheDownload sets it, and
     * DownLoaderTask.onPostExecute and setDBData read it; it is empty before the first download.
     */
    String tempPath = "";

    /**
     * Picks the base directory, makes sure it exists and starts the download. On success the
     * download task runs extraction, and extraction then fills the database.
     */
    private void cacheDownload(String downLoadUrl) {

        // 判断版本,6.0及以上版本需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getExternalFilesDir is app-specific storage, which needs no storage permission from
            // API 19 on.
            tempPath = this.getExternalFilesDir("littleboy/unzip/").getAbsolutePath() + File.separator;
        } else {
            tempPath = temZipFilePath;

        }
        String zipPath = tempPath;
        File file = new File(zipPath);
        if (!file.exists()) {
            boolean created = file.mkdirs();  //没有则创建目录
            // A failed mkdirs only shows a dialog; the download is still started and fails later
            // if the directory is missing.
            if (!created) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("创建目录失败");
                alert.show();
            }
        }
        // 创建异步下载,并解压
        DownLoaderTask downLoaderTask = new DownLoaderTask(downLoadUrl, zipPath, this, "/LittleBoyInitCache.zip");
        // The file name comes from the download URL, not from the "/LittleBoyInitCache.zip"
        // argument, which the task only stores.
        downLoaderTask.execute();
    }

    /**
     * Copies through 8 KiB buffers and returns the bytes copied as an int; a 20000-byte input is
     * read as 8192, 8192 and 3616, which gives 20000. Both streams are closed in finally, so a
     * caller's later close acts on a stream that is already closed. On an IOException the count
     * reached so far is returned.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * ZipExtractorTask
     * 解压文件
     */
    public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
        /**
         * Unpacks a zip into an output directory on a background thread; onPostExecute then loads
         * data.json into SQLite on the main thread unless the task was cancelled.
         */
        private final String TAG = "ZipExtractorTask";

        private final File mInput;
        private final File mOutput;
        private int mProgress = 0;
        private final Context mContext;
        private boolean mReplaceAll;


        /**
         * The output directory is created at construction time, so it exists before doInBackground
         * starts writing.
         */
        public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
            super();
            mInput = new File(in);
            mOutput = new File(out);
            if (!mOutput.exists()) {
                if (!mOutput.mkdirs()) {
                    Log.e(TAG, "Failed to make directories:" + mOutput.getAbsolutePath());
                }
            }
            mContext = context;
            mReplaceAll = replaceAll;

        }

        @Override
        protected Long doInBackground(Void... params) {
            return unzip();
        }

        @Override
        protected void onPostExecute(Long result) {
            // A zip that could not be opened still reaches setDBData, because unzip returns 0
            // without cancelling the task.
            if (isCancelled()) {

            } else {
                Log.d("###zipDown", "is ok!");
                setDBData();
            }

        }

        /**
         * Returns the total bytes written, or 0 if the zip cannot be opened; I/O errors during
         * extraction stop the loop but keep the count reached so far.
         */
        private long unzip() {
            long extractedSize = 0L;
            Enumeration<ZipEntry> entries;
            ZipFile zip;
            try {
                zip = new ZipFile(mInput);
            } catch (ZipException e) {
                e.printStackTrace();
                return extractedSize;
            } catch (IOException e) {
                e.printStackTrace();
                return extractedSize;
            }
            try {
                long uncompressedSize = getOriginalSize(zip);

                // The first progress value announces the total size, cast to int.
                publishProgress(0, (int) uncompressedSize);

                for (entries = (Enumeration<ZipEntry>) zip.entries(); entries.hasMoreElements(); ) {


                    ZipEntry entry = entries.nextElement();


                    // Directory entries are skipped; the folders a file needs are created from its
                    // own parent path below.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // The canonical check skips entries such as "../x" that resolve outside the
                    // output folder, while "data/a.json" stays inside. Adding the separator keeps
                    // a sibling folder like "asset2" from matching "asset".
                    File destination = new File(mOutput, entry.getName());
                    // 跳过解压到目标目录之外的条目
                    if (!destination.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!destination.getParentFile().exists()) {

                        Log.e(TAG, "make=" + destination.getParentFile().getAbsolutePath());
                        destination.getParentFile().mkdirs();
                    }

                    if (destination.exists()) {
                        if (mContext != null && !mReplaceAll) {
                        }
                    }

                    // FileOutputStream truncates an existing file, so extracting again overwrites
                    // earlier files.
                    ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(destination);
                    extractedSize += copy(zip.getInputStream(entry), outStream);
                    outStream.close();
                }
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return extractedSize;
        }

        /**
         * Adds up the uncompressed sizes the zip reports; entries with an unknown size (-1) are
         * left out, so sizes 100, -1 and 50 give 150.
         */
        private long getOriginalSize(ZipFile file) {
            Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file.entries();
            long originalSize = 0l;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getSize() >= 0) {
                    originalSize += entry.getSize();
                }
            }
            return originalSize;
        }

        /**
         * Adds every written chunk to the task's mProgress and publishes the running total;
         * because copy writes through a BufferedOutputStream, chunks arrive in pieces of at most 8
         * KiB.
         */
        private final class ProgressReportingOutputStream extends FileOutputStream {
            public ProgressReportingOutputStream(File file) throws FileNotFoundException {
                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                super.write(buffer, byteOffset, byteCount);
                mProgress += byteCount;
                publishProgress(mProgress); // 这里就是发送给其他线程我现在的进度。
            }
        }

    }

    /**
     * DownLoaderTask
     * 下载文件
     */
    public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {
        /**
         * Downloads one URL into a file under the given directory, then starts a ZipExtractorTask
         * on it unless the task was cancelled.
         */
        private final String TAG = "DownLoaderTask";

        private URL mUrl;
        private File mFile;
        private Context mContext;
        private int mProgress = 0;
        private String mTypeStr;
        private String in;


        /**
         * A null context leaves the stored output directory unset.
         */
        public DownLoaderTask(String url, String out, Context context, String typeStr) {
            if (context != null) {
                mContext = context;
                mTypeStr = typeStr;
                in = out;
            }

            try {
                mUrl = new URL(url);
                // fileName is the outer activity's field, so a later download task replaces it;
                // onPostExecute reads it back to locate the zip.
                fileName = new File(mUrl.getFile()).getName();
                mFile = new File(out, fileName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            return download();
        }

        @Override
        protected void onPostExecute(Long result) {
            // AsyncTask calls onCancelled instead of onPostExecute after cancel, so extraction
            // only follows a download that was not cancelled.
            if (isCancelled()) {

            } else {


                // "in" is tempPath with its trailing separator, so joining "c.zip" gives
                // ".../unzip/c.zip", the same file mFile points to.
                String nZipPath = in + fileName;
                String assetDir = tempPath + "asset";

                // The target folder is tempPath + "asset", where setDBData looks for data.json.
                ZipExtractorTask task = new ZipExtractorTask(nZipPath, assetDir, mContext, true);
                task.execute();
            }
        }

        /**
         * Returns the bytes downloaded, or 0 when there is no URL or the file is already present.
         * A present file is not cancelled, so the existing copy is still extracted.
         */
        private long download() {
            URLConnection connection = null;
            long bytesCopied = 0;

            try {
                if (mUrl == null) {
                    return bytesCopied;
                }
                connection = mUrl.openConnection();
                int length = connection.getContentLength();

                // An existing file whose length equals the server's Content-Length counts as
                // already downloaded; an unknown length (-1) never equals a file length, so the
                // file is downloaded again.
                if (mFile.exists() && length == mFile.length()) {
                    Log.d(TAG, "file " + mFile.getName() + " already exits!!");
                    return bytesCopied;
                }
                ProgressReportingOutputStream mOutputStream = new ProgressReportingOutputStream(mFile);
                publishProgress(0, length);
                bytesCopied = copy(connection.getInputStream(), mOutputStream);
                // With a length of 5000 and 4096 bytes copied, the task is cancelled; with an
                // unknown length (-1), any byte count is accepted.
                if (bytesCopied != length && length != -1) {
                    Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                    cancel(false);
                }
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                cancel(false);
            }

            return bytesCopied;
        }

        /**
         * Same counting stream as in ZipExtractorTask, but it reports into this task's own
         * mProgress.
         */
        private final class ProgressReportingOutputStream extends FileOutputStream {

            public ProgressReportingOutputStream(File file) throws FileNotFoundException {
                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                super.write(buffer, byteOffset, byteCount);
                mProgress += byteCount;
                publishProgress(mProgress);
            }
        }

    }


    /**
     * Streams data.json from the internal files directory, expecting a top-level array of objects,
     * and appends the string values it reads into "doing", which is logged at the end. Unlike
     * setDBData, it reads from getFilesDir rather than from the unzip folder. I/O errors are
     * rethrown as RuntimeException.
     */
    private void readJsonFile() {
        JsonReader reader = null;
        InputStream is = null;
        String doing = "";
        try {
            String path = getFilesDir() + "/asset";
            is = new FileInputStream(path + "/data.json");

            Log.d("###getAssets", getAssets().toString());
            reader = new JsonReader(new InputStreamReader(is));
            reader.beginArray();
            while (reader.hasNext()) {
                String name = null;
                reader.beginObject();

                while (reader.hasNext()) {

                    name = reader.nextName();
                    if (name.equals("name")) {
                        doing += reader.nextString();
                    } else if (name.equals("age")) {
                        doing += reader.nextString();
                    } else if (reader.peek() == JsonToken.NULL) {
                        if (name.equals("love")) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                doing += reader.nextString();
                            }
                            reader.endArray();
                        }
                    } else {

                        doing += reader.nextString();
                    }

                }
                reader.endObject();
            }
            reader.endArray();


        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        Log.d("###doing", doing);


    }

    /**
     * Bridge methods and task callbacks may run off the WebView's thread, and loadUrl must run on
     * it, so the script is queued with post.
     */
    private void returnH5Param(final String callBackJson) {
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                // quote turns the envelope into one JavaScript string literal, so {"a":"b"} is
                // passed as the text "{\"a\":\"b\"}" for the page to parse.
                x5WebView.loadUrl("javascript:AndroidCallback_Asyn(" + JSONObject.quote(callBackJson) + ")");
            }
        });
    }

    //微信支付
    private void wxpay(String orderInfo) {
    }


}
