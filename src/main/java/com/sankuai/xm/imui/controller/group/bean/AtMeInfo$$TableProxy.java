/*
 * Translates AtMeInfo objects for the tinyorm layer: create describes the at_me_info table with
 * uuid as its one non-auto-increment primary key, insert and update turn an object into
 * ContentValues, query reads a cursor row back, and where builds the clause that picks an object's
 * row. insert builds on update with no column filter and then adds the key, so both writes share
 * one column mapping; create, insert, update and query return null for a null argument.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * Maps AtMeInfo to and from at_me_info rows, keyed by the message's uuid.
 */
public class AtMeInfo$$TableProxy implements TableProxy<AtMeInfo> {

    @Override
    public TableInfo create(AtMeInfo obj) {
        if (obj == null) {
            return null;
        }
        TableInfo tableInfo = new TableInfo(AtMeInfo.TABLE_NAME, obj.getClass());
        // uuid goes both into the column list (addColumn) and the name map (putColumn); every
        // other column goes only into the map.
        Column column = new Column(AtMeInfo.UUID, 1);
        Column.PrimaryKey primaryKey = new Column.PrimaryKey();
        // The key is the message's own uuid set by the caller, so it is not generated, and two
        // AtMeInfo with the same uuid share one key.
        primaryKey.setAutoIncrement(false);
        column.setPrimaryKey(primaryKey);
        tableInfo.addColumn(column);
        tableInfo.putColumn(AtMeInfo.UUID, column);
        // The second argument follows each field's Java kind: 5 for every long field, 1 for both
        // strings, 6 for the int type.
        tableInfo.putColumn(AtMeInfo.MSG_ID, new Column(AtMeInfo.MSG_ID, 5));
        tableInfo.putColumn(AtMeInfo.GID, new Column(AtMeInfo.GID, 5));
        tableInfo.putColumn(AtMeInfo.FROM_UID, new Column(AtMeInfo.FROM_UID, 5));
        tableInfo.putColumn(AtMeInfo.FROM_NAME, new Column(AtMeInfo.FROM_NAME, 1));
        tableInfo.putColumn(AtMeInfo.TYPE, new Column(AtMeInfo.TYPE, 6));
        tableInfo.putColumn(AtMeInfo.TIME_STAMP, new Column(AtMeInfo.TIME_STAMP, 5));
        return tableInfo;
    }

    @Override
    public ContentValues insert(AtMeInfo obj) {
        if (obj == null) {
            return null;
        }
        // update with a null column list fills every non-key column, so insert only adds the uuid;
        // update never writes the uuid, so an update cannot change which row an object names.
        ContentValues cv = update(obj, null);
        cv.put(AtMeInfo.UUID, obj.getUuid());
        return cv;
    }

    /** A null column list updates every column but the key. */
    @Override
    public ContentValues update(AtMeInfo obj, String[] columns) {
        if (obj == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        // Each column goes in only when has allows it; a column list naming none of these columns
        // gives empty ContentValues.
        if (has(columns, AtMeInfo.MSG_ID)) {
            cv.put(AtMeInfo.MSG_ID, obj.getMsgId());
        }
        if (has(columns, AtMeInfo.GID)) {
            cv.put(AtMeInfo.GID, obj.getGid());
        }
        if (has(columns, AtMeInfo.FROM_UID)) {
            cv.put(AtMeInfo.FROM_UID, obj.getFromUid());
        }
        if (has(columns, AtMeInfo.FROM_NAME)) {
            cv.put(AtMeInfo.FROM_NAME, obj.getFromName());
        }
        if (has(columns, AtMeInfo.TYPE)) {
            cv.put(AtMeInfo.TYPE, obj.getType());
        }
        if (has(columns, AtMeInfo.TIME_STAMP)) {
            cv.put(AtMeInfo.TIME_STAMP, obj.getTimeStamp());
        }
        return cv;
    }

    /**
     * Case-insensitive membership: has(["GID"], "gid") is true, has(null, anything) is true,
     * has(new String[0], "gid") is false.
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
    public AtMeInfo query(Cursor c) {
        if (c == null) {
            return null;
        }
        AtMeInfo obj = new AtMeInfo();
        // A column missing from the cursor gives index -1 and leaves its field at the default
        // (null or 0), so a query selecting only uuid and gid still yields an object.
        int index = c.getColumnIndex(AtMeInfo.UUID);
        if (index != -1) {
            obj.setUuid(c.getString(index));
        }
        index = c.getColumnIndex(AtMeInfo.MSG_ID);
        if (index != -1) {
            obj.setMsgId(c.getLong(index));
        }
        index = c.getColumnIndex(AtMeInfo.GID);
        if (index != -1) {
            obj.setGid(c.getLong(index));
        }
        index = c.getColumnIndex(AtMeInfo.FROM_UID);
        if (index != -1) {
            obj.setFromUid(c.getLong(index));
        }
        index = c.getColumnIndex(AtMeInfo.FROM_NAME);
        if (index != -1) {
            obj.setFromName(c.getString(index));
        }
        index = c.getColumnIndex(AtMeInfo.TYPE);
        if (index != -1) {
            obj.setType(c.getInt(index));
        }
        index = c.getColumnIndex(AtMeInfo.TIME_STAMP);
        if (index != -1) {
            obj.setTimeStamp(c.getLong(index));
        }
        return obj;
    }

    @Override
    public String where(AtMeInfo obj) {
        // sqlEscapeString quotes and escapes the uuid, so quotes inside it cannot break the
        // clause; a null uuid becomes the quoted text 'null', not SQL NULL.
        return AtMeInfo.UUID + "=" + android.database.DatabaseUtils.sqlEscapeString(String.valueOf(obj.getUuid()));
    }
}
