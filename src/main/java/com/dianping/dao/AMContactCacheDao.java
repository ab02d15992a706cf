/*
 * Maps AMContactCache objects to rows of the amContactCache SQLite table for greenDAO. createTable
 * and dropTable manage the schema, bindValues writes one entity into a prepared statement, and
 * readKey and the two readEntity overloads rebuild keys and entities from a cursor. All of these
 * share one column order, so the Properties ordinals, the bind indexes (ordinal plus one) and the
 * cursor positions (offset plus ordinal) must stay in step. Adding or reordering a column
 * therefore means changing every one of these places together. The key is the text unitId, which
 * comes from the entity rather than from SQLite.
 */
package com.dianping.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "amContactCache".
*/
public class AMContactCacheDao extends AbstractDao<AMContactCache, String> {
    public static final String TABLENAME = "amContactCache";
    /**
     * Properties of entity AMContactCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties { 
        /**
         * Ordinal 0 with the primary-key flag set; it is written at bind index 1 and read at
         * cursor position offset + 0.
         */
        public final static Property UnitId = new Property(0, String.class, "unitId", true, "UNIT_ID");
        public final static Property Pubid = new Property(1, long.class, "pubid", false, "PUBID");
        public final static Property Uid = new Property(2, long.class, "uid", false, "UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property HasDX = new Property(4, Boolean.class, "hasDX", false, "HAS_DX");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property Introduction = new Property(6, String.class, "introduction", false, "INTRODUCTION");
    };


    public AMContactCacheDao(DaoConfig config) {
        super(config);
    }
    
    public AMContactCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, createTable can run on a database that already has the table
        // without SQLite raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PUBID and UID are NOT NULL because bindValues always binds them from primitive longs,
        // while HAS_DX is an INTEGER holding 0 or 1 because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"amContactCache\" (" + //
                "\"UNIT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: unitId
                "\"PUBID\" INTEGER NOT NULL ," + // 1: pubid
                "\"UID\" INTEGER NOT NULL ," + // 2: uid
                "\"NAME\" TEXT," + // 3: name
                "\"HAS_DX\" INTEGER," + // 4: hasDX
                "\"MOBILE\" TEXT," + // 5: mobile
                "\"INTRODUCTION\" TEXT);"); // 6: introduction
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"amContactCache\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AMContactCache entity) {
        // A null field is skipped rather than bound, so clearing first makes every skipped index
        // NULL instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        String unitId = entity.getUnitId();
        // A null unitId leaves index 1 as NULL, which the NOT NULL primary key rejects when the
        // statement runs.
        if (unitId != null) {
            stmt.bindString(1, unitId);
        }
        stmt.bindLong(2, entity.getPubid());
        stmt.bindLong(3, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Boolean hasDX = entity.getHasDX();
        if (hasDX != null) {
            // Boolean.TRUE binds 1 and Boolean.FALSE binds 0, while null binds nothing and so
            // stores NULL.
            stmt.bindLong(5, hasDX ? 1l: 0l);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(7, introduction);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where this entity's columns do not start at
        // position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AMContactCache readEntity(Cursor cursor, int offset) {
        AMContactCache entity = new AMContactCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // unitId
            cursor.getLong(offset + 1), // pubid
            cursor.getLong(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // hasDX
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // introduction
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AMContactCache entity, int offset) {
        // Refills an existing entity in the same column order as the constructor-based overload
        // above.
        entity.setUnitId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPubid(cursor.getLong(offset + 1));
        entity.setUid(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHasDX(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIntroduction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AMContactCache entity, long rowId) {
        // The key is the entity's own unitId, so the SQLite rowId is ignored and nothing changes
        // on the entity after an insert.
        return entity.getUnitId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AMContactCache entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUnitId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that rows of this table may be updated in place.
        return true;
    }
    
}
