/*
 * Runs one transfer on a background thread and passes its progress to a listener on the main
 * thread. The constructor gets the transfer from the factory, sets the data's status to 0 and
 * publishes that state once. run then loads and starts the transfer, which reports through the
 * internal listener. That listener saves the thread's data in the shared cache and posts the
 * reported object to a main-looper handler, which hands it to the caller's listener.
 */
package net.mirifen.littleboy.transfer.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.mirifen.littleboy.transfer.mgr.ITransfer;
import net.mirifen.littleboy.transfer.mgr.TransferDataCache;
import net.mirifen.littleboy.transfer.mgr.TransferFactory;
import net.mirifen.littleboy.transfer.mgr.TransferListener;
import net.mirifen.littleboy.transfer.vo.TransferData;

public class TransferThread extends Thread {
    private final int MSG_TRANSFER_PROGRESS = 1;
    private TransferData transferData;
    /**
     * Runs on the constructor's thread and on the transfer's thread. It caches the field
     * transferData and forwards the passed object in the message.
     */
    private TransferListener transferListener, internalTransferListener = new TransferListener() {
        @Override
        public void publishProgress(TransferData data) {
            TransferDataCache.getInstance().save(transferData);
            Message msg = sHandler.obtainMessage();
            msg.what = MSG_TRANSFER_PROGRESS;
            msg.obj = data;
            sHandler.sendMessage(msg);
        }
    };
    private ITransfer transfer;

    /**
     * Field initializers run in order before the constructor body, so this handler already exists
     * when the constructor publishes its first progress.
     */
    private final InternalHandler sHandler = new InternalHandler();

    public TransferThread(TransferData transferData, TransferListener transferListener) {
        this.transferData = transferData;
        this.transferListener = transferListener;
        transfer = TransferFactory.getInstance().createTransfer(transferData);
        transferData.setStatus(0); //执行开始
        internalTransferListener.publishProgress(transferData);
    }

    public void run() {
        try {
            // load has to come before transfer. Any exception is only printed, so the caller's
            // listener hears nothing more.
            transfer.load(transferData, internalTransferListener);
            transfer.transfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class InternalHandler extends Handler {

        public InternalHandler() {
            // Bound to the main looper, so messages are handled on the UI thread whichever thread
            // built the object.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            // A null caller listener drops every update without notice.
            if (msg == null || transferListener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TRANSFER_PROGRESS:
                    try {
                        TransferData data = (TransferData) msg.obj;
                        transferListener.publishProgress(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
