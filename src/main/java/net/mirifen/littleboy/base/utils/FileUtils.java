/*
 * Static file helpers covering byte reads and writes, copying, zip extraction, cutting a file at
 * an offset, and path checks. Most helpers catch their own exceptions, print the stack trace and
 * report failure as null, false or 0. `cutFile` and `createFile` instead let `IOException`
 * propagate. The `unzip` overloads chain from path-only to path plus output folder to stream plus
 * output folder. The stream form does the work and uses `isInsideDir` to reject entries that
 * resolve outside the target folder.
 */
package net.mirifen.littleboy.base.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件的操作工具类
 */
public class FileUtils {


    /**
     * Returns null for an empty path or a file that cannot be opened. The opened stream is closed
     * by `read(InputStream)`.
     */
    public static byte[] read(String filePath) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                InputStream inputStream = new FileInputStream(filePath);
                bytes = read(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks. Returns null for null input or on
     * an `IOException`. The caller's stream is closed in every case because closing the buffered
     * wrapper closes it.
     */
    public static byte[] read(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = null;
        BufferedInputStream buffStrem = null;
        try {
            buffStrem = new BufferedInputStream(inputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int c = 0;
            while ((c = buffStrem.read(buff, 0, buff.length)) != -1) {
                outputStream.write(buff, 0, c);
            }
            bytes = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffStrem != null) {
                try {
                    buffStrem.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * A null or zero-length array writes nothing and returns false, so an empty file is never
     * produced. Missing parent folders are created, and an existing file is overwritten from the
     * start.
     */
    public static boolean write(String filePath, byte[] byteArray) {
        boolean isSuccess = false;
        if (byteArray != null && byteArray.length != 0) {
            File folderFile = new File(filePath);
            File parentFile = folderFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            BufferedOutputStream buffStream = null;
            try {
                buffStream = new BufferedOutputStream(new FileOutputStream(filePath));
                buffStream.write(byteArray);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (buffStream != null) {
                    try {
                        buffStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes any existing `out` before copying in 1024-byte chunks. Returns false if `in` is null
     * or missing, `out` is null, or any I/O step throws.
     */
    public static boolean copyFile(File in, File out) {
        boolean isSuccess = false;
        if (in != null && in.exists() && out != null) {
            if (out.exists()) {
                out.delete();
            }
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                out.createNewFile();
                inputStream = new FileInputStream(in);
                outputStream = new FileOutputStream(out);
                byte[] buff = new byte[1024];
                int c = 0;
                while ((c = inputStream.read(buff, 0, buff.length)) > 0) {
                    outputStream.write(buff, 0, c);
                }
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }


    /**
     * zip压缩，尚未实现，总是返回false
     *
     * @param srcPath
     * @param zipPath
     * @return false
     */
    public static boolean zip(String srcPath, String zipPath) {
        return false;
    }

    /**
     * zip解压缩到zip文件所在的目录
     *
     * @param zipPath
     * @return 是否成功
     */
    public static boolean unzip(String zipPath) {
        return TextUtils.isEmpty(zipPath) ? false : unzip(zipPath, new File(zipPath).getParent());
    }

    /**
     * zip解压缩
     *
     * @param zipPath
     * @param outPath 存放解压位置
     * @return 是否成功
     */
    public static boolean unzip(String zipPath, String outPath) {
        // If the file cannot be opened, `inputStream` stays null and the stream overload returns
        // false.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(zipPath) && !TextUtils.isEmpty(outPath)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(zipPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            isSuccess = unzip(inputStream, outPath);
        }
        return isSuccess;
    }


    /**
     * Entries are written in archive order. If one fails, the method returns false at once, and
     * files already extracted remain on disk. An existing output file is overwritten. Returns true
     * only after every entry has been handled.
     */
    public static boolean unzip(InputStream inputStream, String outPath) {
        if (inputStream == null || TextUtils.isEmpty(outPath)) {
            return false;
        }

        File dirFile = new File(outPath);
        if (!dirFile.exists()) {
            boolean isSucceed = dirFile.mkdirs();
            if (!isSucceed) {
                return false;
            }
        }
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            FileOutputStream fileOutputStream = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    // Entry names come from the archive and may hold `..` segments. For example,
                    // `../x` under `/data/out` resolves to `/data/x` and is rejected below.
                    File file = new File(dirFile.getPath() + File.separator + zipEntry.getName());
                    if (!isInsideDir(dirFile, file)) {
                        return false;
                    }
                    file.getParentFile().mkdirs();
                    // `createNewFile` returns false when the file already exists, so `isFile` lets
                    // an existing regular file be overwritten. A folder at that path fails.
                    boolean isSucceed = file.createNewFile() || file.isFile();
                    if (!isSucceed) {
                        return false;
                    }
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        int len;
                        byte[] buffer = new byte[1024];
                        // `read` returns -1 at the end of the current entry, not the whole
                        // archive, so the outer loop then moves to the next entry.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                                fileOutputStream = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    File dirSubFile = new File(dirFile.getPath() + File.separator + zipEntry.getName());
                    if (!isInsideDir(dirFile, dirSubFile)) {
                        return false;
                    }
                    if (!dirSubFile.exists()) {
                        boolean isSucceed = dirSubFile.mkdirs();
                        if (!isSucceed) {
                            return false;
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    // Closing the `ZipInputStream` also closes the stream that was passed in.
                    zipInputStream.close();
                    zipInputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Canonical paths resolve `..` and symbolic links before comparing. The trailing separator
     * stops a sibling such as `/data/out2/f` from matching folder `/data/out`. The folder itself
     * is also accepted.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * 获取SD卡的目录。
     *
     * @return String
     */
    public static String getSDPath() {
        // The trailing separator lets callers append a relative name directly, as `AssetsManager`
        // does.
        String path = Environment.getExternalStorageDirectory().getPath();

        return path + File.separator;
    }


    /**
     * @param path 新创建的文件夹的路径
     * @return boolean  true:创建成功 false : 文件夹已经存在或者创建失败
     */
    public static boolean mkdirs(String path) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                isSuccess = file.mkdirs();
            }
        }
        return isSuccess;
    }


    /**
     * 根据文件路径获取文件大小
     *
     * @param filePath 文件路径
     * @return 文件大小
     */
    public static long getSize(String filePath) {
        // Returns 0 for an empty path or a missing file, the same value as for an empty file.
        long fileSize = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                fileSize = file.length();
            }
        }
        return fileSize;
    }

    /**
     * 根据文件路径获取文件名
     *
     * @param file 文件路径
     * @return 文件名称
     */
    public static String getName(String file) {
        // Returns the last path segment, or an empty string for empty input.
        String name = "";
        if (TextUtils.isEmpty(file)) {
            return name;
        }
        File _file = new File(file);
        name = _file.getName();
        return name;
    }

    /**
     *  判断文件是否存在
     * @param filePath
     * @return 是否存在
     */
    public static boolean exists(String filePath){
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()){
                isSuccess = true;
            }
        }
        return isSuccess;
    }


    /**
     * 根据文件全路径进行文件流截取
     *
     * @param fileFullPath 文件全路径
     * @param cutSize      截取的长度
     * @return 截取后的临时文件路径
     * @throws Exception
     */
    public static String cutFile(String fileFullPath, long cutSize) throws Exception {
        // Copies everything after the first `cutSize` bytes into `fileFullPath + ".tmp"` and
        // returns that path. For example, a 250-byte file with `cutSize` 100 gives a 150-byte
        // temporary file holding bytes 100 to 249. If `cutSize` is not positive, is at least the
        // file length, or the path is empty, it returns null and writes nothing. A missing source
        // file throws from the `RandomAccessFile` constructor.
        String tmpFile = null;
        if (!TextUtils.isEmpty(fileFullPath) && cutSize > 0) {
            RandomAccessFile raf = new RandomAccessFile(fileFullPath, "r");
            OutputStream out = null;
            try {
                long fileSize = raf.length();

                if (cutSize < fileSize) {
                    tmpFile = fileFullPath + ".tmp";
                    out = new FileOutputStream(createFile(tmpFile));
                    raf.seek(cutSize); // 移动指针
                    int length = 0;
                    // Reads in 100 KB chunks, flushing after each write.
                    byte[] bytes = new byte[1024 * 100];
                    while ((length = raf.read(bytes)) != -1) {
                        out.write(bytes, 0, length);
                        out.flush();
                    }
                }
            } finally {
                raf.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        return tmpFile;
    }

    /**
     * Returns an empty file at the path. An existing regular file is deleted and recreated, so its
     * contents are dropped. If the path is an existing folder, nothing is deleted and the folder
     * stays. The `File` is returned either way.
     */
    public static File createFile(String newFileFullPath) throws IOException {
        File file = new File(newFileFullPath);
        if (!file.exists()) {
            file.createNewFile();
        } else {
            if (!file.isDirectory()) {
                file.delete();
            }
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns false when the file does not exist. For a folder, it succeeds only if the folder is
     * empty.
     */
    public static boolean delete(File file) {
        boolean isSuccess = false;
        if (file.exists()) {
            isSuccess = file.delete();
        }
        return isSuccess;
    }

    public static boolean delete(String newFileFullPath) {
        File file = new File(newFileFullPath);
        return delete(file);
    }

    /**
     * 获取下载APK路径
     * @return 路径
     */
    public static String getDownloadApkSDPath(){
        // Joins the external storage root with a fixed archive name followed by a separator.
        return getSDPath()+"LittleBoy2.zip"+File.separator;
    }
}
