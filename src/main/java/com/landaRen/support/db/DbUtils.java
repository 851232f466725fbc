/*
 * Maps annotated entity classes onto SQLite tables by reflection. The table name comes from
 * @Table, or from the class name with dots turned to underscores. Columns come from @Column or the
 * field names, and the @Id field becomes an autoincrement key. Every public read and write, except
 * tableIsExist and the raw exec methods, first runs createTable, so a table appears on first use
 * and keeps that shape. Selector and WhereBuilder supply the query text and its string parameters;
 * findAll rebuilds each row as a fresh instance, and saveOrUpdate picks update or insert from the
 * id.
 */
package com.landaRen.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores annotated entity objects in SQLite: one table per class (@Table), one column per field
 * (@Column or the field's name), the @Id field as the key. A table is made on first use.
 */
public class DbUtils {
    /**
     * Called from create only when a database that already existed was stored with a different
     * version from the one requested.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens the database; when its stored version differs, the listener hears of it first. */
    public static synchronized DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != version) {
            // A stored version of 0 means a new database, so the listener is skipped. For example,
            // stored 1 and requested 2 calls onUpgrade(db, 1, 2) before setVersion(2), so an
            // exception from the listener leaves version 1 stored.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, version);
            }
            db.database.setVersion(version);
        }
        return db;
    }

    public <T> T findFirst(Selector<T> selector) {
        // limit(1) changes the caller's selector, so a selector that is used again keeps this
        // limit.
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector<T> selector) {
        Class<T> type = selector.getType();
        createTable(type);
        List<T> list = new ArrayList<>();
        // Selector.sql starts at " FROM", so the select list is put in front here; args bind to
        // the ? marks in order.
        try (Cursor cursor = database.rawQuery("SELECT *" + selector.sql(table(type)), selector.args())) {
            while (cursor.moveToNext()) {
                T entity = type.cast(newInstance(type));
                for (Field field : fields(type)) {
                    // A column that is missing from the result, or NULL in it, leaves the field at
                    // the value the no-arg constructor gave it.
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return list;
    }

    public long count(Class<?> type) {
        createTable(type);
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM \"" + table(type) + "\"", null)) {
            // An empty cursor gives 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Updates the row with the entity's id, or inserts it and gives the entity its new id. */
    public void saveOrUpdate(Object entity) {
        Class<?> type = entity.getClass();
        createTable(type);
        try {
            ContentValues values = new ContentValues();
            Field id = null;
            for (Field field : fields(type)) {
                if (field.isAnnotationPresent(Id.class)) {
                    id = field;
                } else {
                    Object value = field.get(entity);
                    // Booleans are written as "1" or "0", other non-null values as their
                    // String.valueOf text, and null as SQL NULL.
                    values.put(column(field), value == null ? null : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
                }
            }
            // A missing @Id field, a null id or an id of 0 all give key 0, which means insert.
            long key = id == null || id.get(entity) == null ? 0 : ((Number) id.get(entity)).longValue();
            // If no row has the key, update changes 0 rows and control falls through to insert.
            // The key is kept, so an entity with id 7 that is not in the table is inserted as row
            // 7.
            if (key != 0 && database.update(table(type), values, "\"" + column(id) + "\" = ?", new String[]{String.valueOf(key)}) > 0) {
                return;
            }
            if (key != 0) {
                values.put(column(id), key);
            }
            long rowId = database.insertOrThrow(table(type), null, values);
            // The generated row id is written back only when the entity had no key, and it is
            // narrowed for id fields that are not long. For example, rowId 5 becomes Integer 5 for
            // an int field.
            if (id != null && key == 0) {
                id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) {
        try {
            // idField throws DbException when the class has no @Id field.
            Field id = idField(entity.getClass());
            deleteById(entity.getClass(), id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) {
        if (entities != null) {
            for (Object entity : entities) {
                if (entity != null) {
                    delete(entity);
                }
            }
        }
    }

    public void delete(Class<?> type, WhereBuilder where) {
        createTable(type);
        database.delete(table(type), where.sql(), where.args());
    }

    public void deleteById(Class<?> type, Object id) {
        delete(type, WhereBuilder.b(column(idField(type)), "=", id));
    }

    public boolean tableIsExist(Class<?> type) throws DbException {
        // Only looks the table up in sqlite_master and never creates it, unlike the other methods
        // here.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table(type)})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /**
     * The caller receives the open cursor and must close it.
     */
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        String separator = "";
        for (Field field : fields(type)) {
            sql.append(separator).append('"').append(column(field)).append("\" ");
            Class<?> fieldType = field.getType();
            // Primitives (boolean and char included), Number subclasses and Boolean get INTEGER;
            // any other type gets TEXT. The @Id field gets the autoincrement key whatever its
            // type.
            boolean number = fieldType.isPrimitive() || Number.class.isAssignableFrom(fieldType) || fieldType == Boolean.class;
            sql.append(field.isAnnotationPresent(Id.class) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : number ? "INTEGER" : "TEXT");
            separator = ", ";
        }
        database.execSQL(sql.append(')').toString());
    }

    private static String table(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // For example, a class named a.b.User without @Table is stored in the table a_b_User.
        return table == null ? type.getName().replace('.', '_') : table.name();
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column == null ? field.getName() : column.column();
    }

    private static Field idField(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new DbException(new IllegalArgumentException(type + " has no @Id"));
    }

    /** The stored fields: every field that is neither static nor transient. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only fields declared on the class itself are kept, not inherited ones. setAccessible
            // lets private fields be read and written.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object newInstance(Class<?> type) {
        try {
            // Entities need a no-arg constructor, which may be private.
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        // The getter is chosen by the field's type; any type not listed here is read as a String.
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }
}
