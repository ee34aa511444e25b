package com.raltedor.pdf.drawer.cache;

import androidx.annotation.NonNull;

import com.raltedor.pdf.drawer.model.DrawBean;

import java.util.List;
import java.util.Map;

/**
 * Per-page store of DrawBean lists keyed by PDF page number. The DragsMemoryCache implementation
 * is LRU, so a page entry can be evicted when capacity is exceeded.
 */
public interface MemoryCache {

    /**
     * 加入缓存
     *
     * @param page
     * @param drags
     */
    void put(int page, @NonNull List<DrawBean> drags);

    /**
     * 添加一个新的View到指定页数的缓存中(内存缓存)
     *
     * @param page
     * @param bean
     */
    void addDrag2Collections(int page, @NonNull DrawBean bean);

    /**
     * 从缓存中获取
     *
     * @param page
     * @return
     */
    List<DrawBean> get(int page);

    /**
     * 获取缓存视图的集合
     *
     * @return
     */
    Map<Integer,List<DrawBean>> getDataSource();

    /**
     * 通过tag获取指定drawBean
     *
     * @param page
     * @param tag
     * @return
     */
    DrawBean getDataByTag(int page, @NonNull String tag);

    /**
     * 删除一页的缓存数据
     *
     * @param page
     */
    void remove(int page);

    /**
     * 从缓存中删除指定的drawBean
     *
     * @param page
     * @param tag
     */
    void removeDragFromCollections(int page, @NonNull String tag);

    /**
     * 清空缓存数据
     */
    void clear();

}
