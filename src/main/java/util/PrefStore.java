/*
 * Stores objects as Base64 text of their Java serialization in the private widget_pref file. save
 * and load are inverses, and toBytes and fromBytes carry the byte form, which is also usable
 * outside preferences.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps one object per key (the widget settings under "widget_pref_<id>") in SharedPreferences. */
public class PrefStore {

    private static final String NAME = "widget_pref";

    private static SharedPreferences preferences(Context context) {
        // All keys share this one private preferences file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored object, or null when nothing is stored under the key. */
    public static Object load(Context context, String key) {
        String text = preferences(context).getString(key, null);
        if (text == null) {
            return null;
        }
        // Decoding uses the same Base64 flags as save. A value that can't be deserialized loads as
        // null, the same result as a missing key.
        return fromBytes(Base64.decode(text, Base64.DEFAULT));
    }

    public static void save(Context context, Object value, String key) {
        // commit writes synchronously before returning, so a load right afterwards sees the value.
        preferences(context).edit().putString(key, Base64.encodeToString(toBytes(value), Base64.DEFAULT)).commit();
    }

    /** The object in Java serialization, as stored here and in RouteDatabase's favourites. */
    public static byte[] toBytes(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that isn't Serializable throws ClassCastException here. A null value passes
            // the cast and is written as null.
            out.writeObject((Serializable) value);
        } catch (IOException e) {
            // Checked failures, such as NotSerializableException from a nested field, are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The object read back from toBytes, or null when the bytes can't be read. */
    public static Object fromBytes(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable bytes or an unknown class print a stack trace and return null rather than
            // throw.
            e.printStackTrace();
            return null;
        }
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
