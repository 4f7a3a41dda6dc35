/*
 * Names the local database and the table and column names used for file and transfer records. The
 * database directory is fixed once at class load from the SD path returned by FileUtils.
 */
package net.mirifen.littleboy.base.db;

import java.io.File;

import net.mirifen.littleboy.base.utils.FileUtils;

public final class DBConfig {

    public static final String DB_NAME = "littleboy.db";
    public static final int DB_VERSION = 1;
    /**
     * Computed once when the class loads, so a later change to the SD path is not reflected here.
     * No separator is inserted between getSDPath() and "littleboy"; the value is
     * ".../littleboy/db/".
     */
    public static final String DB_PATH = FileUtils.getSDPath()+ "littleboy" + File.separator + "db" + File.separator;

    /**
     * Column names for the table that stores transfer records; its status column holds the
     * FILEMANAGE.TRANSFER_STATUS_* codes.
     */
    public static final class TABLE_TRANSFER_DATA {

        public static final String TABLE_NAME = "transfer_data";

        public static final class COLUMN {

            public static final String ID = "id";
            public static final String TRANSFER_TYPE = "transfer_type";
            public static final String TRANSFER_ID = "transfer_id";
            public static final String LOGO = "logo";
            public static final String TITLE = "title";
            public static final String PROGRESS = "progress";
            public static final String CREATE_TIME = "create_time";
            public static final String LAST_UPDATE_TIME = "last_update_time";
            public static final String STATUS = "status";

        }
    }

    /**
     * Column names for the file table, covering local and remote file details, upload progress and
     * the id of the owning host.
     */
    public static final class TABLE_FILE {
        public static final String TABLE_NAME = "file";

        public static final class COLUMN {
            public static final String ID = "id";
            public static final String STATUS = "status";
            public static final String TYPE = "type";
            public static final String HOST_TYPE = "host_type";
            public static final String LOCAL_FILE_URL = "local_file_url";
            public static final String THUMBNAIL = "thumbnail";
            public static final String LOCAL_FILE_NAME = "local_file_name";
            public static final String REMOTE_FILE_NAME = "remote_file_name";
            public static final String REMOTE_FILE_SIZE = "remote_file_size";
            public static final String REMOTE_FILE_URL = "remote_file_url";
            public static final String REMOTE_FILE_MD5 = "remote_file_md5";
            public static final String UPLOADED_PERCENT = "uploaded_percent";
            public static final String DESC = "desc";
            public static final String LAST_UPDATE_TIME = "last_update_time";
            public static final String ICON_RES_ID = "icon_res_id";
            public static final String HOST_ID = "host_id";
        }
    }
}
