/*
 * Holds the schema of one table column: its name, an integer type code, optional primary-key
 * settings, and nullable and unique flags. SqlGenerator.createTable reads these to write each
 * column's definition.
 */
package com.sankuai.xm.base.tinyorm;

/**
 * Database table column information
 *
 *
 * 表列的一些信息
 */
public class Column {
    private String name;//列名
    /**
     * A type code that SqlGenerator turns into SQL text through ColumnTypes.getTypeName.
     */
    private int type;//列的类型
    /**
     * Null means the column is not a key. A non-null value affects the generated SQL only when the
     * table lists exactly one key column.
     */
    private PrimaryKey primaryKey;//是否是主键
    private boolean nullable;//是否能为空
    private boolean unique;//是否唯一

    static {
        com.meituan.android.paladin.b.a("31d55150563c9d9013e68989c39f321a");
    }

    public Column(String name, int type) {
        this.name = name;
        this.type = type;
        // New columns start as not a key, nullable and not unique, so a default column adds no
        // constraint keywords.
        this.primaryKey = null;
        this.nullable = true;
        this.unique = false;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public Column.PrimaryKey getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(Column.PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isUnique() {
        return this.unique;
    }

    //主键的一些代码
    public static class PrimaryKey {
        /**
         * Defaults to false, so AUTOINCREMENT is written only after setAutoIncrement(true).
         */
        private boolean autoIncrement;
        public PrimaryKey() {
        }

        public boolean isAutoIncrement() {
            return this.autoIncrement;
        }

        public void setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
        }
    }
}
