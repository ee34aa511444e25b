package com.raltedor.pdf.drawer.listener;

import com.raltedor.pdf.drawer.view.DragView;

/**
 * DragView 的 move callback. optional. 实现这个接口的用途是获得移动后的坐标.
 */
public interface OnChildMovedListener {
    /**
     * x and y are the view's getX and getY after the drag.
     */
    void onMove(DragView child, float x, float y);
}
