/*
 * Maps one row of the transfer table through ORMLite annotations, with column names taken from the
 * DBConfig constants. ORMLite fills the fields from each row, and callers read them through
 * getters. Only transferId, progress and status have setters.
 */
package net.mirifen.littleboy.transfer.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.mirifen.littleboy.base.db.DBConfig.TABLE_TRANSFER_DATA;

/**
 * 传输对象，一条上传任务的记录：transferId 是所传对象（如 File）的 id
 */
@DatabaseTable(tableName = TABLE_TRANSFER_DATA.TABLE_NAME)
public class TransferData {

    /**
     * With generatedId the database assigns the id on insert and ORMLite writes it back into this
     * field, so a record not yet created still has 0 here.
     */
    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.TRANSFER_TYPE)
    private int transferType;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.TRANSFER_ID)
    private int transferId;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.LOGO)
    private String logo;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.TITLE)
    private String title;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.PROGRESS)
    private int progress;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.CREATE_TIME)
    private long createTime;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.LAST_UPDATE_TIME)
    private long lastUpdateTime;

    @DatabaseField(columnName = TABLE_TRANSFER_DATA.COLUMN.STATUS)
    private int status;

    public int getId() {
        return id;
    }

    public int getTransferType() {
        return transferType;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
