/*
 * Queues transfers on the shared ThreadPool, each wrapped in a TransferThread. A start first
 * writes the data to the database and the cache, then queues the thread. A restart only re-queues,
 * so the data must already be stored. Any exception is printed and not rethrown.
 */
package net.mirifen.littleboy.transfer.mgr;

import net.mirifen.littleboy.transfer.thread.ThreadPool;
import net.mirifen.littleboy.transfer.thread.TransferThread;
import net.mirifen.littleboy.transfer.vo.TransferData;

/**
 * 传输工具类
 */

public class TransferHelper {

    /**
     * 数据开始传输
     */
    public static void transferStart(TransferData transferData) {
        // Passes a null listener, so no progress callback is registered.
        transferStart(transferData, null);

    }


    /**
     * 检查失败时重启传输过程
     */
    public static void transferReStart(TransferData transferData) {
        transferReStart(transferData, null);
    }


    /**
     * 数据开始传输
     */
    public static void transferStart(TransferData transferData, TransferListener transferListener) {
        // Saving to the database and the cache happens before the thread is queued, so the record
        // exists in both by the time the transfer runs. The null result from saveTransferData is
        // not checked, so the thread is queued even when the database write fails.
        try {
            //保存进入数据库
            TransferDataMgr.saveTransferData(transferData);
            //保存至缓存
            TransferDataCache.getInstance().save(transferData);

            //开始传输
            TransferThread transferThread = new TransferThread(transferData, transferListener);
            ThreadPool.getPool().execute(transferThread);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查失败时重启传输过程
     */
    public static void transferReStart(TransferData transferData, TransferListener transferListener) {
        // Skips both saves and relies on the database and cache entries written by an earlier
        // transferStart.
        try {
            //开始传输
            TransferThread transferThread = new TransferThread(transferData, transferListener);
            ThreadPool.getPool().execute(transferThread);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
