// Stand-in for xUtils 2's DbUtils (xUtils 2 is not served by any registry): stores plain model
// objects in an SQLite database of the app through Android's own SQLiteDatabase, one table per
// model class, one column per field (found by reflection). A field named "id" (or "_id") is the
// primary key; an int or long one is numbered by SQLite when it is 0.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Boolean> checked = new HashMap<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The database of that name in the app's database folder, opened once per process. */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils dbUtils = OPEN.get(dbName);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            SQLiteDatabase database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            dbUtils = new DbUtils(database);
            OPEN.put(dbName, dbUtils);
        }
        return dbUtils;
    }

    // ---------------------------------------------------------------- reading

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector.limit(1));
        return list.isEmpty() ? null : (T) list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector);
    }

    private List<Object> query(Selector selector) throws DbException {
        TableInfo table = table(selector.getEntityType());
        List<Object> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selector.toSql(table.name), selector.getArgs());
            while (cursor.moveToNext()) {
                result.add(table.read(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- writing

    /** Inserts the entity; a numbered id left at 0 gets the new row's number. */
    public void save(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        insert(table, entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) return;
        db.beginTransaction();
        try {
            for (Object entity : entities) save(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts the entity, or replaces the stored row with the same id. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        // SQLite REPLACE drops any row that clashes on the primary key and inserts a new one,
        // whereas xUtils looks the id up and issues an UPDATE when the row exists. A numbered id
        // left at 0 is not sent, so such an entity gets a new row number.
        insert(table, entity, table.id != null);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) return;
        db.beginTransaction();
        try {
            for (Object entity : entities) saveOrUpdate(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes all fields of the entity into the row with its id. */
    public void update(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        try {
            ContentValues values = table.values(entity, table.id != null);
            if (table.id == null) {
                throw new DbException("update needs an id field: " + entity.getClass().getName());
            }
            String id = table.idArg(entity);
            db.update(quote(table.name), values, idWhere(table, id), id == null ? null : new String[]{id});
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row of the entity: by id, or by all its values when the model has no id. */
    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        try {
            if (table.id != null) {
                String id = table.idArg(entity);
                db.delete(quote(table.name), idWhere(table, id), id == null ? null : new String[]{id});
            } else {
                WhereBuilder where = null;
                for (Field f : table.columns.values()) {
                    Object v = f.get(entity);
                    where = where == null ? WhereBuilder.b(f.getName(), "=", v) : where.and(f.getName(), "=", v);
                }
                delete(entity.getClass(), where);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        try {
            String sql = where == null ? null : where.toSql();
            db.delete(quote(table.name), sql == null || sql.length() == 0 ? null : sql,
                    where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) return;
        db.beginTransaction();
        try {
            for (Object entity : entities) delete(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private void insert(TableInfo table, Object entity, boolean replace) throws DbException {
        try {
            boolean numbered = table.isNumberedIdUnset(entity);
            ContentValues values = table.values(entity, !numbered);
            long row = replace
                    ? db.replaceOrThrow(quote(table.name), null, values)
                    : db.insertOrThrow(quote(table.name), null, values);
            if (numbered) table.setId(entity, row);
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- tables

    private TableInfo table(Class<?> type) throws DbException {
        TableInfo table;
        synchronized (TABLES) {
            table = TABLES.get(type);
            if (table == null) {
                table = new TableInfo(type);
                TABLES.put(type, table);
            }
        }
        synchronized (checked) {
            if (!checked.containsKey(type)) {
                createTable(table);
                checked.put(type, true);
            }
        }
        return table;
    }

    private void createTable(TableInfo table) throws DbException {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.name});
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (exists) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table.name)).append(" (");
        boolean first = true;
        for (Field f : table.columns.values()) {
            if (!first) sql.append(", ");
            first = false;
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == table.id) {
                sql.append(" PRIMARY KEY");
                if (table.numberedId) sql.append(" AUTOINCREMENT");
            }
        }
        sql.append(')');
        try {
            db.execSQL(sql.toString());
            if (table.afterCreated.length() > 0) db.execSQL(table.afterCreated);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static String idWhere(TableInfo table, String id) {
        return quote(table.id.getName()) + (id == null ? " IS NULL" : "=?");
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class || t == Double.class || t == Float.class
                || t == Character.class || t == Date.class || t == java.sql.Date.class || t == byte[].class;
    }

    /** How one model class maps to its table. */
    private static class TableInfo {
        final Class<?> type;
        final String name;
        final String afterCreated;
        final Map<String, Field> columns = new LinkedHashMap<>();
        final Field id;
        final boolean numberedId;

        TableInfo(Class<?> type) {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            this.name = annotation != null && annotation.name().length() > 0 ? annotation.name() : type.getName().replace('.', '_');
            this.afterCreated = annotation == null ? "" : annotation.execAfterTableCreated().trim();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Columns are chosen only by field modifiers and types. xUtils annotations
                    // such as @Column, @Transient or @Id are not read here, so a field marked
                    // @Transient is still stored and a column always takes the field's own name.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    if (!isColumnType(f.getType()) || columns.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    columns.put(f.getName(), f);
                }
            }
            // Unlike xUtils, a field marked @Id does not become the key; only the names id and _id
            // count. A model with neither has no primary key, so update throws and delete matches
            // on every stored value.
            Field idField = columns.get("id");
            if (idField == null) idField = columns.get("_id");
            this.id = idField;
            Class<?> t = idField == null ? null : idField.getType();
            this.numberedId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Object entity = newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field f = columns.get(cursor.getColumnName(i));
                    if (f == null || cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(entity, cursor.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(entity, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(entity, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(entity, cursor.getInt(i) != 0);
                    else if (t == double.class || t == Double.class) f.set(entity, cursor.getDouble(i));
                    else if (t == float.class || t == Float.class) f.set(entity, cursor.getFloat(i));
                    else if (t == short.class || t == Short.class) f.set(entity, cursor.getShort(i));
                    else if (t == byte.class || t == Byte.class) f.set(entity, (byte) cursor.getInt(i));
                    else if (t == char.class || t == Character.class) {
                        String s = cursor.getString(i);
                        if (s.length() > 0) f.set(entity, s.charAt(0));
                    } else if (t == Date.class) f.set(entity, new Date(cursor.getLong(i)));
                    else if (t == java.sql.Date.class) f.set(entity, new java.sql.Date(cursor.getLong(i)));
                    else if (t == byte[].class) f.set(entity, cursor.getBlob(i));
                }
                return entity;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        private Object newInstance() throws DbException {
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field f : columns.values()) {
                if (f == id && !withId) continue;
                String key = f.getName();
                Object v = f.get(entity);
                if (v == null) values.putNull(key);
                else if (v instanceof String) values.put(key, (String) v);
                else if (v instanceof Boolean) values.put(key, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Integer) values.put(key, (Integer) v);
                else if (v instanceof Long) values.put(key, (Long) v);
                else if (v instanceof Short) values.put(key, (Short) v);
                else if (v instanceof Byte) values.put(key, (Byte) v);
                else if (v instanceof Double) values.put(key, (Double) v);
                else if (v instanceof Float) values.put(key, (Float) v);
                else if (v instanceof Character) values.put(key, v.toString());
                else if (v instanceof Date) values.put(key, ((Date) v).getTime());
                else if (v instanceof byte[]) values.put(key, (byte[]) v);
            }
            return values;
        }

        boolean isNumberedIdUnset(Object entity) throws IllegalAccessException {
            if (!numberedId) return false;
            Object v = id.get(entity);
            return v == null || ((Number) v).longValue() == 0;
        }

        void setId(Object entity, long row) throws IllegalAccessException {
            Class<?> t = id.getType();
            if (t == int.class || t == Integer.class) id.set(entity, (int) row);
            else id.set(entity, row);
        }

        String idArg(Object entity) throws DbException {
            try {
                Object v = id.get(entity);
                return v == null ? null : v.toString();
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
