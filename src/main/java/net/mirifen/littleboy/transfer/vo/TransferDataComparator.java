/*
 * Orders transfer data by id, largest first.
 */
package net.mirifen.littleboy.transfer.vo;

import java.util.Comparator;

/**
 * 下载任务对象比较器
 */

public class TransferDataComparator implements Comparator<TransferData> {

    @Override
    public int compare(TransferData t1, TransferData t2) {
        int id1 = t1.getId();
        int id2 = t2.getId();
        // For example, ids 5 and 3 return -1, so 5 sorts ahead.
        if (id1 > id2) {
            return -1;
        } else if (id1 < id2) {
            return 1;
        } else {
            return 0;
        }
    }
}
