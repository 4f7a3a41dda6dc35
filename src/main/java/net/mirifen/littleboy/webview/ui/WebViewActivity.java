/*
 * Shows local pages from the app's files/asset directory in an X5 web view and serves a JavaScript
 * object named Android whose AndroidTransfer method dispatches page requests by name to native
 * actions: preference storage, navigation, server calls, payment, a plate keyboard and a plate
 * scanner. Each action answers by calling the page's AndroidCallback_Asyn with a JSON object of
 * rescode, resmsg, resdata and reqdata. Server calls first load an address configuration on a
 * worker thread, then continue on the main thread through mhandler. Pages share data through the
 * note_properties preferences, and the global CONFIRM_TO_RETURN flag decides whether onResume
 * replays a stored back reply.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.app.Instrumentation;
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
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.utils.ActivityCollector;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.base.utils.StatusBarUtil;
import net.mirifen.littleboy.base.utils.WebViewJavaScriptFunction;
import net.mirifen.littleboy.scancode.ui.ScanCameraActivity;
import net.mirifen.littleboy.upgrade.ui.CheckVersionUpgrade;
import net.mirifen.littleboy.webview.DB.PayResult;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;
import net.mirifen.littleboy.webview.vo.ResponseParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance of this activity backs one shown page, and PageJump starts a new instance for each
 * jump, so fields such as isEnterHome, openKeyBoardJson and keyboardUtil belong to a single page.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Holds the same object as this, for use inside anonymous classes where this names the inner
     * object; KeyboardUtil receives it as its host activity.
     */
    private Activity mActivity;
    WebView x5WebView;

    /**
     * Address configuration loaded by getAddress on a worker thread and read by mhandler on the
     * main thread; it is assigned before the message is sent, so mhandler sees the configuration
     * loaded for that request.
     */
    private JSONObject urlJson;
    private static boolean isFirst = true;

    private SharedPreferences sharedPreferences;

    /**
     * Raw text of the latest interface reply, overwritten by each RequestTask.onSuccess.
     */
    String resInteraction = "";
    private String urlParams;

    /**
     * Starts at 0 for every new instance. MrCarSetHomePage sets it to 1, after which PageJump
     * opens MainActivity instead of another web page.
     */
    private int isEnterHome = 0;//是否跳转到首页标识:0-非，1-是

    private EditText edit;
    private FrameLayout fl;
    private ImageView arrowdown;
    private KeyboardUtil keyboardUtil;
    /**
     * Last text the custom keyboard sent through keyboardHandler.
     */
    private String keyText;

    /**
     * Request of the latest MrCarDefaultCarNumKeyBoard call, echoed as reqdata in every keyboard
     * reply; while it is null, org.json's put with a null value removes the key, so replies then
     * carry no reqdata.
     */
    private JSONObject openKeyBoardJson;


    /**
     * Receives events from KeyboardUtil and forwards each one to the page. A what of -1, -2, -3 or
     * -4 is a fixed event mapped to InputType 2, 3, 1 or 4. Any other what carries typed text in
     * obj and gives InputType 0, so what 0 with obj A yields resdata
     * {"InputType":"0","KeyBoardText":"A"}.
     */
    public Handler keyboardHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                //返回数据给H5
                JSONObject keyBoardText = new JSONObject();
                try {
                    if (msg.what == -1) {
                        keyBoardText.put("InputType", "2");
                    } else if (msg.what == -2) {
                        keyBoardText.put("InputType", "3");
                    } else if (msg.what == -3) {
                        keyBoardText.put("InputType", "1");
                    } else if (msg.what == -4) {
                        keyBoardText.put("InputType", "4");
                    } else {
                        // Messages outside -1 to -4 must carry a String in obj; anything else
                        // throws ClassCastException here, which the JSONException catch below does
                        // not handle.
                        WebViewActivity.this.keyText = (String) msg.obj;
                        keyBoardText.put("InputType", "0");
                        keyBoardText.put("KeyBoardText", WebViewActivity.this.keyText);
                    }
                    //返回结果值
                    ResponseParam responseParam = new ResponseParam();
                    responseParam.setResCode("0");
                    responseParam.setResMsg("Android调用成功");
                    responseParam.setResData("");
                    responseParam.setReqData("");
                    // Same reply shape as every bridge answer, except that resdata holds the
                    // keyboard object instead of the empty string set on responseParam.
                    JSONObject obj = new JSONObject();
                    obj.put("rescode", responseParam.getResCode());
                    obj.put("resmsg", responseParam.getResMsg());
                    obj.put("resdata", keyBoardText);
                    obj.put("reqdata", openKeyBoardJson);
                    String result = obj.toString();
                    returnH5Param(result);
                    Log.d("@@@@", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread after getAddress has loaded urlJson, with the page's full request
     * text in obj; a message without obj is ignored. It picks the server base address, rewrites
     * the parameters and starts a RequestTask for the named interface.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String JsonDataParams = (String) msg.obj;
                //JavaScript调用Android
                //解析json取的参数
                try {
                    JSONObject jsonObject = new JSONObject(JsonDataParams);
                    JSONObject appParamsJsonObject = jsonObject
                            .getJSONObject("APPParams");

                    String InterfaceName = appParamsJsonObject
                            .getString("InterfaceName");
                    String RequestType = appParamsJsonObject
                            .getString("RequestType");
                    String IPType = appParamsJsonObject.getString("IPType");
                    //动态切换url链接
                    String url = null;
                    // Only the Release section is read. IPType 1 selects InterfaceAddress and 2
                    // selects MrCarPlatformAddress; any other value leaves url null, so the global
                    // server address keeps whatever an earlier request set.
                    JSONObject Release = (JSONObject) urlJson.get("Release");
                    if (IPType.equals("1")) {
                        url = Release.getString("InterfaceAddress");
                    }

                    if (IPType.equals("2")) {
                        url = Release.getString("MrCarPlatformAddress");
                    }

                    if (url != null) {
                        // Writes a process-wide setting that stays in place for later requests as
                        // well; a configured base X becomes X/ with a trailing slash.
                        LittleBoyConfig.BASE.HTTP_SERVER_URL = url + "/";
                    }

                    JSONObject paramsJsonObject = jsonObject
                            .getJSONObject("Params");
                    String info = getDevOS();
                    // Every occurrence of the text Android in the serialised Params, inside keys
                    // as well as values, is replaced by getDevOS; on a model M1 with system
                    // version 10, "Android" turns into "M1;Android10".
                    String InterfaceParams = paramsJsonObject.toString().replace( "Android", info);
                    // A fresh RequestTask per request keeps that request's text, so each reply
                    // echoes its own request as reqdata even when several requests overlap.
                    InterfaceTask task = new RequestTask(JsonDataParams);
                    task.setName(InterfaceName);
                    task.setParams(InterfaceParams);
                    task.exec();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static final int ALIPAY_FLAG = 1;
    /**
     * Receives the result map that payTask's worker thread posts under ALIPAY_FLAG and shows a
     * toast on the main thread; the page itself is not told the outcome.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_FLAG: {
                    // obj is the map that payV2 returned in payTask.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * WeChat API handle created in onCreate and used by payTask to check WeChat support and send
     * the payment request.
     */
    private IWXAPI api;
    //支付类型
    private String payType;
    /**
     * Builds the page: registers this activity with ActivityCollector, sets CONFIRM_TO_RETURN,
     * starts listening for the home key and screen off, configures the web view, loads the page
     * named by data_key_url and installs the navigation client and the Android bridge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtil.setTranslucent(this, 60);
        // ActivityCollector keeps this activity so that finishMult, called from MrCarBack and
        // onKeyDown, can close it.
        ActivityCollector.addActivity(this);
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        x5WebView = findViewById(R.id.full_web_webview);
        edit = findViewById(R.id.ed);
        fl = findViewById(R.id.fl);
        arrowdown = findViewById(R.id.arrowdown);
        mActivity = this;
        // Set before the first onResume, which then clears the flag instead of replaying
        // goback_callback_param to a freshly created page.
        LittleBoyConfig.BASE.CONFIRM_TO_RETURN = true;
        //监听Home键，实现点击Home键返回
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, filter);

        initWebViewSettings();
        //取intent中传递来的参数，即接下来要打开的网页地址
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();	//将Bundle中的数据取出
        // The intent must carry extras, since getExtras returns null otherwise. The value is a
        // path relative to the files/asset directory; tempHomePage keeps it for the version check
        // in RequestTask.
        urlParams = bundle.getString("data_key_url");
        tempHomePage = bundle.getString("data_key_url");
        // Pages load as local files from this directory, which is why initWebViewSettings turns on
        // file access.
        String mStoragePath = getFilesDir()+"/asset";
        x5WebView.loadUrl("file:///" + mStoragePath + "/" +urlParams);
        //跳转到H5
        x5WebView.setWebViewClient(new WebViewClient() {

            // Handles every navigation itself and always returns true, so the web view never
            // follows a link on its own. tel: links dial, any URL containing http opens an
            // external app, and everything else is loaded here as a local file.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("UrlLoading", "UrlLoading " + url);

                if(url.startsWith("tel:")) {
                    String[] n = url.split(":(//)?", 2);
                    String num = n[1];
                    call(num);
                    Log.i("UrlLoading", "num " + num);
                } else if(url.contains("http")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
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
                Log.d("###onPageFinished", "###onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("UrlLoading", "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(
                    WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        /***
         * H5调用原生方法区域
         * 定一个回调接口，传入H5的action动作
         */
        x5WebView.addJavascriptInterface(new WebViewJavaScriptFunction() {

                                             // Bridge object exposed to pages under the name
                                             // Android. AndroidTransfer carries the
                                             // @JavascriptInterface mark that makes it callable
                                             // from script, and the other methods are its helpers;
                                             // onJsFunctionCalled is declared by
                                             // WebViewJavaScriptFunction and does nothing here.
                                             @Override
                                             public void onJsFunctionCalled(String tag) {
                                             }

                                             //用作约束html中js方法调用动作
                                             @JavascriptInterface
                                             public void AndroidTransfer(String MethodName,String JsonDataParams) {
                                                 //动作的方法体实现
                                                 switch (MethodName.toLowerCase()) {
                                                     // MethodName is lower-cased before matching, so
                                                     // MrCarBack, mrcarback and MRCARBACK reach the same
                                                     // case; names not listed are ignored and get no
                                                     // reply.
                                                     case "getandroidnum":
                                                         getandroidnum(JsonDataParams);
                                                         break;
                                                     case "requestinterface":
                                                         // The only path that calls the server; its answer
                                                         // arrives later through getAddress, mhandler and
                                                         // RequestTask.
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
                                                     case "mrcarback":
                                                         MrCarBack(JsonDataParams);
                                                         break;
                                                     case "mrcaropenapppage":
                                                         MrCarOpenAPPPage(JsonDataParams);
                                                         break;
                                                     case "mrcarpagetransparam":
                                                         MrCarPageTransParam(JsonDataParams);
                                                         break;
                                                     case "mrcarpaybyapp":
                                                         MrCarPayByApp(JsonDataParams);
                                                         break;
                                                    case "mrcardefaultcarnumkeyboard":
                                                        MrCarDefaultCarNumKeyBoard(JsonDataParams);
                                                        break;
                                                    case "mrcarhidecarnumkeyboard":
                                                        MrCarHideCarNumKeyBoard(JsonDataParams);
                                                         default:
                                                             break;
                                                 }
                                             }

                                             /**
                                              *隐藏键盘动作
                                              */
                                             public void MrCarHideCarNumKeyBoard(String JsonDataParams){
                                                 // Hides the plate keyboard on the UI thread if one
                                                 // is showing; no reply is sent to the page.
                                                 Log.d("####","MrCarHideCarNumKeyBoard");
                                                 WebViewActivity.this.runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if(keyboardUtil!=null&&keyboardUtil.isShow()){
                                                             keyboardUtil.hideKeyboard();
                                                         }
                                                     }
                                                 });

                                             }

                                             /**
                                              * 打开键盘动作
                                              */
                                             public void MrCarDefaultCarNumKeyBoard(String JsonDataParams){
                                                 try {
                                                     // Kept so the keyboard's later replies can echo this
                                                     // request; on a parse error the previous request, or
                                                     // null, stays in place.
                                                     openKeyBoardJson = new JSONObject(JsonDataParams);
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                                 WebViewActivity.this.runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         // A new KeyboardUtil is built only when none is
                                                         // showing, so a second open call while the keyboard
                                                         // is visible leaves the current one and its handler
                                                         // untouched. KeyboardUtil reports keys to
                                                         // keyboardHandler.
                                                         if(keyboardUtil == null || !keyboardUtil.isShow()){
                                                             keyboardUtil = new KeyboardUtil(mActivity, edit, fl,arrowdown, keyboardHandler);
                                                             keyboardUtil.hideSoftInputMethod();//隐藏系统键盘
                                                             keyboardUtil.showKeyboard();//显示键盘
                                                         }
                                                     }
                                                 });
                                             }


                                             /**
                                              * 获取用户位置详情
                                              */
                                             public void MrCarSeleteLocationInfo(String JsonDataParams){
                                             }

                                             /**
                                              * 调用微信或者支付宝支付
                                              */
                                             public void MrCarPayByApp(String JsonDataParams) {
                                                 // Asks the server for a payment signature for
                                                 // OrderNo, then pays in payTask.onSuccess. PayType 1
                                                 // requests an Alipay signature and 2 a WeChat one.
                                                 // The page gets no reply from this method.
                                                 try {
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");
                                                     String OrderNo = appParamsJsonObject.getString("OrderNo");
                                                     // The token preference holds JSON object text whose
                                                     // Token field is sent; with no stored token the
                                                     // default {} gives an empty Token string.
                                                     String Token = new JSONObject(getSharedPreferences("note_properties", Context.MODE_PRIVATE).getString("token", "{}")).optString("Token");
                                                     // Stored in the field because payTask.onSuccess
                                                     // reads it later to choose the payment path; a
                                                     // second pay call before the first reply arrives
                                                     // changes the path that reply takes.
                                                     WebViewActivity.this.payType = appParamsJsonObject.getString("PayType");

                                                     JSONObject data = new JSONObject();
                                                     data.put("OrderNo", OrderNo);
                                                     data.put("Token", Token);

                                                     String InterfaceParams = data.toString();
                                                     if(payType.equals("1")){
                                                         payTask.setName("Pay/CreateAliPaySign");
                                                     }

                                                     if(payType.equals("2")) {
                                                         payTask.setName("Pay/CreateWeChatPaySignByApp");
                                                     }

                                                     // payTask is one shared instance, so its name and
                                                     // parameters are those of the latest call.
                                                     payTask.setParams(InterfaceParams);
                                                     payTask.exec();
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 通用接口 用于请求地址
                                              */
                                             public void InterfaceInteraction(String JsonDataParams) {
                                                 // Loads the address configuration first; the request
                                                 // itself runs once that has finished.
                                                 getAddress(JsonDataParams);
                                             }

                                             public String  getandroidnum(String JsonDataParams) {
                                                 return "json";
                                             }

                                             /**
                                              * 页面跳转
                                              */
                                             public void PageJump(String JsonDataParams) {
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 try {
                                                     //从本地拿到token
                                                     sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                                                     // The whole request is saved under jump_page_param
                                                     // before navigating, so the next page can read it
                                                     // with MrCarPageTransParam.
                                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                                     editor.putString("jump_page_param", JsonDataParams);
                                                     // commit finishes writing before the jump below
                                                     // starts the next page.
                                                     editor.commit();
                                                     // The raw token text decides the route: an empty
                                                     // string sends the user to login.
                                                     String token = sharedPreferences.getString("token", "");

                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");

                                                     String JumpURL = appParamsJsonObject.getString("JumpURL");

                                                     // The page is answered before navigation starts,
                                                     // with reqdata echoing the parsed request.
                                                     responseParam.setResCode("0");
                                                     responseParam.setResMsg("Android调用成功");
                                                     responseParam.setResData("");
                                                     responseParam.setReqData("");

                                                     JSONObject obj = new JSONObject();

                                                     obj.put("rescode", responseParam.getResCode());
                                                     obj.put("resmsg", responseParam.getResMsg());
                                                     obj.put("resdata", responseParam.getResData());
                                                     obj.put("reqdata", jsonObject);
                                                     String result = obj.toString();

                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                     Log.i("jsToAndroid", "PageJump:" + result);

                                                     Bundle bundle = new Bundle();	//创建Bundle对象
                                                     bundle.putString("data_key_url", JumpURL);
                                                     // Without a token the login screen opens with
                                                     // JumpURL as its target, and this page closes.
                                                     if (token.length() == 0) {
                                                         Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                                                         intent.putExtras(bundle);
                                                         startActivity(intent);
                                                         WebViewActivity.this.finish();
                                                     } else {
                                                         // After MrCarSetHomePage ran on this page, the jump
                                                         // goes to MainActivity tagged from=login, and both
                                                         // the running MainActivity, reached through its
                                                         // static mInstace, and this page are finished;
                                                         // otherwise a new web view page opens on top and
                                                         // this one stays.
                                                         if (isEnterHome == 1) {
                                                             Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                                                             intent.putExtras(bundle);
                                                             intent.putExtra("from", "login");
                                                             startActivity(intent);
                                                             MainActivity.mInstace.finish();
                                                             WebViewActivity.this.finish();
                                                         } else {
                                                             Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                                                             intent.putExtras(bundle);
                                                             startActivity(intent);
                                                         }
                                                     }
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 保存数据
                                              */
                                             public void SaveData(String JsonDataParams) {
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 // Stores APPParams.Value under APPParams.Key in
                                                 // note_properties; both must be present as strings.
                                                 // The same file holds token, user_homepage,
                                                 // jump_page_param and the back-callback keys, so a
                                                 // page can overwrite any of them by name.
                                                 try {
                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");

                                                     // The lock is on the bridge object, so SaveData and
                                                     // GetData of this page do not interleave their
                                                     // preference access.
                                                     synchronized (this) {
                                                         sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                                                         //初始化：获取编辑器
                                                         SharedPreferences.Editor editor = sharedPreferences.edit();
                                                         String key = appParamsJsonObject.getString("Key");
                                                         String value = appParamsJsonObject.getString("Value");
                                                         editor.putString(key, value);
                                                         //提交保存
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
                                                     String result = obj.toString();

                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 获取数据
                                              */
                                             public void GetData(String JsonDataParams) {
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 // Reads APPParams.Key from note_properties and
                                                 // answers with the value as a JSON object in
                                                 // resdata.
                                                 try {
                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");

                                                     String key = appParamsJsonObject.getString("Key");

                                                     synchronized (this) {
                                                         sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);

                                                     }
                                                     //取值
                                                     String value = sharedPreferences.getString(key, "");
                                                     JSONObject jsonValue;
                                                     // Values not starting with { are wrapped under their
                                                     // key: Key token with stored abc gives
                                                     // {"token":"abc"}, and an absent key gives
                                                     // {"token":""}. Values starting with { are parsed
                                                     // and must be valid JSON, otherwise the catch below
                                                     // ends the call without a reply.
                                                     if(!value.startsWith("{")){
                                                         jsonValue = new JSONObject();
                                                         jsonValue.put(key,value);
                                                     }else{
                                                         jsonValue = new JSONObject(value);
                                                     }

                                                     responseParam.setResCode("0");
                                                     responseParam.setResMsg("Android调用成功");
                                                     responseParam.setResData(value);
                                                     responseParam.setReqData(value);

                                                     JSONObject obj = new JSONObject();

                                                     obj.put("rescode", responseParam.getResCode());
                                                     obj.put("resmsg", responseParam.getResMsg());
                                                     obj.put("resdata", jsonValue);
                                                     obj.put("reqdata", jsonObject);
                                                     String result = obj.toString();

                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                     Log.i("jsToAndroid", "GetData:" + result);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 设置H5首页
                                              *
                                              */
                                             public void MrCarSetHomePage(String JsonDataParams) {
                                                 // Set before parsing, so a request that fails below
                                                 // still makes later PageJump calls on this page go
                                                 // to MainActivity.
                                                 isEnterHome = 1;
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 try {
                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");

                                                     String HomePage = appParamsJsonObject.getString("HomePage");
                                                     sharedPreferences = getSharedPreferences(
                                                             "note_properties", Context.MODE_PRIVATE);
                                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                                     // MrCarBack reads user_homepage when asked to go to
                                                     // the home page.
                                                     editor.putString("user_homepage", HomePage);
                                                     editor.commit();
                                                     responseParam.setResCode("0");
                                                     responseParam.setResMsg("Android调用成功");
                                                     responseParam.setResData("");
                                                     responseParam.setReqData("");

                                                     JSONObject obj = new JSONObject();

                                                     obj.put("rescode", responseParam.getResCode());
                                                     obj.put("resmsg", responseParam.getResMsg());
                                                     obj.put("resdata", responseParam.getResData());
                                                     obj.put("reqdata", jsonObject);
                                                     String result = obj.toString();
                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 返回上一级
                                              *
                                              */
                                             public void MrCarBack(String JsonDataParams) {
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 try {
                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");

                                                     // IsGoHomePage, IsDestroy, PageBackCount and the
                                                     // top-level Callback must all be present, and
                                                     // PageBackCount must be a decimal integer; otherwise
                                                     // the exception is caught and nothing happens.
                                                     String isGoHomePage = appParamsJsonObject.getString("IsGoHomePage");
                                                     String isDestroy = appParamsJsonObject.getString("IsDestroy");
                                                     String PageBackCount = appParamsJsonObject.getString("PageBackCount");
                                                     int PageBackCountNum = Integer.valueOf(PageBackCount);
                                                     String callBackJson = jsonObject.getString("Callback");
                                                     sharedPreferences = getSharedPreferences(
                                                             "note_properties", Context.MODE_PRIVATE);
                                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                                     // No reply is sent directly: the full reply is
                                                     // stored as goback_callback_param and delivered by
                                                     // onResume of the web page that becomes visible
                                                     // after going back.
                                                     editor.putString("goback_callback", callBackJson);
                                                     editor.commit();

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
                                                     sharedPreferences = getSharedPreferences(
                                                             "note_properties", Context.MODE_PRIVATE);
                                                     SharedPreferences.Editor editor1 = sharedPreferences.edit();
                                                     // Trace: page A opens B, and B's onResume clears
                                                     // CONFIRM_TO_RETURN; B calls back with IsGoHomePage
                                                     // 0 and PageBackCount 1; finishMult(1) is asked to
                                                     // close one page; when A resumes the flag is still
                                                     // false, so A's onResume sends this stored reply to
                                                     // A's page and empties it.
                                                     editor1.putString("goback_callback_param", result);
                                                     editor1.commit();
                                                     if(isGoHomePage.equals("0")){
                                                         // The count goes to ActivityCollector, which holds
                                                         // the activities added in onCreate.
                                                         ActivityCollector.finishMult(PageBackCountNum);
                                                     }else{
                                                         // Any IsGoHomePage other than 0 opens MainActivity
                                                         // with the stored home page, which is empty if
                                                         // MrCarSetHomePage never ran, and closes this page.
                                                         sharedPreferences = getSharedPreferences(
                                                                 "note_properties", Context.MODE_PRIVATE);
                                                         String paramUrl = sharedPreferences.getString("user_homepage", "");
                                                         Bundle bundle = new Bundle();	//创建Bundle对象
                                                         bundle.putString("data_key_url", paramUrl);
                                                         Intent intent = new Intent(
                                                                 WebViewActivity.this,
                                                                 MainActivity.class);
                                                         intent.putExtras(bundle);
                                                         intent.putExtra("from", "login");
                                                         startActivity(intent);
                                                         WebViewActivity.this.finish();
                                                     }

                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 打开APP页面
                                              */
                                             public void MrCarOpenAPPPage(String JsonDataParams) {
                                                 Log.i("MrCarOpenAPPPage", "value is:" + JsonDataParams);

                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 try {
                                                     //解析json取的参数
                                                     JSONObject jsonObject = new JSONObject(JsonDataParams);
                                                     JSONObject appParamsJsonObject = jsonObject
                                                             .getJSONObject("APPParams");
                                                     //取决于H5页面要跳转到哪一个APP页面
                                                     String openObject = appParamsJsonObject.getString("OpenObject");
                                                     // Only scancarnum is acted on; the scan result comes
                                                     // later through ScanCarNumCallback in
                                                     // onActivityResult, while this reply is sent at once
                                                     // whatever OpenObject is.
                                                     if (openObject.equals("scancarnum")) {
                                                         Intent in = new Intent(WebViewActivity.this, ScanCameraActivity.class);
                                                         // The whole request travels with the scan so
                                                         // onActivityResult can echo it as reqdata.
                                                         in.putExtra("APPParams", JsonDataParams);
                                                         in.putExtra("camera", true);
                                                         startActivityForResult(in, 0);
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
                                                     String result = obj.toString();
                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                     Log.i("jsToAndroid", "value is:" + result);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                             /**
                                              * 页面跳转后取值
                                              */
                                             public void MrCarPageTransParam(String JsonDataParams) {
                                                 //返回结果值
                                                 ResponseParam responseParam = new ResponseParam();
                                                 try {
                                                     sharedPreferences = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
                                                     // Reads the request that PageJump saved on the
                                                     // previous page; with nothing stored the reply
                                                     // carries an empty object.
                                                     String value = sharedPreferences.getString("jump_page_param", "");
                                                     responseParam.setResCode("0");
                                                     responseParam.setResMsg("Android调用成功");
                                                     responseParam.setResData(value);
                                                     responseParam.setReqData(JsonDataParams);
                                                     JSONObject obj = new JSONObject();
                                                     obj.put("rescode", responseParam.getResCode());
                                                     obj.put("resmsg", responseParam.getResMsg());
                                                     // An empty string becomes {}; a stored value that is
                                                     // not a JSON object ends the call in the catch
                                                     // without a reply.
                                                     obj.put("resdata", new JSONObject(value.length() == 0 ? "{}" : value));
                                                     obj.put("reqdata", new JSONObject(JsonDataParams));
                                                     String result = obj.toString();
                                                     Log.i("jsToAndroid", "MrCarPageTransParam:" + result);
                                                     //调用H5方法,返回认证的数据
                                                     returnH5Param(result);
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }

                                         },
                "Android");
    }

    /**
     * 获取接口地址配置后再请求接口
     * @param JsonDataParams
     */
    private void getAddress(final String JsonDataParams){
        // Loads the configuration file on a new thread for every call, because network access is
        // not allowed on the main thread, then passes the original request to mhandler on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = LittleBoyConfig.BASE.CONFIG_FILE_URL;
                try {
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the connect step has a 5 second limit. A non-200 status or any
                    // exception is only logged, and the page gets no reply for that request.
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        String data = inputStream2String(is);
                        // urlJson is written before sendMessage, so mhandler reads the
                        // configuration just loaded.
                        urlJson = new JSONObject(data);
                        isFirst = false;
                        Message message = new Message();
                        message.obj = JsonDataParams;
                        mhandler.sendMessage(message);
                    } else {
                        Log.d("###","服务器URL获取失败");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the whole stream in 4096-byte chunks until read returns -1, then decodes the collected
     * bytes with the platform default charset.
     */
    public  String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * WebView初始化设置，包括资源加载、JS解释、html的缩放和缓存
     */
    private void initWebViewSettings() {
        // JavaScript is needed for the bridge and the callbacks, and file access for the file
        // pages loaded in onCreate; LOAD_NO_CACHE makes every load bypass the HTTP cache.
        WebSettings webSetting = x5WebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);  //是否支持放大、缩小
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //禁用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }


    /**
     * 将结果回调给H5
     *
     * @param callBackJson 回调json字符串
     */
    private void returnH5Param(String callBackJson) {
        // Posts to the web view so loadUrl runs on the view's thread, which lets bridge methods,
        // handlers and task callbacks call this from any thread. The JSON is placed inside a
        // single-quoted JavaScript string passed to the page's AndroidCallback_Asyn.
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("###a", "callJson==========" + callBackJson);
                //转义json中的特殊字符
                String escapedJson = callBackJson.replace("\\", "\\\\").replace("\"", "\\\"").replace("\'", "\\\'")
                        .replace("\b", "\\\b").replace("\f", "\\\f");
                Log.d("###a",escapedJson);
                x5WebView.loadUrl("javascript:AndroidCallback_Asyn('" + escapedJson + "')");

            }
        });
    }

    /**
     * 扫描车牌后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches only on resultCode, so any request ending with RESULT_OK is treated as a scan;
        // the Intent must carry CarPlate and APPParams extras, APPParams holding the JSON request
        // that MrCarOpenAPPPage sent.
        switch (resultCode) {
            case RESULT_OK:
                //返回结果值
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
                    JSONObject reqJson = new JSONObject(responseParam.getReqData()
                            .toString());

                    obj.put("reqdata", reqJson);

                    result = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("jsToAndroid", "Scan:" + result);

                // If building the JSON failed, result is still the empty string and the page
                // receives that.
                x5WebView.loadUrl("javascript:ScanCarNumCallback('" + result + "')");

                break;

            default:
                break;
        }
    }

    /**
     * 拨打电话
     */
    private void call(String phone) {
        // ACTION_CALL dials at once with no confirmation screen and needs the CALL_PHONE
        // permission; the number comes from a tel: link.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    /**
     * 获取设备系统信息
     * @return 型号+系统名称+系统版本
     */
    private String getDevOS() {
        // Joins model and system version as model;Androidversion, so M1 on 10 gives M1;Android10;
        // mhandler puts it in place of the text Android in request parameters.
        String phoneModelName = PhoneManager.getPhoneManage(this).getPhoneModelName();
        String systemPhoneVersion = PhoneManager.getPhoneManage(this).getPhoneSystemVersion();
        return phoneModelName+";Android"+systemPhoneVersion;
    }



    /**
     * Shared task for both payment signature requests. It reads payType, set by MrCarPayByApp, to
     * decide how to use ResData: for 1 an Alipay order string, for 2 an object with appid,
     * partnerid, noncestr, package, prepayid, timestamp and sign. onError is empty, so a failed
     * signature request shows nothing.
     */
    private InterfaceTask payTask = new InterfaceTask() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {
            try {
                //根据支付方式来调取相对应的接口
                JSONObject resObject = new JSONObject(data);
                if (payType.equals("1")) {
                    String orderStr = resObject.getString("ResData");
                    //订单信息
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WebViewActivity.this);
                            // payV2 returns only when the payment flow ends, so it runs on its own
                            // thread and hands the result map to payHandler.
                            Map<String, String> result = alipay.payV2(orderStr, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = ALIPAY_FLAG;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }


                if (payType.equals("2")) {
                    JSONObject ResData = resObject.getJSONObject("ResData");
                    // WeChat installs below the SDK's payment support level only get a toast;
                    // otherwise the app id is registered, the request sent, and the toast shows
                    // whether sendReq accepted it.
                    if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                        PayReq request = new PayReq();
                        request.appId = ResData.getString("appid");
                        request.partnerId = ResData.getString("partnerid");
                        request.nonceStr = ResData.getString("noncestr");
                        request.packageValue = ResData.getString("package");
                        request.prepayId = ResData.getString("prepayid");
                        request.timeStamp = ResData.getString("timestamp");
                        request.sign = ResData.getString("sign");
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        boolean status = api.sendReq(request);
                        Toast.makeText(WebViewActivity.this,
                                "正常调起支付" + status, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WebViewActivity.this, "您的微信版本目前不支持支付", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }

    };

    /** One request of the page: its answer goes back with this request's data. */
    private class RequestTask extends InterfaceTask {

        /**
         * The page's full request text, parsed again in onSuccess as reqdata.
         */
        private final String requestData;

        RequestTask(String requestData) {
            this.requestData = requestData;
        }

        @Override
        public void onStart() {
        }

        /**
         * The server reply must be a JSON object with a string ResCode, otherwise the catch
         * swallows it and the page gets nothing. rescode in the page reply is always 0; the
         * server's own code stays inside resdata.
         */
        @Override
        public void onSuccess(String data) {

            resInteraction = data;

            try {
                JSONObject resObject = new JSONObject(resInteraction);
                // ResCode -81 also starts the version check with the starting page, and the reply
                // is still sent to the page.
                if(resObject.getString("ResCode").equals("-81")){
                    CheckVersionUpgrade.getInstance().checkVersion(WebViewActivity.this,false,true,tempHomePage);
                }
                ResponseParam responseParam = new ResponseParam();
                JSONObject reqJson = new JSONObject(requestData);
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
         * Nothing reaches the page when the request fails.
         */
        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }

    }

    public Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 模拟按键
     *
     * @param KeyCode
     */
    public void actionKey(final int KeyCode) {
        // Sends a key press and release through Instrumentation on a new thread, because
        // sendKeyDownUpSync may not be called from the main thread.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Back is always consumed: it sets CONFIRM_TO_RETURN so the page resumed next does not replay
     * a back reply, and asks ActivityCollector to close one page in place of the default back
     * handling. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consum = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LittleBoyConfig.BASE.CONFIRM_TO_RETURN = true;
            ActivityCollector.finishMult(1);
        } else {
            consum = super.onKeyDown(keyCode, event);
        }
        return consum;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A true flag means this resume follows creation, the back key, the home key or screen
        // off, so the flag is cleared and nothing is sent. A false flag means a page returned
        // through MrCarBack, so the stored reply goes to this page, or an empty string if none was
        // stored, and both back-callback keys are emptied so it is sent once.
        if (LittleBoyConfig.BASE.CONFIRM_TO_RETURN) {
            LittleBoyConfig.BASE.CONFIRM_TO_RETURN = false;

        } else {
            sharedPreferences = getSharedPreferences("note_properties",
                    Context.MODE_PRIVATE);
            String param = sharedPreferences.getString("goback_callback_param", "");

            returnH5Param(param);
            synchronized (this) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("goback_callback", "");
                editor.putString("goback_callback_param", "");
                editor.commit();
            }

        }
    }

    //监听Home键，实现点击home键返回
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Sets CONFIRM_TO_RETURN on a home press, reported as reason homekey, and on screen off,
        // so the next onResume does not replay a back reply.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    LittleBoyConfig.BASE.CONFIRM_TO_RETURN = true;
                }
            }else if(action.equals("android.intent.action.SCREEN_OFF")){//锁屏操作
                LittleBoyConfig.BASE.CONFIRM_TO_RETURN = true;
            }

        }
    };
    /**
     * Starting page from the intent, passed to CheckVersionUpgrade when a server reply has ResCode
     * -81.
     */
    String tempHomePage;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the receiver is not kept past this
        // activity's life.
        unregisterReceiver(mHomeKeyEventReceiver);
    }
}
