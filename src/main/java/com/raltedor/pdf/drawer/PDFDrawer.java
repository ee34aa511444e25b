/*
 * Keeps one process-wide drawer that places draggable views over a PDF page in a parent layout,
 * and converts their positions between PDF units and container pixels. A Builder collects sizes,
 * the page, listeners and per-page DrawBean data. initSignDataSource loads that data into a fresh
 * memory cache and can turn bottom-left PDF points into top-left container points, while create
 * builds a new PDFDrawerEngine from the options. Calling initSignDataSource before create lets the
 * engine share the loaded cache. The other public methods log and bail out when the engine or
 * cache is unset, and otherwise delegate by page or tag; getAllDragViews maps container positions
 * back to PDF units.
 */
package com.raltedor.pdf.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.raltedor.pdf.drawer.cache.DragsMemoryCache;
import com.raltedor.pdf.drawer.cache.MemoryCache;
import com.raltedor.pdf.drawer.engine.PDFDrawerEngine;
import com.raltedor.pdf.drawer.listener.DragViewAddListener;
import com.raltedor.pdf.drawer.listener.DragViewDeletedListener;
import com.raltedor.pdf.drawer.listener.OnChildClickListener;
import com.raltedor.pdf.drawer.listener.OnChildMovedListener;
import com.raltedor.pdf.drawer.listener.OutSiteClickListener;
import com.raltedor.pdf.drawer.listener.OverlapListener;
import com.raltedor.pdf.drawer.model.DrawBean;
import com.raltedor.pdf.drawer.model.DrawOption;
import com.raltedor.pdf.drawer.utils.Constants;
import com.raltedor.pdf.drawer.view.DragView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PDFDrawer {

    private static final String TAG = Constants.LOG_TAG;

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile PDFDrawer instance;
    /**
     * Replaced by a new engine on every create() and null until the first one; while null, the
     * engine-backed methods do nothing or return null.
     */
    private PDFDrawerEngine engine;
    /**
     * Set only by initSignDataSource, which replaces it each time, and reused by create() when
     * present; while null, the page and map getters return null.
     */
    private MemoryCache memoryCache;

    private PDFDrawer() {
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads that both saw null from each building one.
     */
    public static PDFDrawer getInstance() {
        if (instance == null) {
            synchronized (PDFDrawer.class) {
                if (instance == null) {
                    instance = new PDFDrawer();
                }
            }
        }
        return instance;
    }

    /**
     * Each call gives a new Builder; nothing reaches the singleton until create() or
     * initSignDataSource() is called on it.
     */
    public static Builder with(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * The ratio pair is the page size in PDF units, and pixels per unit is the parent size
         * divided by it; initSignDataSource swaps a zero for the default, while create passes it
         * through unchanged.
         */
        private int pdfRatioWidth = Constants.PDF_RATIO_WIDTH;
        private int pdfRatioHeight = Constants.PDF_RATIO_HEIGHT;
        private ViewGroup parentView; //必须值
        /**
         * Stays 0 when never set.
         */
        private int currentPDFPage;
        private int defaultWidth = Constants.DRAW_VIEW_WIDTH;
        private int defaultHeight = Constants.DRAW_VIEW_HEIGHT;
        private boolean openOverlapListener = true;
        private OutSiteClickListener outSiteClickListener;
        private OnChildClickListener childClickListener;
        private OnChildMovedListener childMovedListener;
        private DragViewDeletedListener deletedListener;
        private OverlapListener overlapListener;
        private DragViewAddListener addListener;
        //不处理坐标系原点转换问题（默认：原点在屏幕的左上角）
        private Map<Integer, List<DrawBean>> dataSource;
        /**
         * Default false, so initSignDataSource stores the points without converting them.
         */
        private boolean isReverse;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder pdfRatioWidth(int pdfRatioWidth) {
            this.pdfRatioWidth = pdfRatioWidth;
            return this;
        }

        public Builder pdfRatioHeight(int pdfRatioHeight) {
            this.pdfRatioHeight = pdfRatioHeight;
            return this;
        }

        /**
         * Accepts only a RelativeLayout, although the field can hold any ViewGroup.
         */
        public Builder parentView(RelativeLayout parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder currentPDFPage(int currentPDFPage) {
            this.currentPDFPage = currentPDFPage;
            return this;
        }

        public Builder defaultWidth(int defaultWidth) {
            this.defaultWidth = defaultWidth;
            return this;
        }

        public Builder defaultHeight(int defaultHeight) {
            this.defaultHeight = defaultHeight;
            return this;
        }

        public Builder openOverlapListener(boolean openOverlapListener) {
            this.openOverlapListener = openOverlapListener;
            return this;
        }

        public Builder outSiteClickListener(OutSiteClickListener outSiteClickListener) {
            this.outSiteClickListener = outSiteClickListener;
            return this;
        }

        public Builder childClickListener(OnChildClickListener childClickListener) {
            this.childClickListener = childClickListener;
            return this;
        }

        public Builder childMovedListener(OnChildMovedListener childMovedListener) {
            this.childMovedListener = childMovedListener;
            return this;
        }

        public Builder deletedListener(DragViewDeletedListener deletedListener) {
            this.deletedListener = deletedListener;
            return this;
        }

        public Builder overlapListener(OverlapListener overlapListener) {
            this.overlapListener = overlapListener;
            return this;
        }

        public Builder addListener(DragViewAddListener addListener) {
            this.addListener = addListener;
            return this;
        }

        /**
         * Keys are page numbers and each list holds that page's beans; only initSignDataSource
         * reads this map.
         */
        public Builder dataSource(@NonNull Map<Integer, List<DrawBean>> dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /**
         * When true, initSignDataSource treats bean points as PDF points with a bottom-left origin
         * and rewrites them as container positions.
         */
        public Builder pointXYReverse(boolean isReverse) {
            this.isReverse = isReverse;
            return this;
        }

        /**
         * Builds the option and a new engine on the singleton; call initSignDataSource first if
         * the engine should use the loaded cache.
         */
        public void create() {
            PDFDrawer.getInstance().values(this);
        }

        /**
         * With no data source nothing happens and the old cache stays; zero ratios fall back to
         * defaults; a missing parent view is only logged and loading goes on.
         */
        public void initSignDataSource() {
            if (dataSource == null) {
                Log.e(TAG, "data source is null!");
                return;
            }
            if (pdfRatioWidth == 0) {
                Log.e(TAG, "create default value is Constants.PDF_RATIO_WIDTH");
                pdfRatioWidth = Constants.PDF_RATIO_WIDTH;
            }
            if (pdfRatioHeight == 0) {
                Log.e(TAG, "create default value is Constants.PDF_RATIO_HEIGHT");
                pdfRatioHeight = Constants.PDF_RATIO_HEIGHT;
            }
            if (parentView == null) {
                Log.e(TAG, "parent view is null!");
            }
            PDFDrawer.getInstance().initSignDataSource(this);
        }

    }


    /**
     * Copies every builder setting except the data source and the reverse flag into a new
     * DrawOption, then replaces the engine.
     */
    private void values(Builder builder) {
        DrawOption option = new DrawOption();
        option.setPdfRatioWidth(builder.pdfRatioWidth);
        option.setPdfRatioHeight(builder.pdfRatioHeight);
        option.setParentView(builder.parentView);
        option.setCurrentPDFPage(builder.currentPDFPage);
        option.setDefaultWidth(builder.defaultWidth);
        option.setDefaultHeight(builder.defaultHeight);
        // Shares the cache loaded by initSignDataSource; without one, the option gets its own new
        // cache and the memoryCache field stays null.
        option.setMemoryCache(memoryCache == null ? new DragsMemoryCache() : memoryCache);
        option.setOpenOverlapListener(builder.openOverlapListener);
        option.setOutSiteClickListener(builder.outSiteClickListener);
        option.setChildClickListener(builder.childClickListener);
        option.setChildMovedListener(builder.childMovedListener);
        option.setDeletedListener(builder.deletedListener);
        option.setOverlapListener(builder.overlapListener);
        option.setAddListener(builder.addListener);
        engine = new PDFDrawerEngine(builder.context, option);
    }

    /**
     * Always starts from a new empty cache, so earlier pages are dropped even when the new map is
     * empty.
     */
    private void initSignDataSource(Builder builder){
        memoryCache = new DragsMemoryCache();
        if (builder.dataSource.isEmpty()){
            return;
        }
        for (Integer p : builder.dataSource.keySet()) {
            List<DrawBean> beanList = builder.dataSource.get(p);
            // A page mapped to null is stored with an empty list instead.
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            memoryCache.put(p, beanList);
        }
        //PDF坐标（原点在左下角）映射为容器中组件的坐标
        if(!builder.isReverse){
            return;
        }
        int pdfRatioWidth = builder.pdfRatioWidth;
        int pdfRatioHeight = builder.pdfRatioHeight;
        // Reads the laid-out size, which is 0 if the view has not been measured yet.
        float parentWidth = builder.parentView.getWidth();
        float parentHeight = builder.parentView.getHeight();
        // Before layout, falls back to the screen width and the height the ratio gives at that
        // width, e.g. 1080 px wide with a 500 by 700 ratio gives 1080 / 500 * 700 = 1512 px.
        if (parentWidth == 0 || parentHeight == 0) {
            DisplayMetrics dm = builder.context.getResources().getDisplayMetrics();
            parentWidth = dm.widthPixels;
            parentHeight = (parentWidth / pdfRatioWidth) * pdfRatioHeight;
        }
        // As in getAllDragViews, the page is no taller than the PDF's shape at the parent width.
        parentHeight = Math.min(parentHeight, parentWidth / pdfRatioWidth * pdfRatioHeight);
        // Each point is scaled to pixels and shifted by half the view size so it becomes the
        // view's centre, with Y flipped from bottom-up to top-down. With parent 1000 by 1400,
        // ratio 500 by 700 (2 px per unit), point (100, 100) and view 80 by 60: X = 200 - 40 =
        // 160, Y = 1400 - (200 + 30) = 1170.
        for (List<DrawBean> beans : memoryCache.getDataSource().values()) {
            for (DrawBean bean : beans) {
                float postX = bean.getDefaultPointX();
                float postY = bean.getDefaultPointY();
                // Negative coordinates are taken by magnitude, so -100 is placed like 100.
                if (postX < 0) {
                    postX = Math.abs(postX);
                }
                if (postY < 0) {
                    postY = Math.abs(postY);
                }
                float containerX = ((postX * (parentWidth / pdfRatioWidth)) - (bean.getDragViewWidth() / 2.0F));
                float containerY = parentHeight - ((postY * (parentHeight / pdfRatioHeight)) + (bean.getDragViewHeight() / 2.0F));
                // Only the upper edge is capped; a result below 0 is kept as it is.
                if (containerX >= parentWidth) {
                    containerX = parentWidth;
                }
                if (containerY >= parentHeight) {
                    containerY = parentHeight;
                }
                // The converted pixels replace the PDF values in the bean's default point.
                bean.setDefaultPointX(containerX);
                bean.setDefaultPointY(containerY);
            }
        }
    }

    /**
     * Logs, then reports whether the engine is missing; every engine-backed public method returns
     * early on true.
     */
    private boolean engineIsNull() {
        if (engine == null) {
            Log.e(TAG, "drawer engine is null!");
        }
        return engine == null;
    }

    private boolean memoryCacheIsNull() {
        if (memoryCache == null) {
            Log.e(TAG, "memory cache is null!");
        }
        return memoryCache == null;
    }

    /**
     * Null when no data was loaded; otherwise whatever the cache holds for that page.
     */
    public List<DrawBean> getDragViewsFromPage(int page) {
        if (memoryCacheIsNull()) {
            return null;
        }
        return memoryCache.get(page);
    }

    /**
     * Returns the cached map with no coordinate conversion.
     */
    public Map<Integer, List<DrawBean>> getAllDragViewsForOriginal() {
        if (memoryCacheIsNull()) {
            return null;
        }
        return memoryCache.getDataSource();
    }

    /**
     * @param isReverse 参考坐标系 true 左下角 false 左上角
     */
    public Map<Integer, List<DrawBean>> getAllDragViews(boolean isReverse) {
        // Both are needed, because the scale comes from the current size of the engine option's
        // parent view.
        if (memoryCacheIsNull() || engineIsNull()) {
            return null;
        }
        if (engine.getOption() == null) {
            return null;
        }
        // This is the parent view given to the builder passed to create; its size now, not at load
        // time, sets the scale.
        float parentWidth = engine.getOption().getParentView().getWidth();
        float parentHeight = engine.getOption().getParentView().getHeight();
        int pdfRatioWidth = engine.getOption().getPdfRatioWidth();
        int pdfRatioHeight = engine.getOption().getPdfRatioHeight();
        // The height the page would have at the parent's width, e.g. 1000 / 500 * 700 = 1400 px;
        // it caps both the parent height and each bean's Y.
        float pdfMaxHeight = parentWidth / pdfRatioWidth * pdfRatioHeight;
        Map<Integer, List<DrawBean>> dataSource = memoryCache.getDataSource();
        // An empty map is returned as is.
        if (dataSource.isEmpty()) {
            return dataSource;
        }
        for (List<DrawBean> beans : dataSource.values()) {
            for (DrawBean bean : beans) {
                float containerX = bean.getContainerX();
                float containerY = bean.getContainerY();
                //容错，处理超出边界，取最大坐标值
                if (parentHeight >= pdfMaxHeight) {
                    parentHeight = pdfMaxHeight;
                }
                if (containerY >= pdfMaxHeight) {
                    containerY = pdfMaxHeight;
                }
                //控件上的值与生成文件中的值，是相反的，这里需要做一个转换
                bean.setPostX((containerX + (bean.getDragViewWidth() / 2.0F)) / (parentWidth / pdfRatioWidth));
                containerY = containerY + (bean.getDragViewHeight() / 2.0F);
                // Measured up from the page bottom: (1400 - (1170 + 30)) / 2 = 100, matching the
                // loaded point; the top-left branch gives (1170 + 30) / 2 = 600.
                if (isReverse) {
                    bean.setPostY((parentHeight - containerY) / (parentHeight / pdfRatioHeight));
                } else {
                    bean.setPostY(containerY / (parentHeight / pdfRatioHeight));
                }
            }
        }
        // Returns the map obtained from the cache, its beans now carrying post values.
        return dataSource;
    }

    /**
     * Looks the bean up by page and tag; nothing happens when no bean matches.
     */
    public void isOverlap(int page, @NonNull String tag) {
        if (engineIsNull() || memoryCacheIsNull()) {
            return;
        }
        DrawBean bean = memoryCache.getDataByTag(page, tag);
        if (bean != null) {
            engine.isOverlap(bean);
        }
    }

    /**
     * Tag lookups go through the engine, and an unknown tag is ignored silently.
     */
    public void enable(@NonNull String tag, boolean enable) {
        if (engineIsNull()) {
            return;
        }
        DragView view = engine.getDragViewByTag(tag);
        if (view != null) {
            view.enable(enable);
        }
    }

    /**
     * Returns null both when the engine is missing and when no view has this tag.
     */
    public TextView getTextView(@NonNull String tag) {
        if (engineIsNull()) {
            return null;
        }
        DragView view = engine.getDragViewByTag(tag);
        return view != null ? view.getTextView() : null;
    }

    public ImageView getImageView(@NonNull String tag) {
        if (engineIsNull()) {
            return null;
        }
        DragView view = engine.getDragViewByTag(tag);
        return view != null ? view.getImageView() : null;
    }

    public ImageView getDeleteImg(@NonNull String tag) {
        if (engineIsNull()) {
            return null;
        }
        DragView view = engine.getDragViewByTag(tag);
        return view != null ? view.getDeleteImg() : null;
    }

    public void setDragViewBackgroundResource(@NonNull String tag, @DrawableRes int drawable) {
        if (engineIsNull()) {
            return;
        }
        DragView view = engine.getDragViewByTag(tag);
        if (view != null) {
            view.setDragViewBackgroundResource(drawable);
        }
    }

    public void setDragViewDeleteIcon(@NonNull String tag, @DrawableRes int drawable) {
        if (engineIsNull()) {
            return;
        }
        DragView view = engine.getDragViewByTag(tag);
        if (view != null) {
            view.setDeleteIcon(drawable);
        }
    }

    /**
     * x and y are passed to the engine unchanged.
     */
    public void addDragView(float x, float y, String tag) {
        if (engineIsNull()) {
            return;
        }
        engine.addDragView(x, y, tag);
    }

    public void setSignBitmap(@NonNull String tag, @NonNull Bitmap bitmap) {
        if (engineIsNull()) {
            return;
        }
        DragView view = engine.getDragViewByTag(tag);
        if (view != null) {
            view.setSignBitmap(bitmap);
        }
    }

    /**
     * Null when no engine exists; otherwise the engine makes the tag.
     */
    public String generatorRandomTag() {
        if (engineIsNull()) {
            return null;
        }
        return engine.generatorRandomTag();
    }

    public String generatorUUIDTag() {
        if (engineIsNull()) {
            return null;
        }
        return engine.generatorUUIDTag();
    }

    public void removeDragViewAndData(@NonNull String tag) {
        if (engineIsNull()) {
            return;
        }
        engine.removeDragViewAndData(tag);
    }

    public void removeAllDragViews() {
        if (engineIsNull()) {
            return;
        }
        engine.removeAllDragViews();
    }

    /**
     * The release calls only forward to the engine and leave the memoryCache field itself
     * unchanged.
     */
    public void recycleMemoryByTag(int page, @NonNull String tag) {
        if (engineIsNull()) {
            return;
        }
        engine.recycleMemoryByTag(page, tag);
    }

    public void recycleMemoryByPage(int page) {
        if (engineIsNull()) {
            return;
        }
        engine.recycleMemoryByPage(page);
    }

    public void recycleAllMemory() {
        if (engineIsNull()) {
            return;
        }
        engine.recycleAllMemory();
    }

}
