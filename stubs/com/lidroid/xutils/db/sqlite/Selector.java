// Stand-in for xUtils 2's Selector (xUtils 2 is not served by any registry): a SELECT on one model's
// table with where terms, order and limit.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) return where(column, op, value);
        where.and(column, op, value);
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        if (where == null) return where(whereBuilder);
        where.and(whereBuilder);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        if (where == null) return where(column, op, value);
        where.or(column, op, value);
        return this;
    }

    /** Orders by the given column or SQL order expression. */
    public Selector orderBy(String columnName) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        return orderBy(columnName + (desc ? " DESC" : " ASC"));
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT for the given table name; its bind arguments come from {@link #getArgs()}. */
    public String toSql(String tableName) {
        // Values are bound as ? arguments here, whereas xUtils 2 writes them into the SQL text
        // itself.
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where != null && where.toSql().length() > 0) sql.append(" WHERE ").append(where.toSql());
        if (orderBy.length() > 0) sql.append(" ORDER BY ").append(orderBy);
        if (limit >= 0) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
