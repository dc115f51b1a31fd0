/*
 * Holds converted capture results in one static list shared by the whole process. The confirm
 * handler clears it and adds each entity, and getEntities returns the live list rather than a
 * copy.
 */
package ai.advance.pq.capture;

import ai.advance.pqlib.entity.BitmapEntity;

import java.util.ArrayList;

/**
 * BitmapCache.java
 * <p>
 * 图片缓存类
 */

public class BitmapCache {

    private static ArrayList<BitmapEntity> entities = new ArrayList<>();

    public static void clear() {
        entities.clear();
    }

    public static void add(BitmapEntity entity) {
        entities.add(entity);
    }

    public static ArrayList<BitmapEntity> getEntities() {
        return entities;
    }
}
