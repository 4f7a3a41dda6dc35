/*
 * Downloads one block of a file on its own thread and writes it at the block's offset through its
 * own RandomAccessFile handle. The caller starts one thread per block with the same blockSize and
 * polls getDownloadLength and isCompleted. completed turns true however run ends, with an error or
 * without one, so downloadLength tells how much arrived.
 */
package net.mirifen.littleboy.base.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 分块下载线程：第threadNo块(从1起)以HTTP Range请求下载，写入文件中该块的位置。
 * 最后一块请求的结束位置可能超出文件长度，服务器只答到文件末尾为止。
 */
public class FileDownloadThread extends Thread {

    private final URL downloadUrl;
    private final File file;
    private final int blockSize;
    private final int threadNo;

    /**
     * Written only by this thread and read by the polling one; volatile makes each update visible.
     */
    private volatile int downloadLength = 0;
    private volatile boolean completed = false;

    public FileDownloadThread(URL downloadUrl, File file, int blockSize, int threadNo) {
        this.downloadUrl = downloadUrl;
        this.file = file;
        this.blockSize = blockSize;
        this.threadNo = threadNo;
    }

    @Override
    public void run() {
        // long arithmetic keeps large offsets from overflowing int. Example: blockSize 1000 and
        // threadNo 3 give bytes 2000 to 2999.
        long startPos = (long) blockSize * (threadNo - 1);
        long endPos = (long) blockSize * threadNo - 1;
        InputStream inputStream = null;
        RandomAccessFile raf = null;
        try {
            URLConnection conn = downloadUrl.openConnection();
            conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            inputStream = conn.getInputStream();
            // 服务器不支持Range时返回整个文件，不能写入本块的位置
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("Range not supported: " + downloadUrl);
            }
            // "rw" creates the file when it is missing, so the threads may open it in any order.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(startPos);
            byte[] buffer = new byte[8192];
            int len;
            // Reads at most what is left of the block, so bytes beyond it are never written even
            // if the server sends more.
            while (downloadLength < blockSize
                    && (len = inputStream.read(buffer, 0, Math.min(buffer.length, blockSize - downloadLength))) != -1) {
                raf.write(buffer, 0, len);
                downloadLength += len;
            }
        } catch (IOException e) {
            // 起点超出文件长度时服务器答416，该块无数据
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            completed = true;
        }
    }

    /**
     * @return 本线程已下载的字节数
     */
    public int getDownloadLength() {
        return downloadLength;
    }

    /**
     * @return 本线程是否已结束(下载完成或出错)
     */
    public boolean isCompleted() {
        return completed;
    }
}
