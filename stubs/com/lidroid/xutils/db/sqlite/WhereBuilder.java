// Stand-in for xUtils 2's WhereBuilder (xUtils 2 is not served by any registry): a WHERE clause
// built from (column, operator, value) terms, the values kept apart as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    WhereBuilder and(WhereBuilder other) {
        return appendGroup("AND", other);
    }

    WhereBuilder or(WhereBuilder other) {
        return appendGroup("OR", other);
    }

    private WhereBuilder appendGroup(String joiner, WhereBuilder other) {
        if (other == null || other.sql.length() == 0) return this;
        if (sql.length() > 0) sql.append(' ').append(joiner).append(' ');
        sql.append('(').append(other.sql).append(')');
        args.addAll(other.args);
        return this;
    }

    private WhereBuilder append(String joiner, String column, String op, Object value) {
        if (sql.length() > 0 && joiner != null) sql.append(' ').append(joiner).append(' ');
        String o = op.trim().toUpperCase();
        if ("==".equals(o)) o = "=";
        sql.append('"').append(column).append('"');
        // Each non-null value, and each item of an IN or NOT IN list, becomes a ? placeholder
        // whose text goes to args for getArgs. xUtils 2's WhereBuilder instead writes the
        // converted values into the clause text itself, so its clause needs no bind arguments.
        if (value == null) {
            sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            } else {
                items.add(value);
            }
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toArg(items.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** A value as SQLite stores it for the model's fields: booleans as 1/0, dates as milliseconds. */
    static String toArg(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return value.toString();
    }

    public String toSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
