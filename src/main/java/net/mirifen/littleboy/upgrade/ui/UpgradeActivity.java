/*
 * Shows an upgrade prompt in a centered, dimmed window, either for a new APK (when the extra
 * data_key_url is "upgradeapp") or for a new zipped asset package, and lets the user postpone,
 * skip or start the update. Starting it runs a downloadTask thread that splits the file across six
 * FileDownloadThread workers, polls their byte counts once a second and posts the total to
 * mHandler, which drives the circular progress bar. When the total reaches the file size, the
 * install button either opens the system APK installer or unpacks the zip into the app's asset
 * directory, records its version and routes to MainActivity or LoginActivity depending on the
 * stored token. Postpone and skip choices are kept in SharedPreferences, and download failures
 * show a toast and close the screen.
 */
package net.mirifen.littleboy.upgrade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.ui.progressbar.CircleProgressView;
import net.mirifen.littleboy.base.utils.FileDownloadThread;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.SharedUtils;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;
import net.mirifen.littleboy.webview.ui.LoginActivity;
import net.mirifen.littleboy.webview.ui.MainActivity;

import org.json.JSONObject;

public class UpgradeActivity extends Activity {
    /**
     * Filled from the intent extras by getExtrasData; supplies the version label, description,
     * download URL and the forced-update mode that onCreate switches on.
     */
    UpGradeInfo upGradeInfo;
    /**
     * Download URL taken from upGradeInfo and handed to downloadTask for both the APK and the zip
     * case.
     */
    String mAssetDirUrl;
    /**
     * Unpack destination for the zip package: the app's internal files directory plus "/asset".
     */
    String mStoragePath;
    /**
     * Both download directories are set in onCreate with a trailing separator, so file names are
     * appended directly.
     */
    String zipFilePath;
    String appFilePath;
    /**
     * Timestamped APK name chosen when the download starts and read again by installAPK, so both
     * steps must happen in the same activity instance.
     */
    String appName;

    TextView tv_upgrade_ver, tv_upgrade_content, tv_Refuse, tv_skip, tv_experience, tv_install;
    ViewSwitcher mSwitch;
    CircleProgressView mCircleBar;
    LinearLayout layout_upgrage;
    View view_line;

    /**
     * Value of the data_key_url extra; "upgradeapp" selects APK handling in every branch below,
     * any other value selects the zip package. It is also forwarded to SilentUpgrade and to the
     * activity opened by check.
     */
    String homePage;

    //文件保存路径
    private static final String temZipFilePath = FileUtils.getSDPath() + "littleboy/unzip/";
    /**
     * Fallback locations used below API 23, built from FileUtils.getSDPath once when the class
     * loads.
     */
    private static final String temAppFilePath = FileUtils.getSDPath() + "littleboy/apk/";

    /**
     * Created during activity construction on the main thread, so progress messages posted by
     * downloadTask are handled there and may update views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_Refuse.setVisibility(View.GONE);
            tv_experience.setVisibility(View.GONE);

            view_line.setVisibility(View.VISIBLE);
            // Example: with a max of 2,000,000 bytes and 500,000 downloaded, fraction is 0.25 and
            // the bar shows a quarter.
            float fraction = (float) msg.getData().getInt("size") / (float) mCircleBar.getMaxProgress();
            mCircleBar.setProgress(msg.getData().getInt("size"));

            // The cast truncates, so 999 of 1000 bytes gives 0.999 and 99, not 100; the install
            // action appears only once the counted bytes equal the maximum.
            if ((int) (fraction * 100) == 100) {
                tv_install.setText("立即体验");
                // Reassigned on every message that reaches 100 percent; the last poll after all
                // workers finish guarantees at least one such message.
                tv_install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String zipUrl = zipFilePath + "LittleBoy2.zip";
                        // For the zip case the archive always has the fixed name LittleBoy2.zip,
                        // the same name the download wrote to.
                        if (homePage.equals("upgradeapp")) {
                            installAPK();
                        } else if (safeUnzipFile(zipUrl, mStoragePath)) {
                            // The pending zipVersion becomes zipCurVersion only after a successful
                            // unpack, so a failed unpack leaves the recorded current version
                            // unchanged and the screen stays open.
                            SharedPreferences sharedPreferences = getSharedPreferences("zipVCode", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            String zipVersion = sharedPreferences.getString("zipVersion", "");
                            editor.putString("zipCurVersion", zipVersion);
                            editor.commit();
                            check();
                        }
                    }
                });
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        //背景设置
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        final WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Sizes the window to 90 percent of the screen width and 75 percent of its height, and
        // dims the activity behind it.
        layoutParams.height = (int) (windowManager.getDefaultDisplay().getHeight() * 0.75);
        layoutParams.width = (int) (display.getWidth() * 0.9);
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.7f;
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setAttributes(layoutParams);

        tv_upgrade_ver = findViewById(R.id.tv_upgrade_ver);
        tv_upgrade_content = findViewById(R.id.tv_upgrade_content);
        tv_Refuse = findViewById(R.id.tv_Refuse);
        tv_skip = findViewById(R.id.tv_skip);
        tv_experience = findViewById(R.id.tv_experience);
        mCircleBar = findViewById(R.id.circleProgressbar);
        view_line = findViewById(R.id.view_line);
        layout_upgrage = findViewById(R.id.layout_upgrage);
        mSwitch = findViewById(R.id.viewswitch);
        tv_install = findViewById(R.id.tv_install);

        //接收传递信息
        getExtrasData();
        // getExtrasData finishes the activity when no extras were passed; returning here keeps the
        // code below from reading a null upGradeInfo.
        if (isFinishing()) {
            return;
        }

        //设置UI
        tv_upgrade_ver.setText("最新版本(" + upGradeInfo.getVersion() + ")");
        tv_upgrade_content.setText(upGradeInfo.getVersionDesc());
        mAssetDirUrl = upGradeInfo.getFileUrl();

        //获取下载后的文件路径
        mStoragePath = getFilesDir() + "/asset";
        // From API 23 the files go to app-specific external directories, which need no storage
        // permission; older versions use the shared SD card paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            zipFilePath = getExternalFilesDir("littleboy/unzip/").getAbsolutePath() + File.separator;
            appFilePath = getExternalFilesDir("littleboy/apk/").getAbsolutePath() + File.separator;
        } else {
            zipFilePath = temZipFilePath;
            appFilePath = temAppFilePath;
        }
        // Mode 1 is forced: only the start button is shown, so the update cannot be postponed or
        // skipped; mode 3 hands off to SilentUpgrade; any other value offers all three choices.
        if (upGradeInfo.isForcedUpdating() == 1) {
            //强制升级
            tv_experience.setVisibility(View.VISIBLE);
            tv_Refuse.setVisibility(View.GONE);
            tv_skip.setVisibility(View.GONE);
            tv_install.setVisibility(View.GONE);

        } else if (upGradeInfo.isForcedUpdating() == 3) {
            //后台升级,点击跳转新的activity开始下载，等待下载完成
            if (LittleBoyApplication.canUpdate || LittleBoyApplication.canUpdate2) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("UpGradeInfo", upGradeInfo);
                bundle.putString("data_key_url", homePage);
                Intent intent = new Intent(UpgradeActivity.this, SilentUpgrade.class);
                intent.putExtras(bundle);
                startActivity(intent);

                LittleBoyApplication.canUpdate = false;
                LittleBoyApplication.canUpdate2 = false;
            }
            finish();
        } else {
            tv_experience.setVisibility(View.VISIBLE);
            tv_Refuse.setVisibility(View.VISIBLE);
            tv_skip.setVisibility(View.VISIBLE);
            tv_install.setVisibility(View.GONE);
        }

        //稍后再说点击事件
        tv_Refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day stamp, such as 20240131 for the last day of January, is stored so later
                // checks can tell the postponement apart by date.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
                String date = sDateFormat.format(new Date());

                SharedPreferences sharedPreferences = getSharedPreferences("checkUpdateType", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The app and zip prompts keep separate postponement flags and dates in the
                // checkUpdateType preferences; only the app case notifies listeners through the
                // "upgradeBC" broadcast.
                if (homePage.equals("upgradeapp")) {
                    editor.putInt("isAppUpdate", 1);
                    editor.putString("appRecordTime", date);
                    //(App端)稍后跳过/点击空 更新广播
                    Intent mIntent = new Intent("upgradeBC");
                    sendBroadcast(mIntent);
                } else {
                    editor.putInt("isZipUpdate", 1);
                    editor.putString("zipRecordTime", date);
                }
                editor.commit();
                finish();
            }
        });

        //暂不更新事件
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping copies the pending version into a skip key so the same version can be
                // recognised later; nothing is written when no pending version was stored.
                if (homePage.equals("upgradeapp")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("VCode", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String version = sharedPreferences.getString("versionCode", "");
                    if (!version.equals("")) {
                        editor.putString("skipVersion", version);
                        editor.commit();
                    }
                    //(App端)稍后跳过/点击空 更新广播
                    Intent mIntent = new Intent("upgradeBC");
                    sendBroadcast(mIntent);
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("zipVCode", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String version = sharedPreferences.getString("zipVersion", "");
                    if (!version.equals("")) {
                        editor.putString("zipSkipVersion", version);
                        editor.commit();
                    }
                }
                finish();
            }
        });

        //立即体验点击事件
        tv_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_upgrade_content.setVisibility(View.GONE);
                tv_experience.setVisibility(View.GONE);
                tv_Refuse.setVisibility(View.GONE);
                tv_skip.setVisibility(View.GONE);
                tv_install.setVisibility(View.VISIBLE);

                // A visible switcher is advanced to its next child, otherwise it is revealed on
                // its first child, so the progress view replaces the description.
                if (mSwitch.getVisibility() == View.VISIBLE) {
                    mSwitch.showNext();
                } else {
                    mSwitch.setVisibility(View.VISIBLE);
                    mSwitch.setDisplayedChild(0);
                }

                if (homePage.equals("upgradeapp")) {
                    tv_install.setText("正在升级...");
                    File file = new File(appFilePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mCircleBar.setProgress(0);
                    // Six workers share the file; downloadTask divides the length among them.
                    int threadNum = 6;
                    //生成文件名称
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                    String curDate = sDateFormat.format(new java.util.Date());
                    appName = "Littleboy" + curDate + ".apk";
                    String filepath = appFilePath + appName;
                    downloadTask task = new downloadTask(mAssetDirUrl, threadNum, filepath);
                    task.start();
                } else {
                    tv_install.setText("正在升级...");
                    File file = new File(zipFilePath);
                    if (!file.exists()) {
                        // A failed mkdirs only shows an alert; the download still starts and fails
                        // later if the file cannot be written.
                        boolean created = file.mkdirs();
                        if (!created) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(UpgradeActivity.this);
                            alert.setMessage("创建目录失败");
                            alert.show();
                        }
                    }
                    mCircleBar.setProgress(0);
                    int threadNum = 6;
                    String filepath = zipFilePath + "LittleBoy2.zip";
                    downloadTask task = new downloadTask(mAssetDirUrl, threadNum, filepath);
                    task.start();
                }
            }
        });
    }

    /**
     * 下载任务线程
     */
    class downloadTask extends Thread {
        /**
         * Worker-count, URL and target path are fixed by the constructor; blockSize is computed in
         * run from the server-reported length.
         */
        private int threadNum;
        private String downloadUrl;
        private int blockSize;
        private String filePath;

        public downloadTask(String downloadUrl, int threadNum, String fileptah) {
            this.downloadUrl = downloadUrl;
            this.threadNum = threadNum;
            this.filePath = fileptah;
        }

        @Override
        public void run() {
            //线程任务初始化
            FileDownloadThread[] threads = new FileDownloadThread[threadNum];
            try {
                URL url = new URL(this.downloadUrl);
                // The connection is used only to read Content-Length and then closed; a missing
                // length yields -1 and goes to the failure branch.
                URLConnection conn = url.openConnection();
                int fileSize = conn.getContentLength();
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }

                if (fileSize <= 0) {
                    System.out.println("读取文件失败");
                    downloadFailed();
                } else {
                    //进度条尺度设置
                    mCircleBar.setMaxProgress(fileSize);

                    //计算每个线程需要下载的字节数
                    blockSize = (fileSize % threadNum) == 0 ? fileSize / threadNum : fileSize / threadNum + 1;
                    // blockSize above is the ceiling of fileSize divided by threadNum: 1000 bytes
                    // over 6 threads leaves remainder 4, so each block is 166 + 1 = 167 bytes and
                    // six blocks cover 1002, never less than the file.
                    File file = new File(filePath);

                    //分别设置每个线程下载字节的位置
                    for (int i = 0; i < threads.length; i++) {
                        // The block index passed is 1-based, from 1 to threadNum, all writing into
                        // the same File.
                        threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1));
                        threads[i].setName("Thread:" + i);
                        threads[i].start();
                    }

                    //等待下载完成
                    boolean isfinished = false;
                    int downloadedAllSize = 0;
                    // Polls once a second until every worker reports completion, rebuilding the
                    // total from scratch on each pass.
                    while (!isfinished) {
                        isfinished = true;
                        downloadedAllSize = 0;
                        for (int i = 0; i < threads.length; i++) {
                            downloadedAllSize += threads[i].getDownloadLength();
                            if (!threads[i].isCompleted()) {
                                isfinished = false;
                            }
                        }
                        //向handler发送消息
                        Message msg = new Message();
                        msg.getData().putInt("size", downloadedAllSize);
                        mHandler.sendMessage(msg);
                        Log.d("Upgrade", "current downloadSize:" + downloadedAllSize);
                        Thread.sleep(1000);
                    }
                    // Workers can finish without fetching every byte; a total below the advertised
                    // size is treated as failure.
                    if (downloadedAllSize < fileSize) {
                        downloadFailed();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                downloadFailed();
            } catch (IOException e) {
                e.printStackTrace();
                downloadFailed();
            } catch (InterruptedException e) {
                // An interrupt ends the task here without calling downloadFailed, so no toast is
                // shown and the screen stays open.
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载失败：提示并关闭升级页
     */
    private void downloadFailed() {
        // Called from the download thread, so the toast and finish are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UpgradeActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 从Intent中获取数据
     */
    private void getExtrasData() {
        // Without extras there is nothing to show; the toast and finish are checked by onCreate
        // through isFinishing.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(this, "更新失败", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            upGradeInfo = bundle.getParcelable("UpGradeInfo");
            homePage = bundle.getString("data_key_url");
        }
    }

    /**
     * Used only by check to read the stored login record.
     */
    private SharedPreferences sharedPreferences;

    /**
     * 调转到相应的Activity
     */
    private void check() {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("data_key_url", homePage);

            sharedPreferences = getSharedPreferences("note_properties", Activity.MODE_PRIVATE);
            // The stored token is a JSON text; an empty string means no login was ever saved, and
            // the user is sent to LoginActivity.
            String token = sharedPreferences.getString("token", "");
            //检查是否已有登录信息
            if (token.length() > 0) {
                //检查Token是否有值
                String localToken = new JSONObject(token).getString("Token");
                if (localToken.length() > 0) {
                    Intent intent = new Intent(UpgradeActivity.this, MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    UpgradeActivity.this.finish();
                } else {
                    Intent intent = new Intent(UpgradeActivity.this, LoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    UpgradeActivity.this.finish();
                }
            } else {
                Intent intent = new Intent(UpgradeActivity.this, LoginActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                UpgradeActivity.this.finish();
            }

        } catch (Exception e) {
            // On any failure here nothing is started and this activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * 安全置换解压文件
     *
     * @param zipPath 文件地址
     * @param outPath 解压目录
     */
    private boolean safeUnzipFile(String zipPath, String outPath) {
        // An empty zip path or destination fails at once, before any file is touched.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(outPath)) {
            return false;
        }

        boolean isSuccess;
        // Unpacking into a fresh timestamped folder inside the destination first means a broken
        // archive never overwrites existing assets.
        String tmpOutPath = outPath + "/tmp_unzip_" + System.currentTimeMillis();
        isSuccess = FileUtils.unzip(zipPath, tmpOutPath);
        if (isSuccess) {
            // Moves the unpacked tree over the destination file by file, deleting the sources as
            // it goes.
            isSuccess = copyAsset(tmpOutPath, outPath, true);
        }
        // The zip and the temporary folder are removed whether or not the update succeeded;
        // File.delete removes a directory only when it is empty, so the folder stays after a
        // partial move.
        new File(zipPath).delete();
        new File(tmpOutPath).delete();
        return isSuccess;
    }

    /**
     * 复制文件
     *
     * @param srcPath     原文件目录
     * @param dstPath     目标目录
     * @param isDeleteSrc 是否删除原文件
     */
    private boolean copyAsset(String srcPath, String dstPath, boolean isDeleteSrc) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }

        // Works recursively: a directory is walked child by child, a plain file is moved or copied
        // to dstPath.
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }

        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            for (File file : files) {
                // Each child keeps its name under the matching destination path; the first failure
                // stops the walk and returns false, leaving children already moved in place.
                boolean isSuccess = copyAsset(file.getAbsolutePath(), dstPath + "/" + file.getName(), isDeleteSrc);
                if (!isSuccess) {
                    return false;
                }
            }

            // The source directory is deleted after its children have been moved, which succeeds
            // only if all of them are gone.
            if (isDeleteSrc) {
                srcFile.delete();
            }

            return true;
        }

        File dstFile = new File(dstPath);
        // An existing destination file is removed first so the rename or copy can take its place.
        if (dstFile.exists()) {
            dstFile.delete();
        }
        File dstDir = dstFile.getParentFile();
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        // When a plain file stands where the parent directory should be, mkdirs above leaves it as
        // a file; it is deleted and the directory created in its place.
        if (dstDir.exists() && dstDir.isFile()) {
            dstDir.delete();
            dstDir.mkdirs();
        }

        boolean isSuccess;
        // Moving uses renameTo, which needs source and destination on the same file system; both
        // live under the app's internal files directory here.
        if (isDeleteSrc) {
            isSuccess = srcFile.renameTo(dstFile);
        } else {
            isSuccess = FileUtils.copyFile(srcFile, dstFile);
        }
        return isSuccess;
    }

    /**
     * 安装APK
     */
    private void installAPK() {
        // The first-start flag is cleared before the installer opens, so the app's next launch is
        // not treated as a first start.
        SharedUtils.putAppIsFirstStartFlag(getBaseContext(), false);
        String installApkPath = appFilePath + appName;
        File apkFile = new File(installApkPath);
        // If the APK was not written under the stored name, nothing happens and the screen stays.
        if (apkFile.exists()) {
            // FLAG_ACTIVITY_NEW_TASK opens the package installer in its own task; the APK MIME
            // type selects the installer to handle the file URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the prompt cannot be dismissed that way, and a forced update
        // cannot be avoided; all other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
