/*
 * Runs a full-screen licence-plate scanning screen. onCreate reads the "coreSetup" and "APPParams"
 * extras and calls setScanUi, which either asks for the camera permission or builds the preview,
 * the viewfinder overlay and the button bar in code. Recognition results arrive through
 * getResultFinish, which checks plate strings against CAR_PLATE_REGEX and opens
 * MemoryResultActivity when this activity is on top; otherwise it rearms scanning through rescan.
 * The shared flag LittleBoyConfig.BASE.IS_CAN_SCANCARNUM is set true on resume and before each
 * rescan in getResultFinish, and false once a non-empty result is being handled. A RESULT_OK reply
 * from the result page is relayed to the caller, and onStop tears the views down and rebuilds them
 * through setScanUi.
 */
package net.mirifen.littleboy.scancode.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Pattern;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.ui.dialog.CommonAlertPrivacyDialog;
import net.mirifen.littleboy.base.utils.JumpPermissionManagement;
import net.mirifen.littleboy.base.utils.Utils;
import net.mirifen.littleboy.scancode.view.PlateidSurfaceView;
import net.mirifen.littleboy.scancode.view.ViewfinderView;
import net.mirifen.littleboy.scancode.vo.CoreSetup;

/**
 * The lint check is suppressed because mHandler is an anonymous Handler subclass, which keeps an
 * implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ScanCameraActivity extends Activity implements OnClickListener {
    /**
     * Passed whole to requestPermissions; onRequestPermissionsResult treats any denied entry as a
     * refusal.
     */
    static final String[] PERMISSION = new String[]{Manifest.permission.CAMERA};
    /**
     * onRequestPermissionsResult acts only on this code and ignores any other.
     */
    private static final int PERMISSION_REQUESTCODE = 1;
    // 车牌号校验正则
    private static final String CAR_PLATE_REGEX = "^([\u4eac\u6d25\u6caa\u6e1d\u5180\u8c6b\u4e91\u8fbd\u9ed1\u6e58\u7696\u9c81\u65b0\u82cf\u6d59\u8d63\u9102\u6842\u7518\u664b\u8499\u9655\u5409\u95fd\u8d35\u7ca4\u9752\u85cf\u5ddd\u5b81\u743c]{1}(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}\u8b66)))|([0-9]{6}\u4f7f)|((([\u6caa\u7ca4\u5ddd\u4e91\u6842\u9102\u9655\u8499\u85cf\u9ed1\u8fbd\u6e1d]{1}A)|\u9c81B|\u95fdD|\u8499E|\u8499H)[0-9]{4}\u9886)|(WJ[\u4eac\u6d25\u6caa\u6e1d\u5180\u8c6b\u4e91\u8fbd\u9ed1\u6e58\u7696\u9c81\u65b0\u82cf\u6d59\u8d63\u9102\u6842\u7518\u664b\u8499\u9655\u5409\u95fd\u8d35\u7ca4\u9752\u85cf\u5ddd\u5b81\u743c\u00b7\u2022]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([YVKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5}|[\u4eac\u6d25\u6caa\u6e1d\u5180\u8c6b\u4e91\u8fbd\u9ed1\u6e58\u7696\u9c81\u65b0\u82cf\u6d59\u8d63\u9102\u6842\u7518\u664b\u8499\u9655\u5409\u95fd\u8d35\u7ca4\u9752\u85cf\u5ddd\u5b81\u743c\u4f7f\u9886A-Z]{1}[A-Z]{1}[A-Z0-9]{4}[A-Z0-9\u6302\u5b66\u8b66\u6e2f\u6fb3]{1})$";
    /**
     * Both this field and mActivity are set to this in onCreate; the permission dialog and the
     * settings jump read them.
     */
    private Context context;
    private Activity mActivity;
    /**
     * Holds the "coreSetup" serializable extra, which is null when the intent lacks it, and is
     * handed unchanged to PlateidSurfaceView.
     */
    private CoreSetup coreSetup = null;
    private PlateidSurfaceView mSurfaceView;
    private TextView tv_title, tv_flash, tv_inputnum;
    private ImageView inputBtn, backBtn, flashBtn;
    /**
     * initView assigns a fresh LayoutParams before each child, so one view's margins or rules
     * never carry over to the next.
     */
    RelativeLayout.LayoutParams prameLayoutPm;
    /**
     * Created only while the camera permission is held; onDestroy calls removeCamera on it only if
     * it is non-null.
     */
    private CameraManager cameraManager;
    /**
     * Filled from Utils.getScreenSize, while srcPoint comes from CommonTools.getScreenSize;
     * initView mixes both when it sizes and places views.
     */
    private int width, height;
    private CommonTools commonTools;
    private Point srcPoint;
    ViewfinderView myView;
    /**
     * number and color keep the plate and colour picked by the last getResultFinish until a later
     * call overwrites them.
     */
    private String number = "";
    private String color = "";
    /**
     * The "APPParams" string extra, forwarded unchanged to MemoryResultActivity.
     */
    String JsonDataParams;

    /**
     * 驱动取景框缩放动画
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1, which startAnim sends, runs the animation; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    commonTools.myViewScaleAnimation(myView);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be removed before any content view is added, and initView adds
        // content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Portrait is forced only below API 26; from API 26 on, this method requests no
        // orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 拍照竖屏
        }
        mActivity = this;
        context = this;
        commonTools = new CommonTools();
        // srcPoint.x is the base for the button sizes and margins in initView.
        srcPoint = commonTools.getScreenSize(ScanCameraActivity.this);
        Intent receivedInfo = getIntent();
        coreSetup = (CoreSetup) receivedInfo.getSerializableExtra("coreSetup");
        JsonDataParams = receivedInfo.getStringExtra("APPParams");
        Point mPoint = Utils.getScreenSize(this);
        width = mPoint.x;
        height = mPoint.y;
        // Runs last because it reads commonTools, srcPoint, width, height and coreSetup, which are
        // all assigned above.
        setScanUi();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is allowed again whenever the screen comes back into the foreground.
        LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = true;
    }

    /**
     * Used only below Android M when the camera permission is missing. The sure button opens the
     * system settings through JumpPermissionManagement, and cancel just closes the dialog, leaving
     * the activity without a preview.
     */
    private void showPermissionDialog() {
        final CommonAlertPrivacyDialog customDialog = new CommonAlertPrivacyDialog(context);
        customDialog.setOnSureListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                JumpPermissionManagement.GoToSetting(mActivity);
            }
        });
        customDialog.setOnCanlceListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.setTile("温馨提示");
        customDialog.btnCancle.setText("取消");
        customDialog.btnSure.setText("去设置");
        customDialog.messageText.setGravity(Gravity.CENTER);
        customDialog.setMessageText("禁用拍照权限将导致识别功能无法使用，请手动授予拍照权限");
        customDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setScanUi() {

        // Virtual buttons are hidden before the permission check, so they are hidden on both the
        // grant path and the request path.
        commonTools.hiddenVirtualButtons(getWindow().getDecorView());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from Android M, so older versions get the
            // settings dialog instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ActivityCompat.requestPermissions(this, PERMISSION, PERMISSION_REQUESTCODE);

            } else {
                showPermissionDialog();
            }
        } else {
            // The CameraManager must exist before initView, because PlateidSurfaceView is built
            // with it.
            cameraManager = new CameraManager(this);

            initView();
        }

    }

    public void initView() {
        mSurfaceView = new PlateidSurfaceView(this, srcPoint,
                cameraManager, coreSetup);
        // The viewfinder starts with its flash flag false; changeState swaps in a new one when the
        // flag changes.
        myView = new ViewfinderView(this, srcPoint, false);

        backBtn = new ImageView(this);
        backBtn.setImageResource(R.drawable.scan_back_3x);
        backBtn.setOnClickListener(this);

        RelativeLayout topContory = new RelativeLayout(this);

        // Square back button, 12% of srcPoint.x on each side and inset 7% from the top left; for
        // example, with srcPoint.x = 1080 it is 129 px square at 75 px.
        prameLayoutPm = new RelativeLayout.LayoutParams((int) (srcPoint.x * 0.12),
                (int) (srcPoint.x * 0.12));
        prameLayoutPm.leftMargin = (int) (srcPoint.x * 0.07);
        prameLayoutPm.topMargin = (int) (srcPoint.x * 0.07);
        backBtn.setLayoutParams(prameLayoutPm);

        topContory.addView(backBtn);

        tv_title = new TextView(this);
        tv_title.setText("车牌扫描");
        tv_title.setTextSize(20);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(Color.WHITE);
        // The title spans half the width and starts at width/4, so it is centred; with width 1080
        // it is 540 px wide from x = 270.
        prameLayoutPm = new RelativeLayout.LayoutParams((width / 2),
                (int) (srcPoint.x * 0.12));
        prameLayoutPm.topMargin = (int) (srcPoint.x * 0.07);
        prameLayoutPm.leftMargin = width / 4;
        tv_title.setLayoutParams(prameLayoutPm);
        topContory.addView(tv_title);

        // 底部操作栏
        RelativeLayout bottomContory = new RelativeLayout(this);
        // Full-width bottom bar, 35% of srcPoint.x tall, in grey with alpha 0x88 so the preview
        // stays visible beneath it.
        prameLayoutPm = new RelativeLayout.LayoutParams(width,
                (int) (srcPoint.x * 0.35));
        prameLayoutPm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContory.setBackgroundColor(Color.parseColor("#88323232"));
        bottomContory.setLayoutParams(prameLayoutPm);

        // topContory fills the screen, so ALIGN_PARENT_BOTTOM on the bar pins it to the bottom
        // edge of the screen.
        topContory.addView(bottomContory);


        // Centres a button 15% of srcPoint.x wide inside the left half; with width = srcPoint.x =
        // 1080 the result is (540 - 162.0) cast to 378, then 378 / 2 = 189.
        int btnLeftMargin = (int) ((width / 2) - (srcPoint.x * 0.15)) / 2;
        // Labels sit 15 px below the buttons: with srcPoint.x = 1080 the button ends at 15 + 162
        // and the label starts at 162 + 15 = 177.
        int textTopMargin = (int) (srcPoint.x * 0.15 + 15);

        inputBtn = new ImageView(this);
        inputBtn.setImageResource(R.drawable.scan_hand);
        inputBtn.setOnClickListener(this);
        prameLayoutPm = new RelativeLayout.LayoutParams((int) (srcPoint.x * 0.15),
                (int) (srcPoint.x * 0.15));
        prameLayoutPm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        prameLayoutPm.leftMargin = btnLeftMargin;
        prameLayoutPm.topMargin = 15;
        inputBtn.setLayoutParams(prameLayoutPm);
        bottomContory.addView(inputBtn);

        // 左侧文字
        tv_inputnum = new TextView(this);
        tv_inputnum.setText("手动输入车牌");
        tv_inputnum.setTextSize(15);
        tv_inputnum.setGravity(Gravity.CENTER);
        tv_inputnum.setTextColor(Color.WHITE);
        prameLayoutPm = new RelativeLayout.LayoutParams((width / 2),
                (int) (srcPoint.x * 0.1));
        prameLayoutPm.topMargin = textTopMargin;
        prameLayoutPm.leftMargin = 0;
        tv_inputnum.setLayoutParams(prameLayoutPm);
        bottomContory.addView(tv_inputnum);
        // 闪光灯
        flashBtn = new ImageView(this);
        flashBtn.setImageResource(R.drawable.flash_camera_btn);
        flashBtn.setOnClickListener(this);
        prameLayoutPm = new RelativeLayout.LayoutParams(
                (int) (srcPoint.x * 0.15), (int) (srcPoint.x * 0.15));
        prameLayoutPm.topMargin = 15;
        // Mirrors inputBtn into the right half: 189 + 540 = 729 for the 1080 example.
        prameLayoutPm.leftMargin = (int) (btnLeftMargin + (width / 2));
        flashBtn.setLayoutParams(prameLayoutPm);
        bottomContory.addView(flashBtn);

        tv_flash = new TextView(this);
        tv_flash.setText("闪光灯");
        tv_flash.setTextSize(15);
        tv_flash.setTextColor(Color.WHITE);

        tv_flash.setGravity(Gravity.CENTER);
        prameLayoutPm = new RelativeLayout.LayoutParams(
                (width / 2), (int) (srcPoint.x * 0.1));
        prameLayoutPm.topMargin = textTopMargin;
        prameLayoutPm.leftMargin = (width / 2);
        tv_flash.setLayoutParams(prameLayoutPm);
        bottomContory.addView(tv_flash);


        // The order of these calls sets the stacking: preview at the bottom, viewfinder over it,
        // and the controls on top.
        addContentView(mSurfaceView, new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addContentView(myView, new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addContentView(topContory, new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    }

    /**
     * The request goes through mHandler, so the animation runs on the looper thread that built the
     * activity rather than on the caller's thread.
     */
    public void startAnim() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 处理识别结果：匹配到车牌后跳转结果页，否则重新扫描
     *
     * @param results [0]: 车牌号（多个以;分隔） [1]: 车牌颜色（多个以;分隔） [11]: 识别时间
     */
    public void getResultFinish(Activity activity, String[] results,
                                int requestcode, String time) {
        // IsShow ends up true only when the class name of the top activity contains
        // "ScanCameraActivity".
        boolean IsShow = true;
        String Topstr = getTopActivity(context);
        if (Topstr.contains("ScanCameraActivity")) {
            IsShow = true;
        } else {
            IsShow = false;
        }
        // A null or empty first entry means nothing was read, so scanning is rearmed.
        if (results[0] == null || results[0].equals("")) {
            LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = true;
            mSurfaceView.rescan();
        } else {
            // The flag stays false only on the path that opens the result page; each rescan branch
            // below sets it back to true.
            LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = false;

            Log.e("fieldvalue", results.toString());
            String[] tempnumber = results[0].split(";");
            String[] tempcolor = results[1].split(";");
            // split drops trailing empty strings, so "A;B" gives 2 entries and "A;" gives 1; a
            // single entry takes the else branch.
            int sum = tempnumber.length;
            boolean regex = false;
            // With several plates, the first entry that fully matches CAR_PLATE_REGEX wins, and
            // its colour is taken from the same index; when none matches, scanning goes on.
            if (sum != 1) {
                Intent intent = new Intent(ScanCameraActivity.this, MemoryResultActivity.class);
                for (int i = 0; i < tempnumber.length; i++) {
                    String[] tempN = results[0].split(";");
                    String[] tempC = results[1].split(";");
                    // The colour comes from the same index, so results[1] must have at least as
                    // many entries as the index reached.
                    regex = Pattern.matches(CAR_PLATE_REGEX, tempN[i]);
                    if (regex) {
                        number = tempN[i];
                        color = tempC[i];
                        break;
                    }
                }
                if (regex) {
                    Log.i("2222", "2");
                    intent.putExtra("number", number);
                    intent.putExtra("APPParams", JsonDataParams);
                    intent.putExtra("color", color);
                    // results[11] holds the recognition time, so the array needs at least 12
                    // elements.
                    intent.putExtra("time", results[11]);
                    intent.putExtra("recogType", false);
                    // A plate that matches is still dropped, and scanning rearmed, when another
                    // activity is in front.
                    if (IsShow) {
                        startActivityForResult(intent, 0);
                    } else {
                        LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = true;
                        mSurfaceView.rescan();
                    }

                } else {
                    LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = true;
                    mSurfaceView.rescan();
                }
            } else {
                Intent intent = new Intent(ScanCameraActivity.this, MemoryResultActivity.class);
                // In this single-entry branch the intent below is sent whether or not the plate
                // matched.
                regex = Pattern.matches(CAR_PLATE_REGEX, results[0]);
                number = results[0];
                color = results[1];
                // Integer.valueOf throws NumberFormatException unless results[7] to results[10]
                // are numeric strings.
                int left_x = Integer.valueOf(results[7]);
                int left_y = Integer.valueOf(results[8]);
                int right_x = Integer.valueOf(results[9]);
                int right_y = Integer.valueOf(results[7]);
                int norwege = Integer.valueOf(results[10]);
                int arrowsLocation = Integer.valueOf(results[8]);
                intent.putExtra("number", number);
                intent.putExtra("APPParams", JsonDataParams);
                intent.putExtra("color", color);
                intent.putExtra("time", results[11]);
                intent.putExtra("recogType", false);
                if (IsShow) {
                    startActivityForResult(intent, 0);
                } else {
                    LittleBoyConfig.BASE.IS_CAN_SCANCARNUM = true;
                    mSurfaceView.rescan();
                }

            }
        }
    }

    /**
     * Asks for at most one running task and returns the class name of its top activity. An empty
     * task list would make get(0) throw.
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        return runningTaskInfos.get(0).topActivity.getClassName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; requestCode is ignored. The OK path reads data.getExtras(),
        // so data must be non-null and carry extras.
        switch (resultCode) {
            case Activity.RESULT_OK:

                Intent resultIntent = new Intent();

                resultIntent.putExtra("APPParams", data.getExtras()
                        .getString("APPParams"));
                resultIntent.putExtra("CarPlate", data.getExtras()
                        .getString("CarPlate"));
                Log.d("###", data.getExtras().getString("APPParams") + "#" + data.getExtras().getString("CarPlate"));
                setResult(Activity.RESULT_OK, resultIntent);

                Log.i("jsToAndroid", "MemoryCamera_Scan:");
                ScanCameraActivity.this.finish();

                break;

            case Activity.RESULT_CANCELED:
                // A cancelled result page sends the user back to live scanning.
                mSurfaceView.rescan();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if (v == backBtn) {

            finish();

        } else if (v == flashBtn) {
            mSurfaceView.controlFlash();

        } else if (v == inputBtn) {
            // Manual entry returns RESULT_OK with an empty CarPlate and the original APPParams,
            // read as a CharSequence.
            Intent resultIntent = new Intent();

            resultIntent.putExtra("APPParams", getIntent().getExtras()
                    .getCharSequence("APPParams"));

            resultIntent.putExtra("CarPlate", "");

            setResult(Activity.RESULT_OK, resultIntent);
            ScanCameraActivity.this.finish();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without setResult, so the caller receives Activity's default result,
        // RESULT_CANCELED.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraManager stays null when the permission was never granted.
        if (cameraManager != null) {
            cameraManager.removeCamera();
        }
    }

    /**
     * ViewPropertyAnimator.rotation animates to the absolute angle fromDegrees over 500 ms, on
     * both buttons.
     */
    public void rotateAnimation(int fromDegrees, int toDegrees) {
        flashBtn.animate().rotation(fromDegrees).setDuration(500).start();
        backBtn.animate().rotation(fromDegrees).setDuration(500).start();
    }

    /**
     * The new viewfinder is added last, so it ends up stacked above the controls added earlier.
     */
    public void changeState(boolean flahing) {
        if (myView != null) {
            ((ViewGroup) myView.getParent()).removeView(myView);
            myView = new ViewfinderView(this, srcPoint, flahing);
            addContentView(myView, new ViewGroup.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUESTCODE) {
            // A single denied entry clears allGranted; an empty grantResults, as after an
            // interrupted request, is also treated as a refusal through the length check.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (grantResults.length <= 0 || !allGranted) {
                Toast.makeText(this,
                        "您未开启拍照权限，可在系统设置中打开", Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                // Same as the grant branch of setScanUi: the camera first, then the views.
                cameraManager = new CameraManager(this);

                initView();
            }
        }
    }

    /**
     * Stopping detaches the camera preview together with the overlays above it. Unless the
     * activity is finishing, setScanUi then re-checks the permission and rebuilds the views, so the
     * screen is recreated before it becomes visible again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The surface view's parent is the content frame, so this removes the viewfinder and the
        // controls along with the preview.
        if (mSurfaceView != null) {
            ((ViewGroup) mSurfaceView.getParent()).removeAllViews();
        }

        // Skipped while finishing, so an activity that is closing does not rebuild the views or
        // ask for the camera again.
        if (!isFinishing()) {
            setScanUi();
        }
    }

    /**
     * Opens the default camera and writes its own parameters back to it. Any exception, including
     * from Camera.open, returns false, and an opened camera is released either way.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }
}
