/*
 * Static access to the app's default SharedPreferences. init must run before the methods that take
 * only a key, because prefs stays null until then; every overload that takes a Context calls init
 * itself. put picks a typed writer by the value's class and stores anything else as a prefixed
 * Base64 string of Java serialization; get reads the raw map and reverses that when it sees the
 * prefix.
 */
package com.lorletor.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 偏好设置存取: 字符串、布尔、整数等按原类型保存, 其他可序列化的对象序列化后保存.
 * 使用 {@link #init(Context)} 传入的应用上下文.
 */
public class PrefsUtils {

    /** 序列化对象的前缀 */
    private static final String OBJECT_PREFIX = "serialized:";
    /**
     * Keys for the bracelet helpers; renaming one leaves values saved under the old name unread.
     */
    private static final String KEY_BRACELET = "bracelet";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_UPLOAD_TIME = "upload_time";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A value saved by put as an object comes back here as its raw prefixed Base64 text; a stored
     * value that is not a String throws ClassCastException.
     */
    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes the file in the background.
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * 取出 put 保存的值, 没有时返回 defValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Object defValue) {
        // getAll returns every stored type, so the caller picks T; the cast is unchecked, and a
        // wrong T fails with ClassCastException where the result is used.
        Object value = prefs.getAll().get(key);
        if (value == null) {
            return (T) defValue;
        }
        // Any String with the prefix is decoded, even one stored by putString: the 11 characters
        // of "serialized:" are cut off, the rest is deserialized, and a decode failure gives
        // defValue.
        if (value instanceof String && ((String) value).startsWith(OBJECT_PREFIX)) {
            value = deserialize(((String) value).substring(OBJECT_PREFIX.length()));
            return (T) (value == null ? defValue : value);
        }
        return (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            // Removing on null means a later get returns its default.
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types not matched above, such as Double or a HashSet, are serialized; a value that
            // is not Serializable throws ClassCastException at this cast.
            editor.putString(key, OBJECT_PREFIX + serialize((Serializable) value));
        }
        editor.apply();
    }

    public static String get(Context context, String key, String defValue) {
        // Re-reads the default preferences each time, so these work before any other init.
        init(context);
        return getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        init(context);
        putString(key, value);
    }

    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** 绑定的手环 */
    public static Object getBracelet(Context context) {
        init(context);
        // Null when nothing is saved or when the stored bytes no longer deserialize.
        return get(KEY_BRACELET, null);
    }

    public static void saveBracelet(Context context, Serializable bracelet) {
        init(context);
        // A null bracelet removes the key through put.
        put(KEY_BRACELET, bracelet);
    }

    /** 手环最后同步时间 */
    public static String getLastSyncTime(Context context) {
        init(context);
        return getString(KEY_LAST_SYNC_TIME, null);
    }

    public static void saveLastSyncTime(Context context, String time) {
        init(context);
        putString(KEY_LAST_SYNC_TIME, time);
    }

    /** 手环数据最后上传时间 */
    public static void saveUploadTime(Context context, String time) {
        init(context);
        putString(KEY_UPLOAD_TIME, time);
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the stream's buffer into bytes; it must come before toByteArray or
            // the data is cut short.
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Serialization errors, such as a field that is not Serializable, surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException("cannot store " + value, e);
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Logger.error("PrefsUtils", e.toString());
            // Malformed Base64 and stream errors both end here; null tells get to return the
            // caller's default.
            return null;
        }
    }
}
