package cn.zenrevik.sing.tv.database;

import cn.zenrevik.sing.tv.bean.KSingLocalRecord;

import java.util.List;

/**
 * The saved recordings, newest first.
 */
public class KSingLocalRecordHelper {

    public static long insert3(KSingLocalRecord record) {
        return DaoManager.getLocalRecordDao().insert(record);
    }

    public static void delete(KSingLocalRecord record) {
        DaoManager.getLocalRecordDao().delete(record);
    }

    public static long count() {
        return DaoManager.getLocalRecordDao().count();
    }

    public static long count4() {
        return count();
    }

    /** limit records from the offset-th, newest first. */
    public static List<KSingLocalRecord> queryPage(int offset, int limit) {
        return DaoManager.getLocalRecordDao().queryBuilder()
                .orderDesc(KSingLocalRecordDao.Properties.CompoundTime)
                .offset(offset).limit(limit).list();
    }
}
