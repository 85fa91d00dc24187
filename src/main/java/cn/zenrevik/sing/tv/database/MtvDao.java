/*
 * Maps CompatMtv objects to rows of the MTV table for greenDAO. It defines the column order,
 * creates and drops the table, binds entity fields into statements and rebuilds entities from
 * cursor rows. Properties, createTable, bindValues and both readEntity methods all depend on the
 * same column positions, so a column added or moved must change in all of them together. Boolean
 * flags are stored as 1 or 0, and null fields stay SQL NULL.
 */
package cn.zenrevik.sing.tv.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.sing.tv.bean.CompatMtv;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MTV".
*/
public class MtvDao extends AbstractDao<CompatMtv, Long> {

    public static final String TABLENAME = "MTV";

    /**
     * Properties of entity CompatMtv.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position within a row, which is why readEntity reads id at
         * offset + 0 and rid at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, String.class, "rid", false, "RID");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property HasEcho = new Property(5, Boolean.class, "hasEcho", false, "HAS_ECHO");
        public final static Property HasKdatx = new Property(6, Boolean.class, "hasKdatx", false, "HAS_KDATX");
    }


    public MtvDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MTV" (...), so an
        // existing table is left alone instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MTV\" (" +
                "\"_id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RID\" TEXT NOT NULL ," + // 1: rid
                "\"DATE\" INTEGER," + // 2: date
                "\"NAME\" TEXT," + // 3: name
                "\"ARTIST\" TEXT," + // 4: artist
                "\"HAS_ECHO\" INTEGER," + // 5: hasEcho
                "\"HAS_KDATX\" INTEGER);"); // 6: hasKdatx
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MTV\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CompatMtv entity) {
        // Statement parameters are 1-based, one above each Properties ordinal. Clearing first
        // means a field skipped below as null is written as NULL, not as a value bound earlier to
        // the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // rid is bound without a null check because the column is NOT NULL; Android's bindString
        // throws on a null value.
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
            // True is stored as 1 and false as 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(6, hasEcho ? 1L: 0L);
        }
 
        Boolean hasKdatx = entity.getHasKdatx();
        if (hasKdatx != null) {
            stmt.bindLong(7, hasKdatx ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CompatMtv readEntity(Cursor cursor, int offset) {
        // Values are read in column order starting at offset, so the same code works when these
        // columns follow others in a wider cursor. Nullable columns turn NULL into a null field,
        // while rid is read directly.
        CompatMtv entity = new CompatMtv(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // rid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // artist
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // hasEcho
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // hasKdatx
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CompatMtv entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArtist(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasEcho(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasKdatx(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CompatMtv entity, long rowId) {
        // The SQLite row id from the insert becomes the entity's id, so the object passed to
        // insert carries its generated key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CompatMtv entity) {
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
