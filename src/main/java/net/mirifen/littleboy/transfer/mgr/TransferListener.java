/*
 * Callback receiving the TransferData each time a transfer reports progress.
 */
package net.mirifen.littleboy.transfer.mgr;

import net.mirifen.littleboy.transfer.vo.TransferData;

public interface TransferListener {

    /**
     * 传输进度回调函数
     */
    public void publishProgress(TransferData transferData);


}
