/*
 * Gives the app one ORMLite helper over its SQLite database, made lazily by the synchronized
 * getInstance. onCreate makes the File and TransferData tables when they are missing, and
 * onUpgrade runs the same step.
 */
package net.mirifen.littleboy.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.pocketbook.vo.File;
import net.mirifen.littleboy.transfer.vo.TransferData;

/**
 * The app's database (DBConfig.DB_NAME), holding the file and transfer tables.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static DBHelper instance;

    private DBHelper() {
        // The application context keeps the single helper from holding on to any screen.
        super(LittleBoyApplication.getInstance(), DBConfig.DB_NAME, null, DBConfig.DB_VERSION);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, File.class);
            TableUtils.createTableIfNotExists(connectionSource, TransferData.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A version change adds only tables that do not exist yet; tables already there keep their
        // columns and rows.
        onCreate(database, connectionSource);
    }
}
