package net.mirifen.littleboy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtilcll {
    public FileUtilcll() {
    }
    public static String saveFile(Context context, String filename, Bitmap mBitmap) {
        // An empty path makes the second argument the file name, saved under the default dated
        // folder.
        return saveFile(context, "", filename, mBitmap);
    }
    public static String saveFile(Context context,String path,String filename,Bitmap mBitmap) {
        byte[] buffer = bitmapToBytes(mBitmap);
        return saveFile(context, path, filename, buffer);
    }
    public static byte[] bitmapToBytes(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, and JPEG drops any transparency in the bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static String saveFile(Context context, String path, String filename, byte[] buffer) {
        String filepath = "";
        String savedPath = "";
        boolean written = false;
        FileOutputStream fos = null;
        // The timestamp is to the second, so saves within the same second share one default
        // folder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String dateTime = sdf.format(new Date());
        try {
            if (path == null || path.trim().length() == 0) {
                path = Environment.getExternalStorageDirectory() + "/LittleBoy/" + dateTime + "/";
            }
            File file = new File(path);
            if (!file.exists()) {
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // stream fails and an empty path is returned.
                file.mkdirs();
            }
            // A null filename becomes the literal name "null".
            savedPath = new File(path, "" + filename).getPath();
            fos = new FileOutputStream(new File(path, "" + filename));
            fos.write(buffer);
            written = true;
        } catch (Exception e) {
            // any failure leaves the returned path empty
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    // the path is only reported once the file was written and closed
                    if (written)
                        filepath = savedPath;
                }
            } catch (IOException e) {
            }
        }
        // Returns an empty string on failure, never null.
        return filepath;
    }
}
