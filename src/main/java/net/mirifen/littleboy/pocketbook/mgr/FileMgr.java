package net.mirifen.littleboy.pocketbook.mgr;

import net.mirifen.littleboy.base.db.DaoHelper;
import net.mirifen.littleboy.pocketbook.vo.File;

/**
 * File Operator Manager
 */
public class FileMgr {
    /**
     * save file to database
     * @param file file
     */
    public static File saveFile(File file){
        // Any database exception is swallowed and printed. A null return is the only failure
        // signal, so callers must check it.
        try {
            DaoHelper.getInstance().getFileDao().createOrUpdate(file);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * delete file
     * @param file file to delete, identified by its id
     */
    public static boolean deleteFile(File file){
        boolean deleted = false;
        if( file!=null){
            try {
                DaoHelper.getInstance().getFileDao().delete(file);
                deleted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleted;
    }

    /**
     * The File built here carries only the id, so delete depends on the id alone to find the row.
     */
    public static boolean deleteFileById(int id){
        File file = new File();
        file.setId(id);
        return  deleteFile(file);
    }

    /**
     * get file by Id
     * @param id file id
     * @return file
     */
    public static File getFileById(int id){
        // Null means either that no row has this id or that the query threw.
        File file = null;
        try {
            file = DaoHelper.getInstance().getFileDao().queryBuilder().
                    where().eq("id", id).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
