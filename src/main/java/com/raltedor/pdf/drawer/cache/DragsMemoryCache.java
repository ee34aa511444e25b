/*
 * Keeps each PDF page's list of DrawBean records in an android LruCache keyed by page number.
 * Because the cache counts each entry as one, it holds at most Constants.CACHE_MAX_SIZE pages and
 * drops the least recently used page when a new one arrives. Every method except clear is
 * synchronized on the instance, and each read through get counts as an access that keeps that page
 * from eviction.
 */
package com.raltedor.pdf.drawer.cache;

import android.util.LruCache;

import androidx.annotation.NonNull;

import com.raltedor.pdf.drawer.model.DrawBean;
import com.raltedor.pdf.drawer.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DragsMemoryCache implements MemoryCache{

    private final LruCache<Integer, List<DrawBean>> lruCache;

    public DragsMemoryCache() {
        lruCache = new LruCache<>(Constants.CACHE_MAX_SIZE);
    }

    @Override
    public synchronized void put(int page, @NonNull List<DrawBean> drags) {
        // Replacing a page works by removing the old entry first; the get here also marks the page
        // as recently used.
        if (get(page) != null) {
            remove(page);
        }
        lruCache.put(page, drags);
    }

    @Override
    public synchronized void addDrag2Collections(int page, @NonNull DrawBean bean) {
        List<DrawBean> lruBeans = get(page);
        // A page with no entry gets a new list holding just this bean, while an existing page has
        // the bean appended to its cached list in place.
        if (lruBeans == null) {
            lruBeans = new ArrayList<>();
            lruBeans.add(bean);
            put(page, lruBeans);
        } else {
            get(page).add(bean);
        }
    }

    @Override
    public synchronized List<DrawBean> get(int page) {
        return lruCache.get(page);
    }

    @Override
    public synchronized Map<Integer, List<DrawBean>> getDataSource() {
        // The returned map is a copy, but the lists inside it are the cached ones, so changing a
        // list changes the cache.
        return lruCache.snapshot();
    }

    /**
     * 通过tag获取指定drawBean
     *
     * @param page
     * @param tag
     * @return
     */
    @Override
    public synchronized DrawBean getDataByTag(int page, @NonNull String tag) {
        List<DrawBean> lruBeans = get(page);
        if (lruBeans != null) {
            for (DrawBean drawBean : lruBeans) {
                if (tag.equals(drawBean.getTag())) {
                    return drawBean;
                }
            }
        }
        return null;
    }

    /**
     * 删除一页的缓存数据
     *
     * @param page
     */
    @Override
    public synchronized void remove(int page) {
        lruCache.remove(page);
    }

    /**
     * 从缓存中删除指定的drawBean
     *
     * @param page
     * @param tag
     */
    @Override
    public synchronized void removeDragFromCollections(int page, @NonNull String tag) {
        if (get(page) != null) {
            for (DrawBean drawBean : get(page)) {
                if (tag.equals(drawBean.getTag())) {
                    get(page).remove(drawBean);
                    // Stopping right after the remove keeps the for-each loop from stepping on
                    // through the list it just changed.
                    break;
                }
            }
        }
    }

    /**
     * 清空缓存数据
     */
    @Override
    public void clear() {
        lruCache.evictAll();
    }

}
