/*
 * Keeps strings and Java-serialized objects in the default shared preferences. saveSerializeable
 * serializes a value, turns the bytes into single-line Base64 text and stores it through
 * saveToPrefs, and getSerializeable reverses both steps, so the pair must use the same key.
 */
package dk.velberel.bnet.utils;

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
 * Values kept in the app's default shared preferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToPrefs(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored string, or defaultValue when none is stored. */
    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** Stores value serialized, as Base64 text. */
    public static void saveSerializeable(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the stream's buffered bytes into the array; read before that, the
            // bytes could be incomplete.
            out.close();
            saveToPrefs(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // A value holding a field that cannot be serialized fails with an IOException,
            // rethrown here unchecked.
            throw new IllegalArgumentException("Cannot serialize the value for " + key, e);
        }
    }

    /** The object stored with saveSerializeable, or null when none (or an unreadable one) is stored. */
    public static Object getSerializeable(Context context, String key) {
        String text = getFromPrefs(context, key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
