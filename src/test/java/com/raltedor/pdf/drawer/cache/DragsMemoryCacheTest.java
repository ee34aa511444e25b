/*
 * Checks DragsMemoryCache alone: put replaces a page's list, adding a bean to an uncached page
 * starts its list, and removal and lookup work by tag within one page.
 */
package com.raltedor.pdf.drawer.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltedor.pdf.drawer.model.DrawBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragsMemoryCacheTest {

    private static DrawBean bean(String tag) {
        DrawBean bean = new DrawBean();
        bean.setTag(tag);
        return bean;
    }

    @Test
    public void pagesAreReplacedStartedAndThinnedByTag() {
        DragsMemoryCache cache = new DragsMemoryCache();
        cache.put(0, new ArrayList<>(Arrays.asList(bean("old"))));
        List<DrawBean> page0 = new ArrayList<>(Arrays.asList(bean("a"), bean("b")));
        cache.put(0, page0);
        assertEquals(page0, cache.get(0));

        // Page 1 was never put, so this call must create its list.
        cache.addDrag2Collections(1, bean("c"));
        assertEquals("c", cache.get(1).get(0).getTag());

        cache.removeDragFromCollections(0, "a");
        assertEquals(1, cache.get(0).size());
        assertEquals("b", cache.getDataByTag(0, "b").getTag());
        // Looking up a removed tag gives null rather than throwing.
        assertNull(cache.getDataByTag(0, "a"));
    }
}
