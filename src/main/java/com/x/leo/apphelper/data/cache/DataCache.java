/*
 * Process-wide object store keyed by int, with typed reads.
 */
package com.x.leo.apphelper.data.cache;

import android.util.SparseArray;

/**
 * In-memory cache of the app's data under int keys.
 */
public class DataCache {

    private static final SparseArray<Object> cache = new SparseArray<>();

    public static synchronized void put(int key, Object value) {
        cache.put(key, value);
    }

    /**
     * Null when the key is missing or holds another type.
     */
    public static synchronized <T> T get(int key, Class<T> type) {
        Object value = cache.get(key);
        // isInstance is false for null. A missing key and a value of another type therefore both
        // return null instead of throwing ClassCastException.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
