/*
 * Optional callback that receives a touched view and its x and y coordinates.
 */
package com.raltedor.pdf.drawer.listener;

import android.view.View;

/**
 * 触摸到添加点的回调, optional.
 */
public interface OutSiteClickListener {
    void click(View view, float x, float y);
}
