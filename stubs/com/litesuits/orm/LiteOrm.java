/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served): a small ORM over android.database.sqlite
 * with the members the app calls. Tables are made from the annotated fields; values always go in
 * as parameters.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private final DataBaseConfig mConfig;
    private final SQLiteHelper mHelper;
    private final Set<String> mTables = new HashSet<>();
    private boolean mDebugged;

    private LiteOrm(DataBaseConfig config) {
        mConfig = config;
        mHelper = new SQLiteHelper(config);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
        mDebugged = debugged;
    }

    public synchronized boolean deleteDatabase() {
        mHelper.close();
        mTables.clear();
        return mConfig.context.deleteDatabase(mConfig.dbName);
    }

    /** Inserts the object, or replaces the row with its primary key when it has one. */
    public synchronized long save(Object entity) {
        Field key = primaryKey(entity.getClass());
        ContentValues values = values(entity, !isUnset(entity, key));
        long id = db(entity.getClass()).insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1 && isUnset(entity, key)) set(entity, key, id);
        return id;
    }

    public synchronized int update(Object entity) {
        Field key = primaryKey(entity.getClass());
        return db(entity.getClass()).update(table(entity.getClass()), values(entity, false), '"' + column(key) + "\"=?",
                new String[]{String.valueOf(get(entity, key))});
    }

    public synchronized int delete(Object entity) {
        Field key = primaryKey(entity.getClass());
        return db(entity.getClass()).delete(table(entity.getClass()), '"' + column(key) + "\"=?",
                new String[]{String.valueOf(get(entity, key))});
    }

    public <T> ArrayList<T> query(Class<T> clazz) {
        return query(new QueryBuilder<>(clazz));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> clazz = builder.getQueryClass();
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db(clazz).query(table(clazz), null, builder.getWhere(), builder.getWhereArgs(), null, null, null)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index < 0 || cursor.isNull(index)) continue;
                    // Only String and primitive int, long, float, double and boolean fields are
                    // read back, and fields of other types keep their defaults; LiteOrm also
                    // stores further types such as byte arrays and serializable objects.
                    Class<?> type = field.getType();
                    if (type == String.class) field.set(entity, cursor.getString(index));
                    else if (type == int.class) field.setInt(entity, cursor.getInt(index));
                    else if (type == long.class) field.setLong(entity, cursor.getLong(index));
                    else if (type == float.class) field.setFloat(entity, cursor.getFloat(index));
                    else if (type == double.class) field.setDouble(entity, cursor.getDouble(index));
                    else if (type == boolean.class) field.setBoolean(entity, cursor.getInt(index) != 0);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private SQLiteDatabase db(Class<?> clazz) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = table(clazz);
        // Each instance runs CREATE TABLE IF NOT EXISTS once per table, so a field added to a
        // class later gets no column in an existing table, unlike LiteOrm, which adds missing
        // columns.
        if (mTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
            Field key = primaryKey(clazz);
            String sep = "";
            for (Field field : fields(clazz)) {
                sql.append(sep).append('"').append(column(field)).append("\" ").append(sqlType(field.getType()));
                if (field.equals(key)) {
                    sql.append(" PRIMARY KEY");
                    if (field.getAnnotation(PrimaryKey.class).value() == com.litesuits.orm.db.enums.AssignType.AUTO_INCREMENT) sql.append(" AUTOINCREMENT");
                }
                if (field.isAnnotationPresent(NotNull.class)) sql.append(" NOT NULL");
                sep = ", ";
            }
            db.execSQL(sql.append(')').toString());
            if (mDebugged) android.util.Log.d("LiteOrm", sql.toString());
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class) return "REAL";
        return "INTEGER";
    }

    private static String table(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.value() : clazz.getSimpleName();
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        throw new IllegalArgumentException(clazz + " has no @PrimaryKey");
    }

    private static ContentValues values(Object entity, boolean withKey) {
        ContentValues values = new ContentValues();
        Field key = primaryKey(entity.getClass());
        for (Field field : fields(entity.getClass())) {
            if (field.equals(key) && !withKey) continue;
            Object value = get(entity, field);
            if (value == null) values.putNull(column(field));
            else if (value instanceof Boolean) values.put(column(field), (Boolean) value ? 1 : 0);
            else values.put(column(field), value.toString());
        }
        return values;
    }

    private static boolean isUnset(Object entity, Field key) {
        Object value = get(entity, key);
        return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    private static Object get(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object entity, Field field, long id) {
        try {
            if (field.getType() == int.class) field.setInt(entity, (int) id);
            else if (field.getType() == long.class) field.setLong(entity, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
