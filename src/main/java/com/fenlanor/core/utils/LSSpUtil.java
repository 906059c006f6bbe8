/*
 * Wraps SharedPreferences obtained from the CoreApp context. put picks the typed setter from the
 * value's runtime class, removes the key for null, and stores other objects as their toString
 * text. Each write goes through apply. get reads the raw stored value and converts it to the
 * default's type. The two-argument forms use SP_NAME.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlanor.core.CoreApp;

import java.util.Set;

/**
 * SharedPreferences helper. The type of the value read follows the default passed in.
 */
public class LSSpUtil {

    /**
     * The default file; clearAll empties only this one (named files such as "debug_sp" stay).
     */
    public static final String SP_NAME = "ls_sp";

    private static SharedPreferences sp(String name) {
        return CoreApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        put(key, value, SP_NAME);
    }

    public static void put(String key, Object value, String spName) {
        SharedPreferences.Editor editor = sp(spName).edit();
        // Null removes the key, so a later get returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other type is saved as its toString text and comes back as a String unless the
            // default's type converts it.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background; the new value is in memory at once for a
        // following get.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        return get(key, defaultValue, SP_NAME);
    }

    /**
     * Returns the stored value converted to the default's type, or the default when the key is
     * absent or cannot be converted.
     */
    public static Object get(String key, Object defaultValue, String spName) {
        // getAll returns the value whatever type it was stored as, avoiding the ClassCastException
        // a typed getter throws on a mismatch.
        Object value = sp(spName).getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        // A null default returns the value in its stored type.
        if (defaultValue == null) {
            return value;
        }
        try {
            if (defaultValue instanceof String) {
                return String.valueOf(value);
            } else if (defaultValue instanceof Integer) {
                // Example: a stored Long 5 with default Integer 0 gives Integer 5, a stored "12"
                // gives 12, and a stored "abc" throws NumberFormatException, so the default is
                // returned.
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
            } else if (defaultValue instanceof Long) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            } else if (defaultValue instanceof Float) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
            } else if (defaultValue instanceof Boolean) {
                // A non-Boolean value gives true only for the text "true" in any letter case;
                // anything else gives false.
                return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        // With a default of any other type, such as a Set, the stored value is returned
        // unconverted.
        return value;
    }

    public static void clearAll() {
        sp(SP_NAME).edit().clear().apply();
    }
}
