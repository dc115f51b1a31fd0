/*
 * Writes each value with Java serialization to its own file, named by the key, under cache_store
 * in the cache directory, and reads it back the same way. Every error turns into a missing entry
 * rather than an exception.
 */
package com.fenbevo.indo.java.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects on disk under the app's cache folder, one file a key.
 */
public class CacheStore {

    private final File folder;

    private CacheStore(Context context) {
        folder = new File(context.getApplicationContext().getCacheDir(), "cache_store");
        folder.mkdirs();
    }

    public static CacheStore get(Context context) {
        // Every call builds a new instance, and all of them share the same folder.
        return new CacheStore(context);
    }

    /**
     * A null or unserializable value removes the key.
     */
    public void put(String key, Object value) {
        File file = new File(folder, key);
        if (!(value instanceof Serializable)) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            // Removes a partly written file so a later read finds nothing rather than a broken
            // stream.
            file.delete();
        }
    }

    /**
     * Null when the key is missing or its file cannot be read.
     */
    public Object getObject(String key) {
        File file = new File(folder, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
