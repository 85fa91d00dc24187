package cn.zenrevik.sing.tv.database;

import cn.zenrevik.sing.tv.bean.LocalMtv;

import java.util.List;

/**
 * The videos kept in the video cache, one row per rid.
 */
public class LocalMtvHelper {

    /** Stores the video of its rid, replacing an earlier row of that rid. */
    public static void save(LocalMtv localMtv) {
        LocalMtvDao dao = DaoManager.getLocalMtvDao();
        LocalMtv old = findByRid(localMtv.getRid());
        if (old != null) {
            localMtv.setId(old.getId());
        }
        dao.insertOrReplace(localMtv);
    }

    /** The row of the rid, or null. */
    public static LocalMtv findByRid(String rid) {
        List<LocalMtv> list = DaoManager.getLocalMtvDao().queryBuilder()
                .where(LocalMtvDao.Properties.Rid.eq(rid)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<LocalMtv> listAll() {
        return DaoManager.getLocalMtvDao().loadAll();
    }

    public static void clearAll() {
        DaoManager.getLocalMtvDao().deleteAll();
    }
}
