/*
 * Singleton that turns a TransferData into the ITransfer implementation for its transferType. Only
 * TRANSFER_TYPE_FILE has a match (FileTransferImpl). A null input and any other type both give
 * null.
 */
package net.mirifen.littleboy.transfer.mgr;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.pocketbook.mgr.FileTransferImpl;
import net.mirifen.littleboy.transfer.vo.TransferData;

/**
 * 传输工厂类
 */
public class TransferFactory {
    private static TransferFactory instance = new TransferFactory();

    private TransferFactory() {

    }

    public static TransferFactory getInstance() {
        return instance;
    }

    /**
     * 通过传输对象信息实例化传输类
     */
    public ITransfer createTransfer(TransferData transferData) {
        ITransfer transfer = null;
        if (transferData == null)
            return transfer;

        int transferType = transferData.getTransferType();

        // With no default branch, an unknown type leaves transfer null, and callers must check for
        // it.
        switch (transferType) {
            case LittleBoyConfig.FILEMANAGE.TRANSFER_TYPE_FILE:
                transfer = new FileTransferImpl();
                break;
        }

        return transfer;

    }

}
