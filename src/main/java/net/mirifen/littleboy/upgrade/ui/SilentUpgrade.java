/*
 * Downloads an upgrade package whose URL comes from the UpGradeInfo extra, in one of two modes
 * chosen by the "data_key_url" extra. DownloadTask runs on a background thread, splits the file
 * among six FileDownloadThread workers, and posts the running byte total to mHandler about once a
 * second. When the bar reaches full, mHandler either opens the APK installer ("upgradeapp") or
 * unzips the archive into the private asset folder, records the version and hands off to
 * MainActivity or LoginActivity based on a stored token. Download errors show a toast and close
 * the page.
 */
package net.mirifen.littleboy.upgrade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.base.utils.FileDownloadThread;
import net.mirifen.littleboy.base.utils.FileUtils;
import net.mirifen.littleboy.base.utils.SharedUtils;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;
import net.mirifen.littleboy.webview.ui.LoginActivity;
import net.mirifen.littleboy.webview.ui.MainActivity;

import org.json.JSONObject;

/**
 * 应用升级Activity
 */
public class SilentUpgrade extends Activity {
	private String zipFilePath;
	/**
	 * Computed once when the class loads; used only below Android M, where it replaces the
	 * app-specific external folder.
	 */
	private static final String temZipFilePath = FileUtils.getSDPath()+"littleboy/unzip/";
	private String homePage;
	private String mStoragePath;
	private ProgressBar progressBar;
	private ImageView bg;
	private TextView txt;
	private String mAssetDirUrl;
	private UpGradeInfo upGradeInfo;
	
	private String appFilePath;
	private static final String temAppFilePath = FileUtils.getSDPath()+"littleboy/apk/";

	private String appName;

	/**
	 * Built while the activity is created on the main thread, so handleMessage runs there and may
	 * touch views; DownloadTask only sends it messages.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
				// The max is the file size set in DownloadTask, so this is downloaded/total; with
				// max 1000, a total of 995 gives 99 after the int cast and does not finish, and
				// only 1000 reaches 100.
				float fraction = (float) msg.getData().getInt("size") / progressBar.getMax();
				progressBar.setProgress(msg.getData().getInt("size"));
				if ((int) (100 * fraction) == 100)
				{
					bg.setImageResource(R.drawable.gengxin02);
					txt.setText("更新完成");
					String zipUrl = zipFilePath + "LittleBoy2.zip";
					// Same mode test as in startDownLoad, so the finished file is handled the way
					// it was downloaded.
					if(homePage.equals("upgradeapp")){
						installAPK();
					}else if (safeUnzipFile(zipUrl, mStoragePath))
					{
						// The pending "zipVersion" becomes "zipCurVersion" only after the unzip
						// succeeds, so the current version changes only once the files are in
						// place; if none is stored, the empty default is written.
						SharedPreferences sharedPreferences = getSharedPreferences("zipVCode", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						String zipVersion = sharedPreferences.getString("zipVersion", "");
						editor.putString("zipCurVersion", zipVersion);
						editor.commit();
						check();
					}
				}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_silent);
		initView();
		getExtrasData();
		// finish() does not stop onCreate, so without this return a missing extras bundle would
		// reach startDownLoad with homePage still null.
		if (isFinishing())
		{
			return;
		}
		mStoragePath = getFilesDir() + "/asset";
		// 使用getExternalFilesDir(String type)获取外置存储内的应用私有目录
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			zipFilePath = getExternalFilesDir("littleboy/unzip/").getAbsolutePath()+ File.separator;
			appFilePath = getExternalFilesDir("littleboy/apk/").getAbsolutePath()+ File.separator;
		}else{
			zipFilePath = temZipFilePath;
			appFilePath = temAppFilePath;
		}
		// A timestamp name gives each APK download its own file; "hh" is the 12-hour field, and
		// installAPK rebuilds the same path from appName.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		String curDate = sDateFormat.format(new Date());
		appName = "LittleBoy"+curDate+".apk";
		startDownLoad();
	}

	/**
	 *初始化view
	 */
	private void initView()
	{
		progressBar = findViewById(R.id.silent_progress);
		bg = findViewById(R.id.silent_bg);
		txt = findViewById(R.id.silent_txt);
	}

	/**
	 * 获取从上个Activity传递的数据
	 */
	private void getExtrasData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			Toast.makeText(this, "更新失败", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			upGradeInfo = bundle.getParcelable("UpGradeInfo");
			homePage = bundle.getString("data_key_url");
			mAssetDirUrl = upGradeInfo.getFileUrl();
		}
	}

	/**
	 * 开始下载升级App资源包
	 */
	private void startDownLoad()
	{
		// Both branches differ only in folder and file name; here the mkdirs result is ignored,
		// while the zip branch shows a dialog on failure and still starts the download.
		if(homePage.equals("upgradeapp")){
			File file = new File(appFilePath);
			if (!file.exists())
			{
				file.mkdirs();
			}
			progressBar.setProgress(0);
			int threadcount = 6;
			String filepath = appFilePath + appName;
			DownloadTask task = new DownloadTask(mAssetDirUrl, threadcount, filepath);
			task.start();
		}else{
			File file = new File(zipFilePath);
			if (!file.exists())
			{
				boolean result = file.mkdirs();
				if (!result)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setMessage("创建目录失败");
					alert.show();
				}
			}
			progressBar.setProgress(0);
			int threadcount = 6;
			String filepath = zipFilePath + "LittleBoy2.zip";
			DownloadTask task = new DownloadTask(mAssetDirUrl, threadcount, filepath);
			task.start();
		}
		
	}

	/**
	 * Routes after an unzip: a non-empty "Token" inside the JSON saved under "token" opens
	 * MainActivity, anything else opens LoginActivity, and homePage is passed on. A JSON error is
	 * only printed and leaves this page open.
	 */
	private void check(){

		try {
			Bundle bundle = new Bundle();
			bundle.putString("data_key_url", homePage);
			SharedPreferences noteSp = getSharedPreferences("note_properties", Context.MODE_PRIVATE);
			String tokenStr = noteSp.getString("token", "");
			if (tokenStr.length() > 0){
				JSONObject obj = new JSONObject(tokenStr);
				String localToken = obj.getString("Token");
				if (localToken.length() > 0){
					Intent i = new Intent(SilentUpgrade.this, MainActivity.class);
					i.putExtras(bundle);
					startActivity(i);
					finish();
				}else{
					Intent i = new Intent(SilentUpgrade.this, LoginActivity.class);
					i.putExtras(bundle);
					startActivity(i);
					finish();
				}
			}else{
				Intent i = new Intent(SilentUpgrade.this, LoginActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载失败：提示并关闭本页
	 */
	private void downloadFailed() {
		// Called from DownloadTask's background thread, so the toast and finish are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SilentUpgrade.this, "更新失败", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	/**
	 * If the APK file is missing, nothing is launched and this page stays open, though the
	 * first-start flag is already cleared.
	 */
	private void installAPK() {
		// 标记应用不再是首次启动
		SharedUtils.putAppIsFirstStartFlag(getBaseContext(), false);
		String installApkPath = appFilePath+appName;
		File apkFile = new File(installApkPath);
		if (apkFile.exists()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(installIntent);
		}
	}
	/**
	 * 安全解压文件（解压文件到临时目录，移动临时目录覆盖至真正的目录）
	 * 
	 * @param zipPath
	 *            压缩文件路径
	 * @param outPath
	 *            第三方包文件夹
	 * @return true 成功
	 */
	private boolean safeUnzipFile(String zipPath, String outPath) {
		if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(outPath)) {
			return false;
		}

		boolean isSuccess = false;
		// The millisecond suffix keeps each call's temporary folder apart; copyAsset then moves
		// its contents into outPath, replacing same-named files.
		String tmpOutPath = outPath + "/tmp_unzip_" + System.currentTimeMillis();
		isSuccess = FileUtils.unzip(zipPath, tmpOutPath);

		if (isSuccess) {
			isSuccess = copyAsset(tmpOutPath, outPath, true);
		}

		// 删除压缩包和临时目录
		new File(zipPath).delete();
		// File.delete removes only an empty folder, so this works when copyAsset has already moved
		// everything out.
		new File(tmpOutPath).delete();

		return isSuccess;
	}

	/**
	 * 拷贝Asset资源文件(拷贝改名)
	 * 
	 * @param srcPath
	 *            源路径
	 * @param dstPath
	 *            目标路径
	 * @param isDeleteSrc
	 *            是否删除原文件
	 */
	private boolean copyAsset(String srcPath, String dstPath, boolean isDeleteSrc) {
		// Recursive: a folder moves each child to dstPath/name and returns false at the first
		// failed child, leaving children already moved in place; an empty folder counts as
		// success. A file replaces any existing target and is renamed or copied.
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
			return false;
		}

		File srcFile = new File(srcPath);
		if (!srcFile.exists()) {
			return false;
		}

		boolean isSuccess = false;
		// 当源路径是目录
		if (srcFile.isDirectory()) {
			// 源路径转List
			File[] files = srcFile.listFiles();

			for (File file : files) {
				String srcChildPath = file.getAbsolutePath();
				String dstChildPath = dstPath + "/" + file.getName();

				isSuccess = copyAsset(srcChildPath, dstChildPath, isDeleteSrc);
				if (!isSuccess) {
					return false;
				}
			}

			if (isDeleteSrc) {
				srcFile.delete();
			}
			isSuccess = true;
		} else {
			File dstFile = new File(dstPath);
			if (dstFile.exists()) {
				dstFile.delete();
			}

			File dstDir = dstFile.getParentFile();
			if (!dstDir.exists()) {
				dstDir.mkdirs();
			}

			// If the parent path is a regular file, it is swapped for a folder so the target can
			// be created.
			if (dstDir.exists() && dstDir.isFile()) {
				dstDir.delete();
				dstDir.mkdirs();
			}

			if (isDeleteSrc) {
				isSuccess = srcFile.renameTo(dstFile);
			} else {
				isSuccess = FileUtils.copyFile(srcFile, dstFile);
			}
		}

		return isSuccess;
	}

	// 连接网络下载数据
	class DownloadTask extends Thread
	{
		private String downloadUrl;// 下载链接地址
		private int threadNum;// 开启的线程数
		private String filePath;// 保存文件路径地址
		/**
		 * Set in run as the ceiling of filesize / threadNum so the blocks together cover the whole
		 * file.
		 */
		private int blockSize;// 每一个线程的下载量

		public DownloadTask(String downloadUrl, int threadNum, String fileptah)
		{
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;
		}

		@Override
		public void run()
		{
			FileDownloadThread[] threads = new FileDownloadThread[threadNum];// 根据线程数创建下载线程池
			try
			{
				URL url = new URL(downloadUrl);
				URLConnection conn = url.openConnection();
				// getContentLength gives -1 when the server sends no length, which takes the
				// failure branch below.
				int filesize = conn.getContentLength();// 根据响应获取文件大小
				if (conn instanceof HttpURLConnection)
				{
					((HttpURLConnection) conn).disconnect();
				}
				if (filesize <= 0)
				{
					System.out.println("读取文件失败");
					downloadFailed();
				}
				else
				{
					progressBar.setMax(filesize);
					// 计算每条线程下载的数据长度
					blockSize = (filesize % threadNum) == 0 ? filesize / threadNum : filesize / threadNum + 1;
					File file = new File(filePath);
					for (int i = 0; i < threads.length; i++)
					{
						// 启动线程，分别下载每个线程需要下载的部分
						threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1));
						threads[i].setName("Thread:" + i);
						threads[i].start();
					}
					boolean isfinished = false;
					int downloadedAllSize = 0;
					// Each pass re-sums every worker's count from zero and sends it even on the
					// last pass, so the handler sees the final total.
					while (isfinished == false)
					{
						// 循环判断所有线程是否完成下载
						isfinished = true;
						// 假定全部线程下载完成
						downloadedAllSize = 0;
						for (int i = 0; i < threads.length; i++)
						{
							// 遍历每条下载线程
							downloadedAllSize += threads[i].getDownloadLength();
							if (!threads[i].isCompleted())
							{
								isfinished = false;// 设置标志为下载没有完成
							}
						}
						// 通知handler去更新视图组件
						Message msg = new Message();
						msg.getData().putInt("size", downloadedAllSize);
						mHandler.sendMessage(msg);
						Thread.sleep(1000);
					}
					// All workers reported done, yet a short total still counts as a failed
					// download.
					if (downloadedAllSize < filesize)
					{
						downloadFailed();
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				downloadFailed();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				downloadFailed();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		}
	}

}
