/*
 * Builds one greenDAO session over an open SQLiteDatabase. Each of the four DAOs gets its own
 * clone of its config from the shared map, with an identity scope of the requested type. Each DAO
 * is then registered under its entity class, so the base session's entity-based calls reach it.
 * The getters return these same instances for the session's lifetime.
 */
package cn.zenrevik.sing.tv.database;

import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.KSingLocalRecord;
import cn.zenrevik.sing.tv.bean.LocalMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * A session of TvDaoMaster: one DAO per table, each with its own copy of the master's config and
 * an identity scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {
    private final KSingLocalRecordDao kSingLocalRecordDao;
    private final MtvDao mtvDao;
    private final MtvHistoryDao mtvHistoryDao;
    private final LocalMtvDao localMtvDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Every DAO is built before any registerDao call. The map must hold an entry for each DAO
        // class, because config() calls clone() on the result of get() and a missing entry throws
        // a NullPointerException there.
        kSingLocalRecordDao = new KSingLocalRecordDao(config(daoConfigMap, KSingLocalRecordDao.class, type), this);
        mtvDao = new MtvDao(config(daoConfigMap, MtvDao.class, type), this);
        mtvHistoryDao = new MtvHistoryDao(config(daoConfigMap, MtvHistoryDao.class, type), this);
        localMtvDao = new LocalMtvDao(config(daoConfigMap, LocalMtvDao.class, type), this);
        registerDao(KSingLocalRecord.class, kSingLocalRecordDao);
        // MtvDao is registered under CompatMtv, so entity-based session calls given a CompatMtv go
        // to this DAO.
        registerDao(CompatMtv.class, mtvDao);
        registerDao(MtvHistory.class, mtvHistoryDao);
        registerDao(LocalMtv.class, localMtvDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the map's entry untouched, so initIdentityScope on the next line changes
        // only this session's copy.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public KSingLocalRecordDao getKSingLocalRecordDao() {
        return kSingLocalRecordDao;
    }

    public MtvDao getMtvDao() {
        return mtvDao;
    }

    public MtvHistoryDao getMtvHistoryDao() {
        return mtvHistoryDao;
    }

    public LocalMtvDao getLocalMtvDao() {
        return localMtvDao;
    }
}
