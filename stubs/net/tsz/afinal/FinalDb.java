/*
 * Stand-in for the afinal ORM, which no registry serves: stores plain objects in an SQLite
 * database of the app. A class is kept in the table that its @Table names (else its simple name in
 * lower case), one column per field of type int, long, boolean, float, double or String, under
 * the field's name; "id" is the key. The where and order strings are the caller's SQL; the values
 * written are bound as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final Map<String, FinalDb> instances = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private FinalDb(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null) {
            finalDb = new FinalDb(context, dbName);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(clazz), null, where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public synchronized void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    public synchronized void update(Object entity) {
        Object id = get(entity, "id");
        db.update(table(entity.getClass()), values(entity), "id=?", new String[]{String.valueOf(id)});
    }

    public synchronized void update(Object entity, String where) {
        db.update(table(entity.getClass()), values(entity), where, null);
    }

    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    /** The class's table, created on first use. */
    private String table(Class<?> clazz) {
        Table annotation = clazz.getAnnotation(Table.class);
        // Without @Table the table is named after the lower-cased simple class name, unlike
        // afinal, which uses the full class name with its dots turned into underscores. Here an
        // empty @Table name is also used as it stands, where afinal falls back to that full class
        // name.
        String name = annotation != null ? annotation.name() : clazz.getSimpleName().toLowerCase();
        if (createdTables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(clazz)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    /** Every column but id. */
    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            String name = field.getName();
            Object value = get(entity, name);
            if (name.equals("id")) {
                continue;
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(name, value instanceof Float || value instanceof Double
                        ? ((Number) value).doubleValue() : ((Number) value).longValue());
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    private static Object get(Object entity, String fieldName) {
        try {
            Field field = entity.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
