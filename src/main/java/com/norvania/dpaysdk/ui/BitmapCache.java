package com.norvania.dpaysdk.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory cache of loaded images by URL, using at most an eighth of the heap.
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    /**
     * The cached bitmap, or null.
     */
    public Bitmap get(String url) {
        return cache.get(url);
    }
}
