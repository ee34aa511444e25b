package com.raltedor.pdf.drawer.listener;

/**
 * 插入 DrawView 的引用. optional.
 */
public interface DragViewAddListener {
    /**
     * Supplies a tag string for a DragView being added.
     */
    String setTag2DrawView();
}
