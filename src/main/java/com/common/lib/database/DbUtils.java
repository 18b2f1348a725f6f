/*
 * Maps entity classes to SQLite tables by reflection. prepareTable builds one TableInfo per class
 * and keeps it in a static map shared by every instance, then creates the table once per instance
 * before any read, write or delete. Writes go from the entity through TableInfo.toValues and
 * ColumnInfo.put into ContentValues. Reads go from the Cursor through TableInfo.fromCursor and
 * ColumnInfo.set. The id column is left out on write but filled like any other field on read. The
 * transaction flag affects only saveOrUpdateAll.
 */
package com.common.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.lib.database.annotation.Transient;
import com.common.lib.model.DBEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small SQLite store of DBEntity classes, one database file per instance. A class's table is
 * created on its first use: the table name comes from @Table (else the class name), and each
 * non-static field that is not @Transient is a column named by @Column (else the field name).
 * Numbers and booleans are INTEGER/REAL columns, Strings TEXT; any other field (a nested object,
 * a list) is kept as fastjson text. A column is read and written through the field's public
 * getter/setter pair when there is one, else through the field. "id" (DBEntity) is the row id.
 * Selections take their values as "?" arguments.
 */
public class DbUtils {

    /**
     * Columns of this name are kept out of the column list in CREATE TABLE and out of
     * ContentValues, because the table declares the id itself.
     */
    private static final String ID = "id";
    /**
     * Reflection results depend only on the class, so they are shared across all instances and
     * databases.
     */
    private static final Map<Class<?>, TableInfo> tableInfos = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;
    /**
     * Tables this instance has already run CREATE TABLE IF NOT EXISTS for; access is synchronised
     * on the set itself.
     */
    private final Set<String> createdTables = new HashSet<String>();
    /**
     * Off by default, so saveOrUpdateAll writes each entity on its own.
     */
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens (or creates) the database file dbName in the app's databases directory.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * With true, saveOrUpdateAll writes its list in one transaction.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void close() {
        db.close();
    }

    /**
     * Updates the row of entity's id, or inserts a new row (and sets the entity's id) when the
     * entity has no id yet or its row is gone.
     */
    public void saveOrUpdate(DBEntity entity) {
        TableInfo info = prepareTable(entity.getClass());
        ContentValues values = info.toValues(entity);
        long id = entity.getId();
        // An update is tried only for a positive id. If it changes zero rows, control falls
        // through to insert; for example, id 7 with no row 7 makes update return 0, and a row with
        // id 7 is inserted.
        if (id > 0 && db.update(info.table, values, ID + " = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        // The old id is written explicitly so the row comes back under the same id; with id 0 or
        // below, SQLite assigns the next AUTOINCREMENT value.
        if (id > 0) {
            values.put(ID, id);
        }
        // insertOrThrow throws SQLException on failure instead of returning -1, so -1 is never
        // stored as the entity's id.
        entity.setId(db.insertOrThrow(info.table, null, values));
    }

    public void saveOrUpdateAll(List<? extends DBEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Without the flag, a failure partway leaves the earlier entities saved; with it,
        // endTransaction without setTransactionSuccessful rolls all of them back.
        if (allowTransaction) {
            db.beginTransaction();
        }
        try {
            for (DBEntity entity : entities) {
                saveOrUpdate(entity);
            }
            if (allowTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * The first row matching selection (e.g. "number = ?"), or null.
     */
    public <T> T findFirst(Class<T> clazz, String selection, String[] selectionArgs) {
        // The limit "1" lets SQLite stop after one row; orderBy is null, so SQLite decides which
        // matching row comes first.
        List<T> list = query(clazz, selection, selectionArgs, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All rows in insertion order; an empty list when there are none.
     */
    public <T> List<T> findAll(Class<T> clazz) {
        // Sorting by ascending id gives that order because AUTOINCREMENT ids only grow.
        return query(clazz, null, null, ID + " ASC", null);
    }

    /**
     * Rows matching selection, ordered by orderBy (e.g. "name DESC"); null arguments select or
     * order by nothing.
     */
    public <T> List<T> findAll(Class<T> clazz, String selection, String[] selectionArgs, String orderBy) {
        return query(clazz, selection, selectionArgs, orderBy, null);
    }

    /**
     * Deletes the row of entity's id.
     */
    public void delete(DBEntity entity) {
        TableInfo info = prepareTable(entity.getClass());
        // An unsaved entity's id, such as 0, is bound as "0", a value AUTOINCREMENT never assigns.
        db.delete(info.table, ID + " = ?", new String[]{String.valueOf(entity.getId())});
    }

    public void delete(Class<?> clazz, String selection, String[] selectionArgs) {
        TableInfo info = prepareTable(clazz);
        // A null selection deletes every row, which is how deleteAll works.
        db.delete(info.table, selection, selectionArgs);
    }

    public void deleteAll(Class<?> clazz) {
        delete(clazz, null, null);
    }

    private <T> List<T> query(Class<T> clazz, String selection, String[] selectionArgs, String orderBy, String limit) {
        TableInfo info = prepareTable(clazz);
        List<T> result = new ArrayList<T>();
        // A null column list selects every column, so fromCursor can look each one up by name.
        Cursor cursor = db.query(info.table, null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(clazz.cast(info.fromCursor(cursor)));
            }
        } finally {
            // Closed in finally so the cursor is released even when fromCursor throws.
            cursor.close();
        }
        return result;
    }

    private TableInfo prepareTable(Class<?> clazz) {
        TableInfo info = tableInfos.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            tableInfos.put(clazz, info);
        }
        // Tracked per instance because each instance has its own database file; IF NOT EXISTS
        // makes the first call harmless when the table is already on disk.
        synchronized (createdTables) {
            if (!createdTables.contains(info.table)) {
                db.execSQL(info.createSql());
                createdTables.add(info.table);
            }
        }
        return info;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static class TableInfo {
        final Class<?> clazz;
        final String table;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        TableInfo(Class<?> clazz) {
            this.clazz = clazz;
            Table annotation = clazz.getAnnotation(Table.class);
            // Without @Table, the fully qualified name is used with dots and '$' turned into
            // underscores; for example, com.app.Foo$Bar becomes com_app_Foo_Bar.
            table = annotation != null ? annotation.name() : clazz.getName().replace('.', '_').replace('$', '_');
            Set<String> names = new HashSet<String>();
            // Walks up the class hierarchy so inherited fields, such as DBEntity's id, become
            // columns too; subclass fields are seen first.
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Java's transient modifier and the @Transient annotation both exclude a
                    // field, and synthetic fields, such as an inner class's outer reference, are
                    // skipped as well.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class)) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    String name = column != null ? column.column() : field.getName();
                    // When two fields map to one column name, the field nearest the concrete class
                    // wins, since subclasses are scanned first.
                    if (names.add(name)) {
                        columns.add(new ColumnInfo(clazz, field, name));
                    }
                }
            }
        }

        String createSql() {
            // For example: CREATE TABLE IF NOT EXISTS "t" ("id" INTEGER PRIMARY KEY AUTOINCREMENT,
            // "name" TEXT). A table that already exists keeps its columns, so fields added later
            // are not added to it.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (ColumnInfo column : columns) {
                if (!column.name.equals(ID)) {
                    // The field named id is skipped because the primary key above already declares
                    // it.
                    sql.append(", ").append(quote(column.name)).append(' ').append(column.sqlType());
                }
            }
            return sql.append(')').toString();
        }

        ContentValues toValues(Object entity) {
            ContentValues values = new ContentValues();
            for (ColumnInfo column : columns) {
                // id is left out, so an update never rewrites it and saveOrUpdate alone decides it
                // for an insert.
                if (!column.name.equals(ID)) {
                    column.put(values, entity);
                }
            }
            return values;
        }

        Object fromCursor(Cursor cursor) {
            try {
                // The class needs a no-argument constructor; it may be private, since it is made
                // accessible.
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (ColumnInfo column : columns) {
                    int index = cursor.getColumnIndex(column.name);
                    // Missing columns and SQL NULLs leave the field as the constructor set it, so
                    // a primitive keeps its default instead of failing.
                    if (index >= 0 && !cursor.isNull(index)) {
                        column.set(entity, cursor, index);
                    }
                }
                return entity;
            } catch (Exception e) {
                // Any reflection or parse failure is wrapped in an unchecked exception that names
                // the class and the table.
                throw new RuntimeException("cannot read " + clazz.getName() + " from table " + table, e);
            }
        }
    }

    private static class ColumnInfo {
        final Field field;
        final String name;
        final Class<?> type;
        final Method getter;
        final Method setter;

        ColumnInfo(Class<?> owner, Field field, String name) {
            this.field = field;
            this.name = name;
            this.type = field.getType();
            // Made accessible so private fields can be used when no public getter or setter
            // exists.
            field.setAccessible(true);
            // For example, the field userName gives getUserName and setUserName; a boolean field
            // also tries isUserName.
            String suffix = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            Method g = findMethod(owner, "get" + suffix);
            if (g == null && (type == boolean.class || type == Boolean.class)) {
                g = findMethod(owner, "is" + suffix);
            }
            // A getter whose return type differs from the field's type is ignored, and the field
            // is read directly instead.
            getter = g != null && g.getReturnType() == type ? g : null;
            // getMethod finds only public methods, declared or inherited, and the setter must take
            // exactly the field's type.
            setter = findMethod(owner, "set" + suffix, type);
        }

        private static Method findMethod(Class<?> owner, String name, Class<?>... params) {
            try {
                return owner.getMethod(name, params);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        String sqlType() {
            // Booleans share INTEGER with whole numbers; put stores them as 1 or 0.
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            return "TEXT";
        }

        void put(ContentValues values, Object entity) {
            Object value;
            try {
                value = getter != null ? getter.invoke(entity) : field.get(entity);
            } catch (Exception e) {
                throw new RuntimeException("cannot read field " + field.getName(), e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                // Short and Byte are widened to int, while Long has its own put so large values
                // are not cut.
                values.put(name, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                // Any other object is stored as fastjson text; for example, a List<String> holding
                // a and b becomes ["a","b"].
                values.put(name, JSON.toJSONString(value));
            }
        }

        void set(Object entity, Cursor cursor, int index) throws Exception {
            Object value;
            if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                // Read as an int and narrowed, matching how put widened the byte.
                value = (byte) cursor.getInt(index);
            } else if (type == boolean.class || type == Boolean.class) {
                // Any non-zero stored value reads as true.
                value = cursor.getInt(index) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else {
                Type genericType = field.getGenericType();
                // The generic field type, such as List<Foo>, lets fastjson build Foo elements
                // instead of plain JSON objects.
                value = JSON.parseObject(cursor.getString(index), genericType);
            }
            // The setter is used when present, else the field is set directly, mirroring how put
            // reads the value.
            if (setter != null) {
                setter.invoke(entity, value);
            } else {
                field.set(entity, value);
            }
        }
    }
}
