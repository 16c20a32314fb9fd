/*
 * Collects a table's columns in the order they are added and turns them into a CREATE TABLE
 * statement. A ColumnEntity built from a name array becomes a table-level PRIMARY KEY clause at
 * its place in the list; every other entry becomes a column definition. getColumnNames leaves the
 * key entry out, which is what DBUtils compares with the stored table.
 */
package com.dorroro.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's name and columns; builds its create statement.
 */
public class TableEntity {

    public String tableName;
    private List<ColumnEntity> list = new ArrayList<>();

    public TableEntity(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns this so calls can be chained; the order of the calls is the order of the entries in
     * the statement.
     */
    public TableEntity addColumn(ColumnEntity columnEntity) {
        list.add(columnEntity);
        return this;
    }

    /**
     * Names of the real columns (the composite primary key entry is not a column).
     */
    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        for (ColumnEntity entity : list) {
            if (entity.compositePrimaryKey == null) {
                names.add(entity.columnName);
            }
        }
        return names;
    }

    /**
     * 建表语句; IF NOT EXISTS because onUpgrade runs it for tables that were kept too.
     */
    public String buildTableString() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName).append('(');
        // first keeps the separator off the first entry.
        boolean first = true;
        for (ColumnEntity entity : list) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            // Example: id INTEGER, name TEXT and a key of {id, name} build "CREATE TABLE IF NOT
            // EXISTS t(id INTEGER, name TEXT, PRIMARY KEY (id, name))".
            if (entity.compositePrimaryKey != null) {
                sb.append("PRIMARY KEY (");
                for (int i = 0; i < entity.compositePrimaryKey.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    sb.append(entity.compositePrimaryKey[i]);
                }
                sb.append(')');
            } else {
                sb.append(entity.columnName).append(' ').append(entity.columnType);
                if (entity.isPrimary) {
                    sb.append(" PRIMARY KEY");
                }
                if (entity.isNotNull) {
                    sb.append(" NOT NULL");
                }
            }
        }
        sb.append(')');
        return sb.toString();
    }
}
