/*
 * Maps LocalMtv onto the LOCAL_MTV table for greenDAO through getters and setters. bindValues
 * writes an entity into a statement for inserts and updates. readEntity builds a new entity, or
 * refills an existing one, from a cursor row. updateKeyAfterInsert stores the generated id. rid,
 * fileSize, sign1 and sign2 are declared NOT NULL and are read and bound without null checks.
 */
package cn.zenrevik.sing.tv.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.sing.tv.bean.LocalMtv;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_MTV": the videos kept in the video cache.
*/
public class LocalMtvDao extends AbstractDao<LocalMtv, Long> {

    public static final String TABLENAME = "LOCAL_MTV";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The schema does not make rid unique; LocalMtvHelper keeps one row per rid by reusing the
         * old row's id before insertOrReplace.
         */
        public final static Property Rid = new Property(1, String.class, "rid", false, "RID");
        public final static Property MvFileName = new Property(2, String.class, "mvFileName", false, "MV_FILE_NAME");
        public final static Property MapFileName = new Property(3, String.class, "mapFileName", false, "MAP_FILE_NAME");
        public final static Property FileSize = new Property(4, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Sign1 = new Property(5, long.class, "sign1", false, "SIGN1");
        public final static Property Sign2 = new Property(6, long.class, "sign2", false, "SIGN2");
    }

    public LocalMtvDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_MTV\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" TEXT NOT NULL ," + // 1: rid
                "\"MV_FILE_NAME\" TEXT," + // 2: mvFileName
                "\"MAP_FILE_NAME\" TEXT," + // 3: mapFileName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"SIGN1\" INTEGER NOT NULL ," + // 5: sign1
                "\"SIGN2\" INTEGER NOT NULL );"); // 6: sign2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_MTV\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalMtv entity) {
        // Clears leftover bindings from the reused statement, so the null mvFileName or
        // mapFileName of one entity binds NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based. A null id leaves _id unbound, so SQLite generates it.
            stmt.bindLong(1, id);
        }
        // No null check: bindString throws IllegalArgumentException on null, so every entity
        // stored here needs a rid.
        stmt.bindString(2, entity.getRid());
        String mvFileName = entity.getMvFileName();
        if (mvFileName != null) {
            stmt.bindString(3, mvFileName);
        }
        String mapFileName = entity.getMapFileName();
        if (mapFileName != null) {
            stmt.bindString(4, mapFileName);
        }
        // The three primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getSign1());
        stmt.bindLong(7, entity.getSign2());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalMtv readEntity(Cursor cursor, int offset) {
        // The constructor's arguments follow the column offsets 0 to 6, the same order as the
        // Properties ordinals.
        return new LocalMtv(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // rid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mvFileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mapFileName
            cursor.getLong(offset + 4), // fileSize
            cursor.getLong(offset + 5), // sign1
            cursor.getLong(offset + 6) // sign2
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocalMtv entity, int offset) {
        // Refills an existing instance in place, with the same offsets and null handling as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getString(offset + 1));
        entity.setMvFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMapFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSize(cursor.getLong(offset + 4));
        entity.setSign1(cursor.getLong(offset + 5));
        entity.setSign2(cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(LocalMtv entity, long rowId) {
        // Writes the generated _id back, so a later update or delete of this instance finds its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalMtv entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
