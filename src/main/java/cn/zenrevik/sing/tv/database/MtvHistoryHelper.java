package cn.zenrevik.sing.tv.database;

import android.os.Message;

import cn.zenrevik.sing.tv.bean.CompatMtv;
import cn.zenrevik.sing.tv.bean.MtvHistory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The songs that were sung (table MTV_HISTORY), one row per rid with a play count, newest first.
 * Every change posts the EventBus Message 1002.
 */
public class MtvHistoryHelper {

    /** Records a play of the song: a new row, or one more on the count of its rid. */
    public static void addPlay(CompatMtv mtv) {
        MtvHistoryDao dao = DaoManager.getMtvHistoryDao();
        List<MtvHistory> existed = dao.queryBuilder().where(MtvHistoryDao.Properties.Rid.eq(mtv.getRid())).list();
        long now = System.currentTimeMillis();
        if (existed.isEmpty()) {
            dao.insert(new MtvHistory(null, mtv.getRid(), now, mtv.getName(), mtv.getArtist(),
                    mtv.getHasEcho(), mtv.getHasKdatx(), 1));
        } else {
            MtvHistory history = existed.get(0);
            history.setCount(history.getCount() == null ? 1 : history.getCount() + 1);
            history.setDate(now);
            dao.update(history);
        }
        postChange();
    }

    public static List<MtvHistory> queryAll() {
        return DaoManager.getMtvHistoryDao().queryBuilder().orderDesc(MtvHistoryDao.Properties.Date).list();
    }

    /** page is 1-based. */
    public static List<MtvHistory> queryPage(int page, int size) {
        return DaoManager.getMtvHistoryDao().queryBuilder().orderDesc(MtvHistoryDao.Properties.Date)
                .offset((page - 1) * size).limit(size).list();
    }

    /** Deletes the row of the entry's id; false when there was none. */
    public static boolean delete(MtvHistory history) {
        MtvHistoryDao dao = DaoManager.getMtvHistoryDao();
        if (history.getId() == null || dao.load(history.getId()) == null) {
            return false;
        }
        dao.deleteByKey(history.getId());
        postChange();
        return true;
    }

    public static long count() {
        return DaoManager.getMtvHistoryDao().count();
    }

    public static boolean clearAll() {
        DaoManager.getMtvHistoryDao().deleteAll();
        postChange();
        return true;
    }

    /** Adds every song of the history to the play queue, oldest first; the history stays. */
    public static boolean moveOldestToLocal() {
        List<MtvHistory> all = DaoManager.getMtvHistoryDao().queryBuilder()
                .orderAsc(MtvHistoryDao.Properties.Date).list();
        for (MtvHistory history : all) {
            MtvQueue.insert(history.getMtv());
        }
        MtvQueue.notifyChanged();
        return !all.isEmpty();
    }

    private static void postChange() {
        Message msg = new Message();
        msg.what = 1002;
        EventBus.getDefault().post(msg);
    }
}
