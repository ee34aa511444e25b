package com.raltedor.pdf.drawer.cache;

import android.util.LruCache;

/**
 * The LRU map behind DragsMemoryCache: Android's own LruCache, which holds every call the cache
 * makes (put, get, remove, snapshot, evictAll).
 */
public class LruCacheCopy<K, V> extends LruCache<K, V> {

    public LruCacheCopy(int maxSize) {
        super(maxSize);
    }
}
