/*
 * Carries the settings and callbacks handed to the drawing layer: PDF ratio size, default view
 * size, current page, an overlap switch, the parent view, a memory cache and six optional
 * listeners. Each getter and setter only touches its own field. When serialized, only the five
 * ints and the overlap switch survive. The parent view, the cache and the listeners are transient
 * and come back as null.
 */
package com.raltedor.pdf.drawer.model;

import android.view.ViewGroup;

import com.raltedor.pdf.drawer.cache.MemoryCache;
import com.raltedor.pdf.drawer.listener.DragViewAddListener;
import com.raltedor.pdf.drawer.listener.DragViewDeletedListener;
import com.raltedor.pdf.drawer.listener.OnChildClickListener;
import com.raltedor.pdf.drawer.listener.OnChildMovedListener;
import com.raltedor.pdf.drawer.listener.OutSiteClickListener;
import com.raltedor.pdf.drawer.listener.OverlapListener;

import java.io.Serializable;

/**
 * 初始相关参数 和 回调.
 */
public class DrawOption implements Serializable {
    /**
     * All five ints start at 0, not at the PDF_RATIO or DRAW_VIEW defaults in Constants, so a
     * caller that skips a setter gets 0.
     */
    private int pdfRatioWidth, pdfRatioHeight, defaultWidth, defaultHeight,
            currentPDFPage;
    /**
     * Starts false; it is a separate field from overlapListener, and setting one does not set the
     * other.
     */
    private boolean openOverlapListener;
    /**
     * Transient, so after deserializing it is null and must be set again.
     */
    private transient ViewGroup parentView;
    /**
     * The cache and every listener below are optional and stay null until set, so readers must
     * check for null. Like the parent view, they are not serialized.
     */
    private transient MemoryCache memoryCache;
    private transient DragViewAddListener addListener;
    private transient DragViewDeletedListener deletedListener;
    private transient OnChildClickListener childClickListener;
    private transient OnChildMovedListener childMovedListener;
    private transient OutSiteClickListener outSiteClickListener;
    private transient OverlapListener overlapListener;

    public int getPdfRatioWidth() {
        return pdfRatioWidth;
    }

    /**
     * @param pdfRatioWidth pdf 的宽度
     */
    public void setPdfRatioWidth(int pdfRatioWidth) {
        // No range check is made; 0 or a negative width is stored as is.
        this.pdfRatioWidth = pdfRatioWidth;
    }

    public int getPdfRatioHeight() {
        return pdfRatioHeight;
    }

    /**
     * @param pdfRatioHeight pdf 的高度
     */
    public void setPdfRatioHeight(int pdfRatioHeight) {
        this.pdfRatioHeight = pdfRatioHeight;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public int getCurrentPDFPage() {
        return currentPDFPage;
    }

    public void setCurrentPDFPage(int currentPDFPage) {
        // Stored as given, with no bounds check against any page count.
        this.currentPDFPage = currentPDFPage;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public void setMemoryCache(MemoryCache memoryCache) {
        // Replaces any cache set earlier; the old one is no longer referenced here.
        this.memoryCache = memoryCache;
    }

    public boolean isOpenOverlapListener() {
        return openOverlapListener;
    }

    public void setOpenOverlapListener(boolean openOverlapListener) {
        this.openOverlapListener = openOverlapListener;
    }

    public OutSiteClickListener getOutSiteClickListener() {
        return outSiteClickListener;
    }

    public void setOutSiteClickListener(OutSiteClickListener outSiteClickListener) {
        this.outSiteClickListener = outSiteClickListener;
    }

    public OnChildClickListener getChildClickListener() {
        return childClickListener;
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        // Stored here only; nothing in this class passes it to a DragView, which has its own
        // setter.
        this.childClickListener = childClickListener;
    }

    public OnChildMovedListener getChildMovedListener() {
        return childMovedListener;
    }

    public void setChildMovedListener(OnChildMovedListener childMovedListener) {
        this.childMovedListener = childMovedListener;
    }

    public DragViewDeletedListener getDeletedListener() {
        return deletedListener;
    }

    public void setDeletedListener(DragViewDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    public OverlapListener getOverlapListener() {
        return overlapListener;
    }

    public void setOverlapListener(OverlapListener overlapListener) {
        // Setting it does not change openOverlapListener, which keeps its own value.
        this.overlapListener = overlapListener;
    }

    public DragViewAddListener getAddListener() {
        return addListener;
    }

    public void setAddListener(DragViewAddListener addListener) {
        // Only the latest listener is kept; each setter overwrites the field rather than adding to
        // a list.
        this.addListener = addListener;
    }
}
