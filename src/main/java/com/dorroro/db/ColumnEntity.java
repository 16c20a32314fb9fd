package com.dorroro.db;

/**
 * One column of a TableEntity, or (built from a name array) the table's composite primary key.
 */
public class ColumnEntity {

    public String columnName;
    public String columnType;
    public String[] compositePrimaryKey;
    public boolean isPrimary;
    public boolean isNotNull;

    public ColumnEntity(String columnName, String columnType) {
        this(columnName, columnType, false, false);
    }

    public ColumnEntity(String columnName, String columnType, boolean isPrimary, boolean isNotNull) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.isPrimary = isPrimary;
        this.isNotNull = isNotNull;
    }

    /**
     * 联合主键
     */
    public ColumnEntity(String[] compositePrimaryKey) {
        this.compositePrimaryKey = compositePrimaryKey;
    }
}
