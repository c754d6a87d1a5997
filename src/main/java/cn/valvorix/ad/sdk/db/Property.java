/*
 * Names one table column and builds equality conditions on it.
 */
package cn.valvorix.ad.sdk.db;

/**
 * A column of an entity's table, for where conditions.
 */
public class Property {
    public final String columnName;

    public Property(String columnName) {
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        // Quotes the column name and keeps the value for binding, e.g. ONLY_ID gives "ONLY_ID"=?
        // with the id as parameter.
        return new WhereCondition("\"" + columnName + "\"=?", value);
    }

    public static class WhereCondition {
        final String sql;
        final Object value;

        WhereCondition(String sql, Object value) {
            this.sql = sql;
            this.value = value;
        }
    }
}
