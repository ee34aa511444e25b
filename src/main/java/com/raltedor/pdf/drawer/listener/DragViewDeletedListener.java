/*
 * Callback that DragView calls when its delete icon is clicked.
 */
package com.raltedor.pdf.drawer.listener;

import com.raltedor.pdf.drawer.view.DragView;

public interface DragViewDeletedListener {
    boolean deleted(DragView dragView);
}
