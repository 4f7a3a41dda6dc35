/*
 * Static wrappers around the TransferData DAO obtained from DaoHelper. None of them throws to the
 * caller: a failure is printed, then shows up as a null or false return. Callers must therefore
 * check the returned value rather than catch exceptions.
 */
package net.mirifen.littleboy.transfer.mgr;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import net.mirifen.littleboy.base.db.DaoHelper;
import net.mirifen.littleboy.transfer.vo.TransferData;

public class TransferDataMgr {


    /**
     * 查询所有传输对象
     */
    public static List<TransferData> getAllTransferData() {
        List<TransferData> infoList = null;
        try {
            Dao<TransferData, Integer> dao = DaoHelper.getInstance().getTransferDataDao();
            QueryBuilder<TransferData, Integer> queryBuilder = dao.queryBuilder();
            // false in orderBy means descending, so the newest ids come first. If an SQLException
            // occurs, the method returns null, not an empty list.
            infoList = queryBuilder.orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return infoList;
    }

    /**
     * 保存传输对象
     */
    public static TransferData saveTransferData(TransferData info) {
        try {
            Dao<TransferData, Integer> dao = DaoHelper.getInstance().getTransferDataDao();
            // createOrUpdate inserts when no row has this id and updates the row otherwise. A
            // failure makes the method return null instead of the object.
            dao.createOrUpdate(info);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * 保存传输对象列表
     */
    public static boolean saveTransferDataList(List<TransferData> infos) {
        // An empty or null list counts as failure.
        if (infos == null || infos.size() == 0)
            return false;

        boolean result = true;
        // Keeps going after a failure. For example, with three items where the second fails, the
        // first and third are still saved and the method returns false.
        for (TransferData td : infos) {
            if (saveTransferData(td) == null) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 删除所有传输对象
     */
    public static boolean clearTransferData() {
        boolean result = false;
        try {
            Dao<TransferData, Integer> dao = DaoHelper.getInstance().getTransferDataDao();
            DeleteBuilder<TransferData, Integer> builder = dao.deleteBuilder();
            // ge("id", 0) matches every row with an id of zero or more, so the delete clears those
            // rows.
            builder.where().ge("id", 0);
            PreparedDelete<TransferData> prepareDelete = builder.prepare();
            dao.delete(prepareDelete);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 删除传输对象
     */
    public static boolean deleteTransferData(TransferData info) {
        boolean result = false;
        if (info != null) {
            try {
                Dao<TransferData, Integer> dao = DaoHelper.getInstance().getTransferDataDao();
                // ORMLite deletes the row by this object's id, so info must carry the id it was
                // stored with.
                dao.delete(info);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
