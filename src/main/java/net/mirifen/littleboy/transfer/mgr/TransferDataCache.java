/*
 * Singleton in-memory index of TransferData keyed by id, sitting alongside the database rows that
 * TransferDataMgr manages. init replaces the whole map. save and remove add or drop one entry by
 * id. getData returns a new sorted list that leaves out finished transfers. There is no
 * synchronization, so callers on several threads share one unguarded map.
 */
package net.mirifen.littleboy.transfer.mgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.transfer.vo.TransferData;
import net.mirifen.littleboy.transfer.vo.TransferDataComparator;

public class TransferDataCache {
    private static TransferDataCache instance = new TransferDataCache();
    /**
     * A LinkedHashMap keeps insertion order. Saving under an id that already exists replaces the
     * value but keeps its original position, which matters little because getData sorts.
     */
    private Map<Integer, TransferData> transferDataMap = new LinkedHashMap<Integer, TransferData>();
    private TransferDataComparator transferDataComparator = new TransferDataComparator();

    private TransferDataCache() {

    }

    public static TransferDataCache getInstance() {
        return instance;
    }

    /**
     * Discards all earlier entries. If two items share an id, the later one wins. A null list
     * throws NullPointerException in the loop.
     */
    public void init(List<TransferData> transferList) {
        this.transferDataMap = new LinkedHashMap<Integer, TransferData>();
        for (TransferData td : transferList) {
            int id = td.getId();
            transferDataMap.put(id, td);
        }
    }

    public boolean save(TransferData transfer) {
        if (transferDataMap == null || transfer == null)
            return false;

        int id = transfer.getId();
        transferDataMap.put(id, transfer);

        return true;
    }

    public boolean remove(TransferData transfer) {
        if (transferDataMap == null || transfer == null)
            return false;

        int id = transfer.getId();
        transferDataMap.remove(id);
        return true;
    }

    public void clearAll() {
        if (transferDataMap != null)
            transferDataMap.clear();
    }


    public TransferData getDataById(int transferId) {
        if (transferDataMap == null)
            return null;

        return transferDataMap.get(transferId);
    }

    public List<TransferData> getData() {
        if (transferDataMap == null)
            return null;

        List<TransferData> transferList = new ArrayList<TransferData>();

        Set<Integer> ids = transferDataMap.keySet();
        // Each key is unboxed from Integer. Entries whose status equals TRANSFER_STATUS_SUCCESS
        // are skipped, so completed transfers stay cached but are hidden here.
        for (int key : ids) {
            TransferData transfer = transferDataMap.get(key);
            // 状态4的传输对象不返回
            if (transfer != null && transfer.getStatus() != LittleBoyConfig.FILEMANAGE.TRANSFER_STATUS_SUCCESS) {
                transferList.add(transfer);
            }
        }

        // Final order comes from TransferDataComparator, not from insertion order.
        Collections.sort(transferList, transferDataComparator);
        return transferList;
    }
}
