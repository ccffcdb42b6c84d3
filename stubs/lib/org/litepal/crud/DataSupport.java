/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (the LitePal ORM is not served by any
 * registry here): a small ORM over Android's SQLite with the members the app calls. Each model class
 * that extends it is one table, named by the class's simple name, created (and widened by the
 * columns that are new) on first use; its columns are the model's own non-static, non-transient
 * fields of plain types (text, numbers, booleans, dates, bytes), named as the fields, plus the
 * primary key "id" (copied into a field named id when the model has one). Values are always bound
 * as SQL parameters; the where clauses and orders are the callers' own.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /**
     * The database name is fixed in this stub, unlike LitePal, which takes the name, version and
     * list of mapped model classes from assets/litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    private long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Updates the given columns of the rows that match; returns how many rows changed. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        String[] w = whereOf(conditions);
        return db(modelClass).update(q(modelClass.getSimpleName()), values, w[0], args(w));
    }

    /** Deletes the rows that match (all rows without conditions); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String[] w = whereOf(conditions);
        return db(modelClass).delete(q(modelClass.getSimpleName()), w[0], args(w));
    }

    /** Inserts this model, or writes all its columns back to its row when it was saved or found before. */
    public boolean save() {
        // LitePal's save also stores the links between associated models; this stub writes only
        // the model's own plain columns.
        if (baseObjId > 0) {
            writeRow(baseObjId);
        } else {
            List<Field> fields = columns(getClass());
            StringBuilder names = new StringBuilder(), marks = new StringBuilder();
            for (Field f : fields) {
                names.append(names.length() > 0 ? "," : "").append(q(f.getName()));
                marks.append(marks.length() > 0 ? "," : "").append('?');
            }
            String sql = fields.isEmpty() ? "INSERT INTO " + q(getClass().getSimpleName()) + " DEFAULT VALUES"
                    : "INSERT INTO " + q(getClass().getSimpleName()) + " (" + names + ") VALUES (" + marks + ")";
            SQLiteStatement st = db(getClass()).compileStatement(sql);
            try {
                bind(st, fields);
                setId(st.executeInsert());
            } finally {
                st.close();
            }
        }
        return baseObjId > 0;
    }

    /** Writes this model over every row that matches, or inserts it when none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<Long> ids = ids(getClass(), conditions);
        if (ids.isEmpty()) {
            baseObjId = 0;
            return save();
        }
        for (long id : ids) {
            writeRow(id);
        }
        setId(ids.get(ids.size() - 1));
        return true;
    }

    /** Sets the columns whose fields hold other than their default value on every row that matches. */
    public int updateAll(String... conditions) {
        ContentValues values = new ContentValues();
        for (Field f : columns(getClass())) {
            Object v = get(f);
            if (v != null && !v.equals(defaultOf(f.getType()))) {
                put(values, f.getName(), v);
            }
        }
        return values.size() == 0 ? 0 : updateAll(getClass(), values, conditions);
    }

    /** Deletes this model's row; returns how many rows went. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int n = db(getClass()).delete(q(getClass().getSimpleName()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    // ---- queries (ClusterQuery) ----

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        String[] w = whereOf(conditions);
        List<T> result = new ArrayList<>();
        Cursor c = db(modelClass).query(q(modelClass.getSimpleName()), null, w[0], args(w), null, null, order, limit);
        try {
            List<Field> fields = columns(modelClass);
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(model, read(c, i, f.getType()));
                    }
                }
                ((DataSupport) model).setId(c.getLong(c.getColumnIndexOrThrow("id")));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal can't build " + modelClass.getName(), e);
        } finally {
            c.close();
        }
        return result;
    }

    private static List<Long> ids(Class<?> modelClass, String[] conditions) {
        String[] w = whereOf(conditions);
        List<Long> ids = new ArrayList<>();
        Cursor c = db(modelClass).query(q(modelClass.getSimpleName()), new String[]{"id"}, w[0], args(w), null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    // ---- rows and fields ----

    private void writeRow(long id) {
        List<Field> fields = columns(getClass());
        if (fields.isEmpty()) {
            return;
        }
        StringBuilder sets = new StringBuilder();
        for (Field f : fields) {
            sets.append(sets.length() > 0 ? "," : "").append(q(f.getName())).append(" = ?");
        }
        SQLiteStatement st = db(getClass()).compileStatement("UPDATE " + q(getClass().getSimpleName()) + " SET " + sets + " WHERE id = ?");
        try {
            bind(st, fields);
            st.bindLong(fields.size() + 1, id);
            st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private void bind(SQLiteStatement st, List<Field> fields) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = get(fields.get(i));
            if (v == null) {
                st.bindNull(i + 1);
            } else if (v instanceof Boolean) {
                st.bindLong(i + 1, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                st.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(i + 1, ((Number) v).longValue());
            } else if (v instanceof Date) {
                st.bindLong(i + 1, ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                st.bindBlob(i + 1, (byte[]) v);
            } else {
                st.bindString(i + 1, v.toString());
            }
        }
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
        else if (v instanceof Number) values.put(name, ((Number) v).longValue());
        else if (v instanceof Date) values.put(name, ((Date) v).getTime());
        else if (v instanceof byte[]) values.put(name, (byte[]) v);
        else values.put(name, v.toString());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == char.class || t == Character.class) return c.getString(i).isEmpty() ? '\0' : c.getString(i).charAt(0);
        if (t == Date.class) return new Date(c.getLong(i));
        return c.getBlob(i);
    }

    private static Object defaultOf(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    /** The model's stored fields, from its topmost superclass below DataSupport down; "id" is the key, not a column. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && sqlType(f.getType()) != null && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private void setId(long id) {
        baseObjId = id;
        for (Class<?> k = getClass(); k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        if (t == long.class || t == Long.class) f.set(this, id);
                        else if (t == int.class || t == Integer.class) f.set(this, (int) id);
                        else if (t == String.class) f.set(this, String.valueOf(id));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }

    private Object get(Field f) {
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the database ----

    /** The open database, with the model's table made (or given its new columns) on first use. */
    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (db == null) {
            Context context = LitePalApplication.getContext();
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        // Each model's table is made on its first use in this process and only ever gains columns,
        // unlike LitePal, which builds the tables listed in litepal.xml and upgrades them when the
        // version set there rises.
        if (tables.add(modelClass)) {
            String table = q(modelClass.getSimpleName());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (c.moveToNext()) {
                    have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            } finally {
                c.close();
            }
            for (Field f : columns(modelClass)) {
                if (!have.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    /** conditions[0] is the where clause and the rest its arguments; none means every row. */
    private static String[] whereOf(String[] conditions) {
        return conditions == null || conditions.length == 0 ? new String[]{null} : conditions;
    }

    private static String[] args(String[] where) {
        return where.length > 1 ? Arrays.copyOfRange(where, 1, where.length) : null;
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }
}
