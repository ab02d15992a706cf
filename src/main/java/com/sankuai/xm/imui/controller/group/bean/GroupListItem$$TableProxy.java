/*
 * Maps GroupListItem objects to and from rows of the group_list table for the tinyorm layer.
 * create describes the schema with gid as the primary key. insert turns an item into ContentValues
 * for all five columns, and update does the same for a chosen subset of the non-key columns. query
 * rebuilds an item from a cursor row, and where yields the gid condition that selects that item's
 * row.
 */
package com.sankuai.xm.imui.controller.group.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableInfo;
import com.sankuai.xm.base.tinyorm.TableProxy;

public class GroupListItem$$TableProxy implements TableProxy<GroupListItem> {

    @Override
    public TableInfo create(GroupListItem obj) {
        // A null item yields null rather than a schema.
        if (obj == null) {
            return null;
        }
       TableInfo tableInfo = new TableInfo(GroupListItem.TABLE_NAME, obj.getClass());
        // the second Column argument is the column's type code
        Column column = new Column(GroupListItem.GROUP_ID, 5);
        Column.PrimaryKey primaryKey = new Column.PrimaryKey();
        primaryKey.setAutoIncrement(false);
        column.setPrimaryKey(primaryKey);
        tableInfo.addColumn(column);
        tableInfo.putColumn(GroupListItem.GROUP_ID, column);
        tableInfo.putColumn(GroupListItem.GROUP_NAME, new Column(GroupListItem.GROUP_NAME, 1));
        tableInfo.putColumn(GroupListItem.UPDATE_TIME, new Column(GroupListItem.UPDATE_TIME, 5));
        tableInfo.putColumn(GroupListItem.GROUP_TYPE, new Column(GroupListItem.GROUP_TYPE, 6));
        tableInfo.putColumn(GroupListItem.GROUP_CHANNEL, new Column(GroupListItem.GROUP_CHANNEL, 7));

        return tableInfo;
    }

    @Override
    public ContentValues insert(GroupListItem obj) {
        if (obj == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        // Unlike update, insert writes gid too, because the key must be present in the new row.
        cv.put(GroupListItem.GROUP_ID, obj.getGid());
        cv.put(GroupListItem.GROUP_NAME, obj.getName());
        cv.put(GroupListItem.UPDATE_TIME, obj.getUts());
        cv.put(GroupListItem.GROUP_TYPE, obj.getType());
        cv.put(GroupListItem.GROUP_CHANNEL, obj.getChannel());

        return cv;
    }

    /**
     * Case-insensitive membership test; a null source, a null array or an empty array all give
     * false.
     */
    private boolean contains(String src, String[] checks) {
        if (src == null || checks == null || checks.length <= 0) {
            return false;
        }
        for (int i = 0; i < checks.length; i++) {
            if (checks[i].compareToIgnoreCase(src) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ContentValues update(GroupListItem obj, String[] columes) {
        if (obj == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        // A null column array means every non-key column is written. gid is never written here,
        // since the row is located by it through where. Example: {"NAME"} still matches name, so
        // only name is put.
        if (columes == null || contains(GroupListItem.GROUP_NAME, columes)) {
            cv.put(GroupListItem.GROUP_NAME, obj.getName());
        }
        if (columes == null || contains(GroupListItem.UPDATE_TIME, columes)) {
            cv.put(GroupListItem.UPDATE_TIME, obj.getUts());
        }
        if (columes == null || contains(GroupListItem.GROUP_TYPE, columes)) {
            cv.put(GroupListItem.GROUP_TYPE, obj.getType());
        }
        if (columes == null || contains(GroupListItem.GROUP_CHANNEL, columes)) {
            cv.put(GroupListItem.GROUP_CHANNEL, obj.getChannel());
        }

        return cv;
    }

    @Override
    public GroupListItem query(Cursor c) {
        if (c == null) {
            return null;
        }
       // Columns absent from the cursor leave the field at its default, so type stays 1 and the
       // other fields stay zero or null.
       GroupListItem obj = new GroupListItem();
        int index;
        index = c.getColumnIndex(GroupListItem.GROUP_ID);
        if (index != -1) {
            obj.setGid(c.getLong(index));
        }
        index = c.getColumnIndex(GroupListItem.GROUP_NAME);
        if (index != -1) {
            obj.setName(c.getString(index));
        }
        index = c.getColumnIndex(GroupListItem.UPDATE_TIME);
        if (index != -1) {
            obj.setUts(c.getLong(index));
        }
        index = c.getColumnIndex(GroupListItem.GROUP_TYPE);
        if (index != -1) {
            obj.setType(c.getInt(index));
        }
        index = c.getColumnIndex(GroupListItem.GROUP_CHANNEL);
        if (index != -1) {
            obj.setChannel(c.getShort(index));
        }
        return obj;
    }

    /**
     * 提供where
     */
    @Override
    public String where(GroupListItem obj) {
        StringBuilder builder = new StringBuilder();
        // The condition uses only the key column, with the gid inlined as a number.
        builder.append(GroupListItem.GROUP_ID + "=" + obj.getGid());
        //连接符
        builder.append(" AND ");

        // For gid 42 the builder holds "gid=42 AND "; the delete runs from the last " AND " to
        // length minus one, so it removes " AND" and keeps the final space, giving "gid=42 ".
        if (builder.toString().endsWith(" AND ")) {
            builder.delete(builder.lastIndexOf(" AND "), builder.length() - 1);
        }
        return builder.toString();
    }

}
