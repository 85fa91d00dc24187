/*
 * Lazily opens one shared TvDaoMaster over the "TVSing.db" database and hands out DAOs for its
 * four tables. Each DAO is taken from a session created for it, then cached in a static field.
 * Every getter goes through openMaster, so the first DAO request opens the database and all later
 * DAOs share that connection.
 */
package cn.zenrevik.sing.tv.database;

import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.sing.base.app.AppDirectories;
import cn.zenrevik.sing.base.dir.DirectoryManager;
import cn.zenrevik.sing.tv.App;

import java.io.File;

public class DaoManager {
    private static TvDaoMaster master = null;
    private static KSingLocalRecordDao localRecordDao = null;
    private static MtvDao mtvDao = null;
    private static MtvHistoryDao mtvHistoryDao = null;
    private static LocalMtvDao localMtvDao = null;

    /**
     * When the database file already exists in the app's database directory, the helper is built
     * on DatabaseContext's context; otherwise it is built on the application instance. Either way,
     * TvDaoMaster.UpgradeHelper creates or upgrades the schema when the writable database is first
     * obtained.
     */
    private static synchronized TvDaoMaster openMaster() {
        if (master == null) {
            synchronized (DaoManager.class) {
                TvDaoMaster.UpgradeHelper helper;
                if (new File(DirectoryManager.getDir(AppDirectories.databaseKey), "TVSing.db").exists()) {
                    helper = new TvDaoMaster.UpgradeHelper(DatabaseContext.getAppContext(), "TVSing.db", null);
                } else {
                    helper = new TvDaoMaster.UpgradeHelper(App.getInstance(), "TVSing.db", null);
                }
                SQLiteDatabase db = helper.getWritableDatabase();
                master = new TvDaoMaster(db);
            }
        }
        return master;
    }

    public static KSingLocalRecordDao getLocalRecordDao() {
        if (localRecordDao == null) {
            localRecordDao = openMaster().createSession().getKSingLocalRecordDao();
        }
        return localRecordDao;
    }

    public static MtvDao getMtvDao() {
        if (mtvDao == null) {
            mtvDao = openMaster().createSession().getMtvDao();
        }
        return mtvDao;
    }

    public static MtvHistoryDao getMtvHistoryDao() {
        if (mtvHistoryDao == null) {
            mtvHistoryDao = openMaster().createSession().getMtvHistoryDao();
        }
        return mtvHistoryDao;
    }

    public static LocalMtvDao getLocalMtvDao() {
        if (localMtvDao == null) {
            localMtvDao = openMaster().createSession().getLocalMtvDao();
        }
        return localMtvDao;
    }
}
