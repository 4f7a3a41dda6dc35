/*
 * Lazily creates and caches the ORMLite DAOs for File and TransferData records through the
 * DBHelper singleton. The getters are synchronized, so each DAO is created at most once. If
 * creation throws SQLException, the trace is printed and null is returned, and the next call tries
 * again.
 */
package net.mirifen.littleboy.base.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import net.mirifen.littleboy.pocketbook.vo.File;
import net.mirifen.littleboy.transfer.vo.TransferData;

public class DaoHelper {

    private static DaoHelper instance = new DaoHelper();

    private DaoHelper() {}

    public static DaoHelper getInstance() {
        return instance;
    }

    private Dao<File, Integer> fileDao = null;
    private Dao<TransferData, Integer> transferDataDao = null;


    public synchronized Dao<File, Integer> getFileDao() {
        if (fileDao == null) {
            try {
                fileDao = getDao(File.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return fileDao;
    }

    public synchronized Dao<TransferData, Integer> getTransferDataDao() {

        if (transferDataDao == null) {
            try {
                transferDataDao = getDao(TransferData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return transferDataDao;
    }

    /**
     * The DAO type is inferred from the caller's assignment, so no explicit cast is needed in the
     * getters above.
     */
    private <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DBHelper.getInstance().getDao(clazz);
    }
}
