package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps one entity class to its table: the table's description, the values to insert or update,
 * the entity read from a row, and the where clause that picks the entity's row. The proxy of
 * class Foo is the class Foo$$TableProxy beside it.
 */
public interface TableProxy<T> {
    TableInfo create(T obj);

    ContentValues insert(T obj);

    ContentValues update(T obj, String[] columns);

    T query(Cursor cursor);

    String where(T obj);
}
