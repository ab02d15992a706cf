package com.sankuai.xm.base.tinyorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.DBConnection;

/**
 * The SDK's small object mapper: an entity (a class with a $$TableProxy beside it) is created as a
 * table, written as a row and read back from a cursor, through the SQL the generator builds from
 * the entity's table description.
 */
public class TinyORM {
    private static final TinyORM INSTANCE = new TinyORM();

    private final TableRegistry registry = new TableRegistry();
    private final SqlGenerator generator = new SqlGenerator(registry);

    public static TinyORM getInstance() {
        return INSTANCE;
    }

    /** Creates the entity's table (and its indexes) when the database lacks it. */
    public void createTable(DBConnection connection, Class entityClass) {
        String sql = generator.createTable(entityClass);
        if (sql == null) {
            return;
        }
        connection.execSQL(sql);
        String[] indexes = generator.createIndexes(entityClass);
        if (indexes != null) {
            for (String index : indexes) {
                connection.execSQL(index);
            }
        }
    }

    /** The new row's id, or -1 when the entity has no table or the row could not be written. */
    public long insert(DBConnection connection, Object obj) {
        return write(connection, obj, SQLiteDatabase.CONFLICT_NONE);
    }

    /** Writes the entity's row, replacing the row of the same key. */
    public long insertOrUpdate(DBConnection connection, Object obj) {
        return write(connection, obj, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the columns (null: all but the key) of the entity's row; the rows updated (0 when it
     * has none, -1 when the entity has no table). The holder, if given, gets the row as kept.
     */
    public long update(DBConnection connection, Object obj, String[] columns, ValueHolder<Object> holder) {
        TableInfo info = obj == null ? null : registry.getTableInfo(obj.getClass());
        if (info == null) {
            return -1;
        }
        String where = generator.getWhereClause(obj);
        int rows = connection.update(info.getName(), generator.getUpdateValues(obj, columns), where, null);
        if (rows > 0 && holder != null) {
            Cursor cursor = connection.query(info.getName(), null, where, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    holder.setValue(parse(obj.getClass(), cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rows;
    }

    /** The entity of the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T> T parse(Class<T> entityClass, Cursor cursor) {
        return (T) generator.readObject(entityClass, cursor);
    }

    private long write(DBConnection connection, Object obj, int conflict) {
        TableInfo info = obj == null ? null : registry.getTableInfo(obj.getClass());
        if (info == null) {
            return -1;
        }
        return connection.insert(info.getName(), null, generator.getInsertValues(obj), conflict);
    }
}
