/*
 * Transfer contract: load passes in the data and a listener, and transfer runs the work.
 */
package net.mirifen.littleboy.transfer.mgr;

import net.mirifen.littleboy.transfer.vo.TransferData;

public interface ITransfer {
    public void load(TransferData transferData, TransferListener transferListener);

    public void transfer();
}
