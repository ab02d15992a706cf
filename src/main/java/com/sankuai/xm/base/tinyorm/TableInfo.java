/*
 * Collects the metadata for one table: its name, entity class, an ordered map of all columns by
 * name, a separate list of columns, and its indexes. SqlGenerator writes one definition per map
 * entry but uses the list's size to choose how the primary key is written. putColumn and addColumn
 * fill the map and the list independently, so a column can be in one without the other. The
 * getters return the live collections, so changes made through them affect the generated SQL.
 */
package com.sankuai.xm.base.tinyorm;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Table information
 *
 *
 * 表格信息
 */
public class TableInfo {
    private String name; //表名
    private Class entityClass;//实体
    /**
     * Its size drives SqlGenerator's primary-key layout, and every entry is listed in a
     * multi-column key clause.
     */
    private LinkedList<Column> columns;//主键列
    private LinkedHashMap<String, Column> columnMap;
    private LinkedList<IndexInfo> indexes;

    static {
        com.meituan.android.paladin.b.a("261089b05d7037d5a8480b33e699fb18");
    }

    public TableInfo(String name, Class entityClass) {
        this.name = name;
        this.entityClass = entityClass;
        this.columns = new LinkedList<>();
        this.columnMap = new LinkedHashMap<>();
        this.indexes = new LinkedList<>();
    }

    public String getName() {
        return this.name;
    }

    public Class getEntityClass() {
        return this.entityClass;
    }

    public LinkedHashMap<String, Column> getColumnMap() {
        return this.columnMap;
    }

    public void putColumn(String name, Column column) {
        // Putting an existing name replaces that column but keeps its original position, because
        // LinkedHashMap keeps insertion order on re-put.
        this.columnMap.put(name, column);
    }

    public List<IndexInfo> getIndexes() {
        return this.indexes;
    }

    public void addIndex(IndexInfo index) {
        this.indexes.add(index);
    }

    public List<Column> getColumns() {
        return this.columns;
    }

    public void addColumn(Column column) {
        // Duplicates are not checked, so adding the same column twice repeats it in a multi-column
        // key clause.
        this.columns.add(column);
    }

    //索引信息
    public static class IndexInfo {
        private String indexName;

        private String columnName;

        private boolean unique;

        /**
         * Each index names exactly one column, which SqlGenerator places between the parentheses
         * of CREATE INDEX.
         */
        public IndexInfo(String indexName, String columnName, boolean unique) {
            this.indexName = indexName;
            this.columnName = columnName;
            this.unique = unique;
        }

        public String getIndexName() {
            return this.indexName;
        }

        public String getColumnName() {
            return this.columnName;
        }

        public boolean isUnique() {
            return this.unique;
        }
    }
}
