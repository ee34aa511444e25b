/*
 * Shared constants: DrawBean takes its 160 by 160 default view size from here, and the cache limit
 * works out to 104,857,600 bytes.
 */
package com.raltedor.pdf.drawer.utils;

public class Constants {
    public static final String LOG_TAG = "pdfDrawer >>> ";

    public static final int DRAW_VIEW_WIDTH = 160, DRAW_VIEW_HEIGHT = 160;
    public static final int PDF_RATIO_WIDTH = 600, PDF_RATIO_HEIGHT = 840;
    public static final int CACHE_MAX_SIZE = 100 * 1024 * 1024;
    public static final int VIEW_COUNT = 9;
    public static final String TAG_PREFIX = "drag_view_";
    public static final String TAG_SUFFIX = "_";
    public static final String TAG_APPEND = "-";
}
