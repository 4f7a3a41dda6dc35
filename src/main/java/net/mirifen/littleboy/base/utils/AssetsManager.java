/*
 * Downloads an asset archive over HTTP and installs it into the app's private `asset` folder. A
 * lazily created single instance exposes `updateAssetsFile`. That method queues a GET request on a
 * fresh `NetworkManager` and gives it a local output path. On success, a worker thread passes that
 * same path to `safeUnzipFile`. `safeUnzipFile` extracts into a timestamped temporary folder, then
 * `copyAsset` moves the tree over the existing assets. The archive and temporary folder are
 * deleted afterwards, and a toast is shown on the main thread if the caller asks for one.
 */
package net.mirifen.littleboy.base.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class AssetsManager {

    private static AssetsManager instance = null;

    private static final String mAssetDirUrl = "http://203.0.113.10:85/LittleBoy2.zip";

    private static final String zipFilePath = FileUtils.getSDPath() + "littleboy/unzip/LittleBoy2.zip";

    private AssetsManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssetsManager getAssetsManager() {
        if (instance == null) {
            instance = new AssetsManager();
        }
        return instance;
    }

    /**
     * `isShow` only controls the success toast; the info log line is written whether or not the
     * toast is shown.
     */
    public void updateAssetsFile(Context context, final boolean isShow) {
        NetworkManager mDownloadManager = new NetworkManager();
        mDownloadManager.setMaxThreadCount(2);
        String tempPath ;
        // From API 23 the archive goes under the app-specific external files folder, which needs
        // no storage permission. Older versions use the shared external storage root built into
        // `zipFilePath`. Both paths end in the same relative name.
        if (Build.VERSION.SDK_INT >= 23){
            tempPath = context.getExternalFilesDir("littleboy/unzip/").getAbsolutePath() + File.separator + "LittleBoy2.zip";
        }else {
            tempPath = zipFilePath;
        }
        // A final copy is needed because the anonymous listener and thread below capture it.
        final String zipPath = tempPath;
        HttpRequest request = new HttpRequest(mAssetDirUrl, null, HttpRequest.Method.GET,
                new HttpRequest.OnHttpRequestListener() {
                    @Override
                    public void onSuccess(HttpRequest requestRun, byte[] responseBody) {
                        // Unzipping and moving files is disk-heavy, so it runs on a new thread
                        // rather than inside the request callback.
                        new Thread() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    try {
                                        String assetDir = context.getFilesDir() + "/asset";
                                        // The archive is read back from `zipPath`, the path given
                                        // to `setOutputPath`, not from `responseBody`.
                                        boolean isSuccess = safeUnzipFile(zipPath, assetDir);
                                        if (isSuccess) {
                                            if (isShow) {
                                                // The worker thread cannot touch UI, so the toast is
                                                // posted to the main looper.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(context, "更新资源包成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                                Log.i("updateAssetsFile","更新资源包成功");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onFailure(HttpRequest requestRun, Exception e) {

                    }
                });
        request.setOutputPath(zipPath);
        mDownloadManager.addHttpRequest(request);
    }


    /**
     * Returns false without touching the disk if either path is empty. Extracting into a fresh
     * `tmp_unzip_<millis>` folder first means a failed extraction never leaves half-written files
     * in `outPath` itself. The downloaded zip is deleted whether or not extraction succeeds.
     */
    private boolean safeUnzipFile(String zipPath, String outPath) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(zipPath) && !TextUtils.isEmpty(outPath)) {
            String tmpOutPath = outPath + "/tmp_unzip_" + System.currentTimeMillis();
            isSuccess = FileUtils.unzip(zipPath, tmpOutPath);
            if (isSuccess) {
                isSuccess = copyAsset(tmpOutPath, outPath, true);
            }
            File delFile = new File(zipPath);
            delFile.delete();
            delFile = new File(tmpOutPath);
            // `File.delete` removes a folder only when it is empty; after a successful move,
            // `copyAsset` has already removed it.
            delFile.delete();
        }
        return isSuccess;
    }

    /**
     * Recursively mirrors `srcPath` onto `dstPath`, moving files when `isDeleteSrc` is true and
     * copying them otherwise. For example, `tmp/img/a.png` becomes `asset/img/a.png`, replacing
     * any existing file there. Files in `dstPath` with no counterpart in the source are left
     * alone. Returns false for empty paths or a missing source.
     */
    private boolean copyAsset(String srcPath, String dstPath, boolean isDeleteSrc) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                if (srcFile.isDirectory()) {
                    File[] files = srcFile.listFiles();
                    // Stops at the first child that fails, so later siblings are not processed and
                    // the source folder is kept.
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
                    // A folder whose children all succeeded counts as success, including an empty
                    // folder.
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
                    // If a plain file sits where the parent folder should be, it is replaced by a
                    // folder so the file below can be placed.
                    if (dstDir.exists() && dstDir.isFile()) {
                        dstDir.delete();
                        dstDir.mkdirs();
                    }

                    if (isDeleteSrc) {
                        // `renameTo` moves the file without copying bytes and returns false if the
                        // move is refused.
                        isSuccess = srcFile.renameTo(dstFile);
                    } else {
                        isSuccess = FileUtils.copyFile(srcFile, dstFile);
                    }
                }
            }
        }

        return isSuccess;
    }
}
