/*
 * Static shortcuts to the recording DAO from DaoManager. insert returns the new row id and delete
 * removes the entity's row.
 */
package cn.zenrevik.sing.tv.database;

import cn.zenrevik.sing.tv.bean.KSingLocalRecord;

import java.util.List;

/**
 * The saved recordings, newest first.
 */
public class KSingLocalRecordHelper {

    public static long insert(KSingLocalRecord record) {
        return DaoManager.getLocalRecordDao().insert(record);
    }

    public static void delete(KSingLocalRecord record) {
        DaoManager.getLocalRecordDao().delete(record);
    }

    public static long count() {
        return DaoManager.getLocalRecordDao().count();
    }

    /** limit records from the offset-th, newest first. */
    public static List<KSingLocalRecord> queryPage(int offset, int limit) {
        // Sorting happens before skipping. For example, offset 20 and limit 10 return the 21st to
        // 30th newest by compoundTime.
        return DaoManager.getLocalRecordDao().queryBuilder()
                .orderDesc(KSingLocalRecordDao.Properties.CompoundTime)
                .offset(offset).limit(limit).list();
    }
}
