/*
 * Holds the state of one draggable view: its linked DragView and parent, its look (background,
 * delete icon, text), a tag, signature data and PDF page, a size, three coordinate pairs and
 * status flags. Each accessor only reads or writes its own field. Nothing here updates the linked
 * DragView, so a caller must push changes to the view itself. Serialization keeps the plain values
 * but drops the view, the parent and the bitmap, which come back null after deserializing.
 */
package com.raltedor.pdf.drawer.model;

import static com.raltedor.pdf.drawer.utils.Constants.DRAW_VIEW_HEIGHT;
import static com.raltedor.pdf.drawer.utils.Constants.DRAW_VIEW_WIDTH;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.raltedor.pdf.drawer.view.DragView;

import java.io.File;
import java.io.Serializable;

/**
 * DragView 的相关属性, 大部分属性都是为了提供给 listener , 方便用户更精准的控制.
 */
public class DrawBean implements Serializable{
    /**
     * Linked view; it is transient, so it must be set again after a serialized bean is restored.
     */
    private transient DragView dragView;
    /**
     * Drawable resource ids; both start at 0 until set.
     */
    private int dragViewBackground, dragViewDeleteIcon;
    private String dragViewText;
    private transient ViewGroup parentView;
    /**
     * Plain strings with no format checks; the page is kept as a string, not a number.
     */
    private String tag, signBase64, signPDFPage;
    /**
     * The signature may be held as bitmap, file or Base64 string. Each setter stores only its own
     * field, and nothing here converts between them. The bitmap, like the views, is not
     * serialized.
     */
    private transient Bitmap signBitmap;
    private File signFile;
    /**
     * Size starts at the shared 160 by 160 default, so a bean that never sets it still has a
     * nonzero size.
     */
    private int dragViewWidth = DRAW_VIEW_WIDTH, dragViewHeight = DRAW_VIEW_HEIGHT;
    /**
     * Three separate coordinate pairs, all starting at 0; each is written only by its own setter
     * and none is derived from another.
     */
    private float defaultPointX, defaultPointY,
            postX, postY,
            containerX, containerY;
    /**
     * Only enable starts true; the other four flags start false.
     */
    private boolean enable = true, isOverLap, isOwner, isSigned, isMemoryCache;

    public DragView getDragView() {
        return dragView;
    }

    /**
     * Holds a reference only; the view's own listeners and content are not set from this bean.
     */
    public void setDragView(DragView dragView) {
        this.dragView = dragView;
    }

    public int getDragViewBackground() {
        return dragViewBackground;
    }

    /**
     * 背景
     */
    public void setDragViewBackground(int dragViewBackground) {
        this.dragViewBackground = dragViewBackground;
    }

    public int getDragViewDeleteIcon() {
        return dragViewDeleteIcon;
    }

    /**
     * 删除按钮, 默认 R.drawable.ic_baseline_close_24
     */
    public void setDragViewDeleteIcon(int dragViewDeleteIcon) {
        this.dragViewDeleteIcon = dragViewDeleteIcon;
    }

    public String getDragViewText() {
        return dragViewText;
    }

    /**
     * 显示的 string
     */
    public void setDragViewText(String dragViewText) {
        this.dragViewText = dragViewText;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * Transient like the view, so it is lost on serialization.
     */
    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Stored as given; duplicate tags across beans are not checked here.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public Bitmap getSignBitmap() {
        return signBitmap;
    }

    public void setSignBitmap(Bitmap signBitmap) {
        this.signBitmap = signBitmap;
    }

    public File getSignFile() {
        return signFile;
    }

    public void setSignFile(File signFile) {
        this.signFile = signFile;
    }

    public String getSignBase64() {
        return signBase64;
    }

    public void setSignBase64(String signBase64) {
        this.signBase64 = signBase64;
    }

    public String getSignPDFPage() {
        return signPDFPage;
    }

    public void setSignPDFPage(String signPDFPage) {
        this.signPDFPage = signPDFPage;
    }

    public int getDragViewWidth() {
        return dragViewWidth;
    }

    /**
     * Any int is accepted, including zero or negative values; no range check is made.
     */
    public void setDragViewWidth(int dragViewWidth) {
        this.dragViewWidth = dragViewWidth;
    }

    public int getDragViewHeight() {
        return dragViewHeight;
    }

    public void setDragViewHeight(int dragViewHeight) {
        this.dragViewHeight = dragViewHeight;
    }

    public float getDefaultPointX() {
        return defaultPointX;
    }

    public void setDefaultPointX(float defaultPointX) {
        this.defaultPointX = defaultPointX;
    }

    public float getDefaultPointY() {
        return defaultPointY;
    }

    public void setDefaultPointY(float defaultPointY) {
        this.defaultPointY = defaultPointY;
    }

    public float getPostX() {
        return postX;
    }

    public void setPostX(float postX) {
        this.postX = postX;
    }

    public float getPostY() {
        return postY;
    }

    public void setPostY(float postY) {
        this.postY = postY;
    }

    public float getContainerX() {
        return containerX;
    }

    public void setContainerX(float containerX) {
        this.containerX = containerX;
    }

    public float getContainerY() {
        return containerY;
    }

    public void setContainerY(float containerY) {
        this.containerY = containerY;
    }

    public boolean isOverLap() {
        return isOverLap;
    }

    public void setOverLap(boolean overLap) {
        isOverLap = overLap;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public void setSigned(boolean signed) {
        isSigned = signed;
    }

    public boolean isMemoryCache() {
        return isMemoryCache;
    }

    public void setMemoryCache(boolean memoryCache) {
        isMemoryCache = memoryCache;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Stores the flag only; it does not call DragView.enable on the linked view.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
