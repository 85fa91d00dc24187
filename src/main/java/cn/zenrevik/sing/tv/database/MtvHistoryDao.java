/*
 * Maps MtvHistory objects to rows of the MTV_HISTORY table for greenDAO: the same seven columns as
 * the MTV table, plus a COUNT integer at position 7. Properties, createTable, bindValues and both
 * readEntity methods rely on one shared column order. Statement parameters run one above each
 * ordinal. Boolean flags are stored as 1 or 0, and null fields are left as SQL NULL.
 */
package cn.zenrevik.sing.tv.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.sing.tv.bean.MtvHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MTV_HISTORY".
*/
public class MtvHistoryDao extends AbstractDao<MtvHistory, Long> {

    public static final String TABLENAME = "MTV_HISTORY";

    /**
     * Properties of entity MtvHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, String.class, "rid", false, "RID");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property HasEcho = new Property(5, Boolean.class, "hasEcho", false, "HAS_ECHO");
        public final static Property HasKdatx = new Property(6, Boolean.class, "hasKdatx", false, "HAS_KDATX");
        /**
         * count is the eighth column: it is bound as a long at parameter 8 and read back with
         * getInt, and a null count stays NULL in the row.
         */
        public final static Property Count = new Property(7, Integer.class, "count", false, "COUNT");
    }


    public MtvHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike the MTV table, "_id" here has no NOT NULL. As an INTEGER PRIMARY KEY it is still
        // the row id SQLite assigns when the parameter is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MTV_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" TEXT NOT NULL ," + // 1: rid
                "\"DATE\" INTEGER," + // 2: date
                "\"NAME\" TEXT," + // 3: name
                "\"ARTIST\" TEXT," + // 4: artist
                "\"HAS_ECHO\" INTEGER," + // 5: hasEcho
                "\"HAS_KDATX\" INTEGER," + // 6: hasKdatx
                "\"COUNT\" INTEGER);"); // 7: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MTV_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MtvHistory entity) {
        // Clearing first means a field skipped below as null is sent as NULL rather than a value
        // bound earlier to the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // rid has no null check because the column is NOT NULL; Android's bindString throws on a
        // null value.
        stmt.bindString(2, entity.getRid());
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(5, artist);
        }
 
        Boolean hasEcho = entity.getHasEcho();
        if (hasEcho != null) {
            stmt.bindLong(6, hasEcho ? 1L: 0L);
        }
 
        Boolean hasKdatx = entity.getHasKdatx();
        if (hasKdatx != null) {
            stmt.bindLong(7, hasKdatx ? 1L: 0L);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            // The Integer is widened to long for binding; it is read back with getInt, so stored
            // values stay within the int range they came from.
            stmt.bindLong(8, count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MtvHistory readEntity(Cursor cursor, int offset) {
        // Reads the eight columns in order from offset. For example, a row with HAS_ECHO 0 and
        // COUNT NULL yields hasEcho false and count null.
        MtvHistory entity = new MtvHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // rid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artist
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // hasEcho
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // hasKdatx
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MtvHistory entity, int offset) {
        // Fills an existing MtvHistory in place with the same mapping as the constructor path, so
        // a column that is NULL in the row overwrites the field with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtist(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasEcho(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasKdatx(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MtvHistory entity, long rowId) {
        // Copying the inserted row id into the entity lets later updates and deletes of the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MtvHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
