package com.raltedor.pdf.drawer.listener;

import android.view.View;

/**
 * DragView 的 click callback.
 */
public interface OnChildClickListener {
    /**
     * Called on ACTION_UP when the press is not counted as a move.
     */
    void onClick(View child);
}
