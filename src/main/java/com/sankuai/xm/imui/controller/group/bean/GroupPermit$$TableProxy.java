/*
 * Translates GroupPermit objects for tinyorm: the table has a composite primary key of gid and
 * permit_key plus a permit_value column. insert writes all three columns, update writes only the
 * value, query reads a row back, and where picks one row by both key parts.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

/**
 * Maps GroupPermit to and from group_permit rows, keyed by the group and the permission's key.
 */
public class GroupPermit$$TableProxy implements TableProxy<GroupPermit> {

    @Override
    public TableInfo create(GroupPermit obj) {
        if (obj == null) {
            return null;
        }
        TableInfo tableInfo = new TableInfo(GroupPermit.TABLE_NAME, obj.getClass());
        Column gid = new Column(GroupPermit.GID, 5);
        gid.setPrimaryKey(new Column.PrimaryKey());
        Column key = new Column(GroupPermit.KEY, 1);
        // Marking both gid and key as primary key makes the pair, not either alone, name a row:
        // one row per permission per group.
        key.setPrimaryKey(new Column.PrimaryKey());
        tableInfo.addColumn(gid);
        tableInfo.addColumn(key);
        tableInfo.putColumn(GroupPermit.GID, gid);
        tableInfo.putColumn(GroupPermit.KEY, key);
        tableInfo.putColumn(GroupPermit.VALUE, new Column(GroupPermit.VALUE, 2));
        return tableInfo;
    }

    @Override
    public ContentValues insert(GroupPermit obj) {
        if (obj == null) {
            return null;
        }
        // update returns only the value, so the two key columns are added here for a new row.
        ContentValues cv = update(obj, null);
        cv.put(GroupPermit.GID, obj.getGid());
        cv.put(GroupPermit.KEY, obj.getKey());
        return cv;
    }

    /** Only the value changes: the key columns name the row. */
    @Override
    public ContentValues update(GroupPermit obj, String[] columns) {
        if (obj == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(GroupPermit.VALUE, obj.getValue());
        return cv;
    }

    @Override
    public GroupPermit query(Cursor c) {
        if (c == null) {
            return null;
        }
        GroupPermit obj = new GroupPermit();
        int index = c.getColumnIndex(GroupPermit.GID);
        if (index != -1) {
            obj.setGid(c.getLong(index));
        }
        index = c.getColumnIndex(GroupPermit.KEY);
        if (index != -1) {
            obj.setKey(c.getString(index));
        }
        index = c.getColumnIndex(GroupPermit.VALUE);
        if (index != -1) {
            // The boolean is read back from an int column: any non-zero stored value gives true, 0
            // gives false.
            obj.setValue(c.getInt(index) != 0);
        }
        return obj;
    }

    @Override
    public String where(GroupPermit obj) {
        // gid is a long and goes in unquoted; only the key string is escaped, and a null key
        // becomes the quoted text 'null'.
        return GroupPermit.GID + "=" + obj.getGid() + " AND " + GroupPermit.KEY + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(obj.getKey()));
    }
}
