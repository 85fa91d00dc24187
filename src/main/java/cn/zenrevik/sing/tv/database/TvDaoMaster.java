/*
 * Registers the four DAO classes of one schema at version 1005, creates or drops all their tables
 * in one call, and opens DaoSession objects over the master's database and DAO configs.
 * UpgradeHelper is the SQLiteOpenHelper that opens the database: a new file gets every table
 * created, and any version change drops and recreates them all, so stored rows do not survive a
 * schema upgrade.
 */
package cn.zenrevik.sing.tv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1005): knows all DAOs.
*/
public class TvDaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; a different
     * value triggers onUpgrade and so empties all four tables.
     */
    public static final int SCHEMA_VERSION = 1005;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        KSingLocalRecordDao.createTable(db, ifNotExists);
        MtvDao.createTable(db, ifNotExists);
        MtvHistoryDao.createTable(db, ifNotExists);
        LocalMtvDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        KSingLocalRecordDao.dropTable(db, ifExists);
        MtvDao.dropTable(db, ifExists);
        MtvHistoryDao.dropTable(db, ifExists);
        LocalMtvDao.dropTable(db, ifExists);
    }
    
    public static abstract class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so a table that already exists makes execSQL throw instead of being
            // skipped.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class UpgradeHelper extends BaseOpenHelper {
        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a table missing from the old schema does not stop the
            // upgrade, then rebuilds every table through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public TvDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(KSingLocalRecordDao.class);
        registerDaoClass(MtvDao.class);
        registerDaoClass(MtvHistoryDao.class);
        registerDaoClass(LocalMtvDao.class);
    }
    
    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }
    
    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }
    
    public DaoSession createSession() {
        // Each call builds a new session with session identity scope, so entities cached by one
        // session's DAOs are not shared with DAOs from another; DaoManager takes one session per
        // DAO.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
