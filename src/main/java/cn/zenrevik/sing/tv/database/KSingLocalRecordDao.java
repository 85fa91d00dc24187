/*
 * Maps KSingLocalRecord onto the K_SING_LOCAL_RECORD table for greenDAO by direct field access.
 * The Properties ordinals, the column order in createTable, the bind indexes and the cursor
 * offsets all follow the same order, 0 to 6. Inserts and updates go through bindValues and reads
 * through readEntity. After an insert, the generated row id is written back into the entity. Only
 * compoundTime is primitive and declared NOT NULL.
 */
package cn.zenrevik.sing.tv.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.sing.tv.bean.KSingLocalRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "K_SING_LOCAL_RECORD": the saved recordings.
*/
public class KSingLocalRecordDao extends AbstractDao<KSingLocalRecord, Long> {

    public static final String TABLENAME = "K_SING_LOCAL_RECORD";

    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. id is
         * the only key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, String.class, "rid", false, "RID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ArtistName = new Property(3, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property File = new Property(4, String.class, "file", false, "FILE");
        public final static Property Duration = new Property(5, Long.class, "duration", false, "DURATION");
        /**
         * The only primitive property, so it can never be null and its column is NOT NULL.
         * KSingLocalRecordHelper pages by it.
         */
        public final static Property CompoundTime = new Property(6, long.class, "compoundTime", false, "COMPOUND_TIME");
    }

    public KSingLocalRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // "K_SING_LOCAL_RECORD", so running it on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"K_SING_LOCAL_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" TEXT," + // 1: rid
                "\"NAME\" TEXT," + // 2: name
                "\"ARTIST_NAME\" TEXT," + // 3: artistName
                "\"FILE\" TEXT," + // 4: file
                "\"DURATION\" INTEGER," + // 5: duration
                "\"COMPOUND_TIME\" INTEGER NOT NULL );"); // 6: compoundTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"K_SING_LOCAL_RECORD\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, KSingLocalRecord entity) {
        // The statement is reused between entities. A null field binds nothing, so without
        // clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            // Bind indexes are 1-based, one above the Properties ordinal. A null id leaves _id
            // NULL, so SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, entity.id);
        }
        if (entity.rid != null) {
            stmt.bindString(2, entity.rid);
        }
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
        if (entity.artistName != null) {
            stmt.bindString(4, entity.artistName);
        }
        if (entity.file != null) {
            stmt.bindString(5, entity.file);
        }
        if (entity.duration != null) {
            stmt.bindLong(6, entity.duration);
        }
        // Bound unconditionally, because the field is primitive and the column NOT NULL.
        stmt.bindLong(7, entity.compoundTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so the same code reads rows
        // whose columns are shifted. Column 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KSingLocalRecord readEntity(Cursor cursor, int offset) {
        KSingLocalRecord entity = new KSingLocalRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KSingLocalRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.rid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.artistName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.file = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.duration = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        // No isNull check, because the column is NOT NULL and the field is primitive.
        entity.compoundTime = cursor.getLong(offset + 6);
    }

    @Override
    protected Long updateKeyAfterInsert(KSingLocalRecord entity, long rowId) {
        // rowId is the value SQLite returned for the insert. For an INTEGER PRIMARY KEY column it
        // equals _id, so the entity now carries its key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(KSingLocalRecord entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on this table.
        return true;
    }
}
