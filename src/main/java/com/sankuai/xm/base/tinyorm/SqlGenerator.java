/*
 * Builds SQLite DDL strings and moves entities to and from rows, using table metadata that a
 * TableRegistry looks up by entity class or instance. createTable, createIndexes and createIndex
 * read a TableInfo's columns and indexes and return SQL text without running it, or null when the
 * class is not registered. The remaining four methods find the TableProxy for an object or class
 * and hand off insert values, update values, cursor reading and where-clause building to it. They
 * return null when no proxy is found.
 */
package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.sankuai.xm.tinyormapt.entity.ColumnTypes;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Database operation and SQL statement creation facade
 *
 *
 * 数据操作和SQL语句创建的外观类
 */
public class SqlGenerator {

    //表格的模型
    private TableRegistry registry;

    static {
        com.meituan.android.paladin.b.a("0dac38e4053f5c3ace0bbef318e273f4");
    }

    public SqlGenerator(TableRegistry registry) {
        this.registry = registry;
    }

    /**
     * 创建表
     * @param entityClass
     * @return
     */
    public String createTable(Class entityClass) {
        TableInfo tableInfo = this.registry.getTableInfo(entityClass);
        if (tableInfo == null) {
            return null;
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE ");
        sqlBuilder.append("TABLE IF NOT EXISTS ");
        sqlBuilder.append(tableInfo.getName());
        sqlBuilder.append("(");

        //单列主键
        boolean isSingleKey = tableInfo.getColumns().size() == 1;
        Map<String, Column> columnMap = tableInfo.getColumnMap();
        Set<String> keySet = columnMap.keySet();
        // The column map is a LinkedHashMap, so definitions appear in the order columns were put.
        for (String key : keySet) {
            Column column = columnMap.get(key);

            //列名
            sqlBuilder.append(column.getName());

            //字段类型
            String typeName = ColumnTypes.getTypeName(column.getType());
            // The type text is appended right after the name with no space added here.
            sqlBuilder.append(typeName);

            Column.PrimaryKey primaryKey = column.getPrimaryKey();
            //主键
            if (primaryKey != null && isSingleKey) {
                sqlBuilder.append("PRIMARY KEY ");
                if (primaryKey.isAutoIncrement()) {
                    sqlBuilder.append("AUTOINCREMENT ");
                }
            }

            //是否为空
            if (!column.isNullable()) {
                sqlBuilder.append("NOT NULL ");
            }
            //是否唯一
            if (column.isUnique()) {
                sqlBuilder.append("UNIQUE ");
            }
            sqlBuilder.append(", ");
        }
        //主键
        int size = tableInfo.getColumns().size();
        // Example: key columns a and b produce "PRIMARY KEY (a, b )" after the column definitions.
        // lastIndexOf(", ") finds the trailing separator, and deleteCharAt removes only its comma,
        // leaving a space before ")".
        if (size > 1) {
            sqlBuilder.append("PRIMARY KEY ");
            sqlBuilder.append("(");
            Iterator<Column> iterator = tableInfo.getColumns().iterator();
            while (iterator.hasNext()) {
                Column column = iterator.next();
                sqlBuilder.append(column.getName());
                sqlBuilder.append(", ");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.lastIndexOf(", "));
            sqlBuilder.append(")");
        } else {
            // Here the last column's ", " loses its comma and the statement closes. The column map
            // must hold at least one entry, because otherwise lastIndexOf returns -1 and
            // deleteCharAt throws.
            sqlBuilder.deleteCharAt(sqlBuilder.lastIndexOf(", "));
        }
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    /**
     * 创建索引
     * @param entityClass
     * @return
     */
    public String[] createIndexes(Class entityClass) {
        TableInfo tableInfo = this.registry.getTableInfo(entityClass);
        if (tableInfo == null) {
            return null;
        }
        List<TableInfo.IndexInfo> indexInfos = tableInfo.getIndexes();
        if (indexInfos == null || indexInfos.isEmpty()) {
            // Returns null rather than an empty array when the table has no indexes.
            return null;
        }
        String[] indexArray = new String[indexInfos.size()];
        int index = 0;
        Iterator<TableInfo.IndexInfo> iterator = indexInfos.iterator();
        while (iterator.hasNext()) {
            StringBuilder sqlBuilder = new StringBuilder();
            TableInfo.IndexInfo indexInfo = iterator.next();
            String indexName = indexInfo.getIndexName();
            String columnName = indexInfo.getColumnName();
            boolean unique = indexInfo.isUnique();
            sqlBuilder.append("CREATE ");
            if (unique) {
                sqlBuilder.append("UNIQUE ");
            }
            // Each index covers one column. Example: IndexInfo("i_a", "a", true) on table t gives
            // "CREATE UNIQUE INDEX IF NOT EXISTS i_a ON t(a);".
            sqlBuilder.append("INDEX IF NOT EXISTS ").
                    append(indexName).append(" ").
                    append("ON ").append(tableInfo.getName())
                    .append("(").append(columnName).append(")")
                    .append(";");
            indexArray[index++] = sqlBuilder.toString();
        }
        return indexArray;
    }

    /**
     * 创建索引
     * @param entityClass
     * @param targetIndexName
     * @return
     */
    public String createIndex(Class entityClass, String targetIndexName) {
        TableInfo tableInfo = this.registry.getTableInfo(entityClass);
        // Returns null when the class is unregistered or targetIndexName is empty, and also when
        // no index has that name.
        if (tableInfo == null || TextUtils.isEmpty(targetIndexName)) {
            return null;
        }
        List<TableInfo.IndexInfo> indexInfos = tableInfo.getIndexes();
        if (indexInfos == null || indexInfos.size() <= 0) {
            return null;
        }
        for (TableInfo.IndexInfo indexInfo : indexInfos) {
            String indexName = indexInfo.getIndexName();
            // The first index whose name matches is used and produces the same statement text as
            // createIndexes.
            if (TextUtils.equals(indexName, targetIndexName)) {
                String columnName = indexInfo.getColumnName();
                boolean unique = indexInfo.isUnique();
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("CREATE ");
                if (unique) {
                    sqlBuilder.append("UNIQUE ");
                }
                sqlBuilder.append("INDEX IF NOT EXISTS ").
                        append(indexName).append(" ").
                        append("ON ").append(tableInfo.getName())
                        .append("(").append(columnName).append(")")
                        .append(";");
                return sqlBuilder.toString();
            }
        }
        return null;
    }

    /**
     * 获取表插入的内容值
     * @param obj
     * @return
     */
    public ContentValues getInsertValues(Object obj) {
        // The proxy is looked up from the instance here. readObject looks it up by class, because
        // it has no instance yet.
        TableProxy proxy = this.registry.getProxy(obj);
        if (proxy == null) {
            return null;
        }
        return proxy.insert(obj);
    }

    /**
     * 更新的值
     * @param obj
     * @param updateColumns
     * @return
     */
    public ContentValues getUpdateValues(Object obj, String[] updateColumns) {
        TableProxy proxy = this.registry.getProxy(obj);
        if (proxy == null) {
            return null;
        }
        // updateColumns is forwarded unchanged, so the proxy alone decides how a null or empty
        // array is treated.
        return proxy.update(obj, updateColumns);
    }

    /**
     * 读取数据
     * @param entityClass
     * @param cursor
     * @return
     */
    public Object readObject(Class entityClass, Cursor cursor) {
        TableProxy proxy = this.registry.getProxy(entityClass);
        if (proxy == null) {
            return null;
        }
        // The cursor is not moved or checked here, so the proxy sees it in whatever position the
        // caller left it.
        return proxy.query(cursor);
    }

    /**
     * 获取where条件
     * @param obj
     * @return
     */
    public String getWhereClause(Object obj) {
        TableProxy proxy = this.registry.getProxy(obj);
        if (proxy == null) {
            return null;
        }
        return proxy.where(obj);
    }
}
