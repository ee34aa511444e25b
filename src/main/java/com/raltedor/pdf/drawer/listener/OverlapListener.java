/*
 * Optional callback that receives two DrawBean instances, a source and a destination.
 */
package com.raltedor.pdf.drawer.listener;

import com.raltedor.pdf.drawer.model.DrawBean;

/**
 * 重叠的回调, optional.
 */
public interface OverlapListener {
    void overlap(DrawBean src, DrawBean dest);
}
