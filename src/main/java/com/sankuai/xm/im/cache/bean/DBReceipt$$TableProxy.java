/*
 * Describes DBReceipt's table to TinyORM and converts between DBReceipt objects and its rows.
 * create lists a non-autoincrement primary key (the uuid) and three value columns. insert and
 * update build ContentValues, query reads one cursor row back into a new object, and where builds
 * the clause that picks a row by its key. Every method but where returns null for a null object or
 * cursor. where reads the object's uuid directly, so it needs a non-null object.
 */
package com.sankuai.xm.im.cache.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * Maps DBReceipt to and from receipt_info rows, keyed by the message's uuid.
 */
public class DBReceipt$$TableProxy implements TableProxy<DBReceipt> {

    @Override
    public TableInfo create(DBReceipt obj) {
        if (obj == null) {
            return null;
        }
        TableInfo tableInfo = new TableInfo(DBReceipt.TABLE_NAME, obj.getClass());
        // The key column is the only one passed to both addColumn and putColumn, and the only one
        // given a PrimaryKey; the other columns are registered by name alone.
        Column column = new Column(DBReceipt.MSG_UUID, 1);
        Column.PrimaryKey primaryKey = new Column.PrimaryKey();
        // Autoincrement is off, so the key value always comes from the object's uuid and never
        // from SQLite.
        primaryKey.setAutoIncrement(false);
        column.setPrimaryKey(primaryKey);
        tableInfo.addColumn(column);
        tableInfo.putColumn(DBReceipt.MSG_UUID, column);
        tableInfo.putColumn(DBReceipt.RECEIPT_COUNT, new Column(DBReceipt.RECEIPT_COUNT, 6));
        tableInfo.putColumn(DBReceipt.UN_RECEIPT_COUNT, new Column(DBReceipt.UN_RECEIPT_COUNT, 6));
        tableInfo.putColumn(DBReceipt.STAMP, new Column(DBReceipt.STAMP, 5));
        return tableInfo;
    }

    @Override
    public ContentValues insert(DBReceipt obj) {
        if (obj == null) {
            return null;
        }
        // Builds on update with a null column list, which writes all three value columns, and then
        // adds the key, which update never writes.
        ContentValues cv = update(obj, null);
        cv.put(DBReceipt.MSG_UUID, obj.getMsgUuid());
        return cv;
    }

    /** A null column list updates every column but the key. */
    @Override
    public ContentValues update(DBReceipt obj, String[] columns) {
        if (obj == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        if (has(columns, DBReceipt.RECEIPT_COUNT)) {
            cv.put(DBReceipt.RECEIPT_COUNT, obj.getReceiptCount());
        }
        if (has(columns, DBReceipt.UN_RECEIPT_COUNT)) {
            cv.put(DBReceipt.UN_RECEIPT_COUNT, obj.getUnReceiptCount());
        }
        if (has(columns, DBReceipt.STAMP)) {
            cv.put(DBReceipt.STAMP, obj.getStamp());
        }
        return cv;
    }

    /**
     * A null list means every column. Otherwise the name must appear in the list, compared
     * case-insensitively; for example, "RECEIPTCOUNT" selects receiptCount.
     */
    private static boolean has(String[] columns, String name) {
        if (columns == null) {
            return true;
        }
        for (String column : columns) {
            if (name.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DBReceipt query(Cursor c) {
        if (c == null) {
            return null;
        }
        DBReceipt obj = new DBReceipt();
        // getColumnIndex gives -1 when the cursor's projection lacks the column. The field then
        // keeps its Java default: null for the uuid, 0 for the numbers.
        int index = c.getColumnIndex(DBReceipt.MSG_UUID);
        if (index != -1) {
            obj.setMsgUuid(c.getString(index));
        }
        index = c.getColumnIndex(DBReceipt.RECEIPT_COUNT);
        if (index != -1) {
            obj.setReceiptCount(c.getInt(index));
        }
        index = c.getColumnIndex(DBReceipt.UN_RECEIPT_COUNT);
        if (index != -1) {
            obj.setUnReceiptCount(c.getInt(index));
        }
        index = c.getColumnIndex(DBReceipt.STAMP);
        if (index != -1) {
            obj.setStamp(c.getLong(index));
        }
        return obj;
    }

    @Override
    public String where(DBReceipt obj) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so uuid
        // a'b gives msgUuid='a''b'.
        return DBReceipt.MSG_UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(obj.getMsgUuid()));
    }
}
