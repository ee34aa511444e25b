/*
 * Shows draggable DragView children on a parent ViewGroup for one PDF page and keeps their
 * DrawBean records in the option's MemoryCache under that page number. Construction rebuilds views
 * from the cached beans, then hooks the parent's touch events so that a tap can add a new view
 * under a tag from the add listener. After views are built or added, updateDragViewListener wires
 * click, move and delete callbacks; moves write the new position back into the cached bean and can
 * trigger the rectangle overlap check. recycleAllMemory clears the cache and nulls the option, and
 * the callbacks test for that null before acting.
 */
package com.raltedor.pdf.drawer.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.raltedor.pdf.drawer.cache.MemoryCache;
import com.raltedor.pdf.drawer.model.DrawBean;
import com.raltedor.pdf.drawer.model.DrawOption;
import com.raltedor.pdf.drawer.utils.Constants;
import com.raltedor.pdf.drawer.utils.GeneratorTagUtils;
import com.raltedor.pdf.drawer.view.DragView;

import java.util.ArrayList;
import java.util.List;

public class PDFDrawerEngine {

    private final Context context;
    /**
     * Fixed at construction; every cache read and write in this engine uses it as the key.
     */
    private final int currentPDFPage;
    private final MemoryCache memoryCache;
    private DrawOption option;
    /**
     * Holds the deleted listener's last answer, and as a field it keeps that value between
     * deletions.
     */
    private boolean sureDelete;

    /**
     * Fields must be set before initDataSource, which reads memoryCache and currentPDFPage; the
     * parent's touch listener is installed only after the cached views exist.
     */
    public PDFDrawerEngine(@NonNull Context context, @NonNull DrawOption option) {
        this.context = context;
        this.option = option;
        this.memoryCache = option.getMemoryCache();
        this.currentPDFPage = option.getCurrentPDFPage();
        initDataSource();
        parentTouch();
    }

    /**
     * 初始化视图数据源
     * 考虑到在很多时候可能出现，一个PDF页上有多个拖拽视图，而且可能出现重叠的问题
     * 这里会首先检测缓存中是否缓存了数据，然后从中初始化dragView
     * 保证View已经添加在了parentView中，这里会每次都更新dragView的集合，但是缓存中的数据只会第一次缓存然后更新
     */
    private void initDataSource() {
        // An empty cache is only logged; setup continues.
        if (memoryCache.getDataSource() == null || memoryCache.getDataSource().isEmpty()) {
            Log.e(Constants.LOG_TAG, "memory cache data source is null!");
        }
        if (parentViewIsNull()) {
            return;
        }
        // A page with no cache entry yields an empty new list, so nothing is drawn for it.
        List<DrawBean> memoryDrags = getDragsFromMap();
        // 先清空parentView上的所有DragView，然后再添加
        removeAllDragViews();
        // dragViews size 须小于 9
        if (verifyDragSize(memoryDrags.size())) {
            // createDragViews puts the rebuilt list back under the page, and only then can
            // updateDragViewListener find beans to wire.
            createDragViews(memoryDrags);
            updateDragViewListener();
        }
    }

    /**
     * A bean with isMemoryCache true is only repositioned at its container point and kept. Any
     * other bean is rebuilt as a new cached bean. put then replaces the page's list with these.
     */
    private void createDragViews(List<DrawBean> drags) {
        List<DrawBean> memoryDrags = new ArrayList<>();
        // For each drag, an existing view is reused when present; otherwise a new one is made and
        // added to the parent.
        for (DrawBean drag : drags) {
            DrawBean bean = new DrawBean();
            DragView dragView = drag.getDragView();
            if (dragView == null) {
                dragView = new DragView(context);
            }
            // A missing tag is replaced by a random one so the view and its record can still be
            // matched by tag later.
            if (TextUtils.isEmpty(drag.getTag())) {
                Log.e(Constants.LOG_TAG, "init drags to generator tag");
                String tag = generatorRandomTag();
                dragView.setTag(tag);
                bean.setTag(tag);
            } else {
                dragView.setTag(drag.getTag());
                bean.setTag(drag.getTag());
            }

            //这里加入签名可能存在多种情况！！！
            //1-本机上传的签名 (已经处理好)
            //2-获取到其它客户端的签名并生成展示在当前客户端上(已经处理好)
            //3-只做展示不做操作 这里刚好造成了数据的缺失，还没来的及处理
            if (drag.isSigned()) {
                bean.setSigned(true);
                // A drag signed by someone else is disabled on both the original and the new
                // record, so whichever one is stored, updateDragViewListener skips it and it gets
                // no callbacks.
                if (!drag.isOwner()) {
                    drag.setEnable(false);
                    bean.setEnable(false);
                    dragView.setDeleteVisible(false);
                    dragView.enable(false);
                } else {
                    bean.setOwner(true);
                }
            }

            if (drag.getSignBitmap() != null) {
                dragView.setSignBitmap(drag.getSignBitmap());
                bean.setSignBitmap(drag.getSignBitmap());
            }

            // A drag already in the cache goes back to its last dragged position, and the original
            // object is kept in the list.
            if (drag.isMemoryCache()) {
                dragView.setTranslationX(drag.getContainerX());
                dragView.setTranslationY(drag.getContainerY());
                memoryDrags.add(drag);
            } else {
                if (drag.getDragViewBackground() != 0) {
                    dragView.setDragViewBackgroundResource(drag.getDragViewBackground());
                }

                if (drag.getDragViewDeleteIcon() != 0) {
                    dragView.setDeleteIcon(drag.getDragViewDeleteIcon());
                }

                if (!TextUtils.isEmpty(drag.getDragViewText())) {
                    dragView.setText(drag.getDragViewText());
                }

                // A new drag starts at its default point, and its container position starts equal
                // to it, so later moves begin from there.
                dragView.setTranslationX(drag.getDefaultPointX());
                dragView.setTranslationY(drag.getDefaultPointY());

                bean.setMemoryCache(true);
                bean.setDragView(dragView);
                bean.setParentView(option.getParentView());
                //领主可定义view的位置与尺寸
                bean.setDefaultPointX(drag.getDefaultPointX());
                bean.setDefaultPointY(drag.getDefaultPointY());
                bean.setContainerX(drag.getDefaultPointX());
                bean.setContainerY(drag.getDefaultPointY());
                bean.setDragViewWidth(drag.getDragViewWidth());
                bean.setDragViewHeight(drag.getDragViewHeight());

                memoryDrags.add(bean);
            }

            // The view is added before its layout params are read, because the parent supplies
            // default params when adding a view that has none.
            option.getParentView().addView(dragView);

            ViewGroup.LayoutParams params = dragView.getLayoutParams();
            //领主可定义view的位置与尺寸
            params.width = drag.getDragViewWidth();
            params.height = drag.getDragViewHeight();
            dragView.setLayoutParams(params);
        }
        // If no drags were given, the cache is left untouched and the page stays absent.
        if (!memoryDrags.isEmpty()) {
            memoryCache.put(currentPDFPage, memoryDrags);
        }
    }

    /**
     * 监听parent的点击事件，点击parent的空白区域时，若添加监听返回的tag不为空就添加dragView
     * 这里监听的事件不建议做复杂的操作，保证每次的逻辑顺序
     */
    @SuppressLint("ClickableViewAccessibility")
    private void parentTouch() {
        if (parentViewIsNull()) {
            return;
        }
        // Returning true consumes every event, including ACTION_DOWN, which the parent needs in
        // order to receive the later ACTION_UP.
        option.getParentView().setOnTouchListener((v, event) -> {
            // After recycleAllMemory the option is gone and the touch is let through.
            if (option == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (option.getOutSiteClickListener() != null) {
                        option.getOutSiteClickListener().click(v, event.getX(), event.getY());
                    }
                    if (option.getAddListener() != null) {
                        String newTag = option.getAddListener().setTag2DrawView();
                        // The add listener chooses the tag; an empty answer means no view is added
                        // for this tap.
                        if (!TextUtils.isEmpty(newTag)) {
                            addDragView(event.getX(), event.getY(), newTag);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * 新建一个dragView，同时存进缓存
     * 此处提供一个默认的逻辑基础
     *
     * @param x
     * @param y
     * @param newTag 为空时生成UUID tag
     */
    public void addDragView(float x, float y, String newTag) {
        List<DrawBean> drags = getDragsFromMap();
        // The limit is checked against the count after adding: a page with VIEW_COUNT - 2 views
        // can take one more, but a page with VIEW_COUNT - 1 cannot.
        if (parentViewIsNull() || !verifyDragSize(drags.size() + 1)) {
            return;
        }

        DragView dragView = new DragView(context);
        DrawBean bean = new DrawBean();
        if (TextUtils.isEmpty(newTag)) {
            // A missing tag gets a UUID-based one.
            newTag = generatorUUIDTag();
        }
        dragView.setTag(newTag);
        // Shifting by half the default size centres the view on the touch point, e.g. width 200
        // and x = 300 give translationX 200.
        dragView.setTranslationX(x - (option.getDefaultWidth() >> 1));
        dragView.setTranslationY(y - (option.getDefaultHeight() >> 1));

        option.getParentView().addView(dragView);

        ViewGroup.LayoutParams params = dragView.getLayoutParams();
        params.width = option.getDefaultWidth();
        params.height = option.getDefaultHeight();
        dragView.setLayoutParams(params);

        bean.setTag(newTag);
        bean.setMemoryCache(true);
        bean.setParentView(option.getParentView());
        // The default point is the touch point clamped at zero, e.g. x = -10 stores 0, while the
        // container position is the view's top-left corner and may be negative.
        bean.setDefaultPointX(x < 0 ? 0 : x);
        bean.setDefaultPointY(y < 0 ? 0 : y);
        bean.setContainerX(x - (option.getDefaultWidth() >> 1));
        bean.setContainerY(y - (option.getDefaultHeight() >> 1));
        bean.setDragViewWidth(option.getDefaultWidth());
        bean.setDragViewHeight(option.getDefaultHeight());
        bean.setDragView(dragView);
        // addDrag2Collections creates the page's list if it is absent, so the first add on a page
        // makes the page appear in the cache.
        memoryCache.addDrag2Collections(currentPDFPage, bean);

        //内存设置完同步更新一下监听器
        updateDragViewListener();
        if (option.isOpenOverlapListener()) {
            isOverlap(bean);
        }
    }

    /**
     * 更新dragView的监听器，这里做了几方面工作：
     * 1-切换成暴露给领主的监听器
     * 2-dragView的移动监听中，同步更新最新的位置
     */
    private void updateDragViewListener() {
        // Runs after every add, so each enabled bean on the page, old or new, has its callbacks
        // set again.
        int childCount = getDragsFromMap().size();
        for (int i = 0; i < childCount; i++) {
            DrawBean bean = getDragsFromMap().get(i);
            if (bean.isEnable()) {
                bean.getDragView().setChildClickListener(view -> {
                    if (option != null && option.getChildClickListener() != null) {
                        option.getChildClickListener().onClick(view);
                    }
                });

                bean.getDragView().setChildMovedListener((view, x, y) -> {
                    //同步缓存的最新位置信息
                    bean.setContainerX(x);
                    bean.setContainerY(y);
                    if (option != null && option.getChildMovedListener() != null) {
                        option.getChildMovedListener().onMove(view, x, y);
                    }
                    if (option != null && option.isOpenOverlapListener()) {
                        isOverlap(bean);
                    }
                });

                // With a deleted listener, its boolean answer decides whether the view and record
                // are removed; without one, they are removed at once. The callback always returns
                // false.
                bean.getDragView().setDeletedListener(view -> {
                    // After recycleAllMemory the option is gone and nothing is deleted.
                    if (option == null) {
                        return false;
                    }
                    if (option.getDeletedListener() != null) {
                        sureDelete = option.getDeletedListener().deleted(view);
                    } else {
                        removeDragViewAndData(view);
                    }
                    if (sureDelete) {
                        removeDragViewAndData(view);
                    }
                    return false;
                });
            }
        }
    }

    /**
     * The fallback list is not in the cache, so callers adding to it change nothing stored.
     */
    private List<DrawBean> getDragsFromMap() {
        if (verifyDrawBeans()) {
            return memoryCache.get(currentPDFPage);
        }
        return new ArrayList<>();
    }

    public DragView getDragViewByTag(@NonNull String tag) {
        List<DrawBean> drags = getDragsFromMap();
        for (DrawBean bean : drags) {
            // Matching uses the view's tag rather than the bean's.
            if (tag.equals(bean.getDragView().getTag())) {
                return bean.getDragView();
            }
        }
        return null;
    }

    /**
     * 初始化缓存的集合，有可能为空，dragView集合不能为null，且有当前需展示PDF页码的key
     *
     * @return
     */
    private boolean verifyDragViews() {
        // getDataSource gives a copy of the map, which is enough for a key check.
        if (!memoryCache.getDataSource().containsKey(currentPDFPage)) {
            Log.e(Constants.LOG_TAG, "dragViews don't contains currentPDFPage!");
            return false;
        }
        return true;
    }

    /**
     * drawBeans可能为空
     *
     * @return
     */
    private boolean verifyDrawBeans() {
        if (!verifyDragViews()) {
            return false;
        }
        // This get also marks the page as recently used in the cache.
        List<DrawBean> drags = memoryCache.get(currentPDFPage);
        if (drags == null) {
            Log.e(Constants.LOG_TAG, "drawBeans is null!");
            return false;
        }
        return true;
    }

    public String generatorRandomTag() {
        // Tags embed the page number between the prefix and suffix, followed by a generated part.
        return Constants.TAG_PREFIX + currentPDFPage + Constants.TAG_SUFFIX + GeneratorTagUtils.generatorTagSuffix();
    }

    public String generatorUUIDTag() {
        return Constants.TAG_PREFIX + currentPDFPage + Constants.TAG_SUFFIX + GeneratorTagUtils.generatorUUIDTagSuffix();
    }

    private boolean parentViewIsNull() {
        if (option.getParentView() == null) {
            Log.e(Constants.LOG_TAG, "parent view is null!");
        }
        return option.getParentView() == null;
    }

    private boolean verifyDragSize(int size) {
        if (size >= Constants.VIEW_COUNT) {
            Log.e(Constants.LOG_TAG, "dragViews size out maximum in current PDF page!");
            return false;
        }
        return true;
    }

    /**
     * 移除拖拽视图，同时删除缓存中的视图
     * 由拖拽视图删除按钮调用
     */
    private void removeDragViewAndData(DragView dragView) {
        List<DrawBean> drags = getDragsFromMap();
        for (int i = drags.size() - 1; i >= 0; i--) {
            // Matching is by object identity, and removing from the cached list edits the cache
            // directly.
            if (dragView == drags.get(i).getDragView()) {
                drags.remove(i);
                break;
            }
        }
        // The view is detached from the parent even when no record matched it.
        option.getParentView().removeView(dragView);
    }

    /**
     * 移除拖拽视图，同时删除缓存中的视图
     * 逻辑:    1-直接外部调用
     *
     * @param tag 设置的tag
     */
    public void removeDragViewAndData(@NonNull String tag) {
        List<DrawBean> drags = getDragsFromMap();
        for (int i = drags.size() - 1; i >= 0; i--) {
            // Unlike the identity-based overload, this one removes the view from the parent only
            // when a record with that tag is found.
            if (tag.equals(drags.get(i).getDragView().getTag())) {
                DragView dragView = drags.get(i).getDragView();
                drags.remove(i);
                option.getParentView().removeView(dragView);
                break;
            }
        }
    }

    /**
     * 移除所有拖拽View
     * 可能本页已经添加了一些View，现在需要切页加载新的视图了，
     * OR 已经把上一页的缓存数据执行了Recycle，只是当前页的拖拽view还存在，需要单独清除
     * 保证parent下之后不存在DragView
     */
    public void removeAllDragViews() {
        int childCount = option.getParentView().getChildCount();
        // Walking backwards means a removal only shifts children that have already been visited.
        for (int i = childCount - 1; i >= 0; i--) {
            if (option.getParentView().getChildAt(i) instanceof DragView) {
                option.getParentView().removeView(option.getParentView().getChildAt(i));
            }
        }
    }

    /**
     * 清空某一页的某一个View缓存
     * 同步缓存中的数据，移除parent中的子View需要在界面刷新时做
     * 移除具体View的缓存数据
     *
     * @param page 指定页码
     * @param tag  指定View的tag
     */
    public void recycleMemoryByTag(int page, @NonNull String tag) {
        if (memoryCache != null) {
            // Only the cache changes; the view stays on the parent until the screen is rebuilt.
            memoryCache.removeDragFromCollections(page, tag);
        }
    }

    /**
     * 清空指定页面的dragView缓存
     * 移除具体指定页数的缓存数据
     *
     * @param page 指定页码
     */
    public void recycleMemoryByPage(int page) {
        if (memoryCache != null) {
            memoryCache.remove(page);
        }
    }

    /**
     * 清空全部dragView缓存
     * 移除所有数据与缓存，切换界面时执行
     */
    public void recycleAllMemory() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
        // Callbacks check for this null and then do nothing.
        option = null;
    }

    public DrawOption getOption() {
        return option;
    }

    /**
     * 重叠判定，目前用于签名，如果重叠需要采取一些措施，所以主动开启该功能的话调用
     */
    public void isOverlap(@NonNull DrawBean drawBean) {
        // A zero size is only logged; the check continues with it.
        if (drawBean.getDragViewWidth() == 0 || drawBean.getDragViewHeight() == 0) {
            Log.e(Constants.LOG_TAG, "drag view width or height is zero!");
        }

        // Only a drawBean on the current page has a view to test; for any other nothing is done.
        DragView dragView = getDragViewByTag(drawBean.getTag());
        // Only a drawBean on the current page has a view to test; for any other nothing is done.
        if (dragView == null) {
            return;
        }

        List<DrawBean> drags = getDragsFromMap();
        for (DrawBean bean : drags) {
            // Every visited bean's flag is reset first, but beans after the first hit are not
            // visited, so their flags keep earlier values.
            bean.setOverLap(false);
            // Positions are rounded by adding 0.5 and truncating, e.g. x = 12.6 gives 13 and
            // x = -12.6 gives -12.
            float cx = dragView.getX();
            float cy = dragView.getY();
            int cl = (int) (cx + 0.5f);
            int ct = (int) (cy + 0.5f);
            // The moved rectangle uses the stored bean size, while the other one uses the view's
            // measured size.
            int cr = cl + drawBean.getDragViewWidth();
            int cb = ct + drawBean.getDragViewHeight();

            float ox = bean.getDragView().getX();
            float oy = bean.getDragView().getY();
            int ol = (int) (ox + 0.5f);
            int ot = (int) (oy + 0.5f);
            int or = ol + bean.getDragView().getWidth();
            int ob = ot + bean.getDragView().getHeight();

            // Converts 15dp by display density, e.g. density 2 gives 30px.
            float dp = dp2px(15);
            //签名状态下按15dp偏移修正判定区域
            if (bean.isSigned()) {
                // When the other bean is signed, both rectangles lose dp at the top and at the
                // right, and their bottoms lose 2dp in total, e.g. cy = 100, h = 80, dp = 30 gives
                // 70 to 120 instead of 100 to 180.
                ct = (int) (cy - dp + 0.5f);
                cr = (int) (cl + drawBean.getDragViewWidth()  - dp);
                cb = (int) (ct + drawBean.getDragViewHeight()  - dp);

                ot = (int) (oy - dp + 0.5f);
                or = (int) (ol + bean.getDragView().getWidth()  - dp);
                ob = (int) (ot + bean.getDragView().getHeight()  - dp);
            }
            if (bean.isSigned() && !drawBean.isSigned()) {
                // With only the other bean signed, the moved rectangle is restored, the other's
                // top moves down by dp / 2 and its bottom sits dp above its full height, and its
                // right edge keeps the trim from the block above.
                ct = (int) (cy + 0.5f);
                cr = cl + drawBean.getDragViewWidth();
                cb = ct + drawBean.getDragViewHeight();

                ot = (int) (oy + dp / 2  + 0.5f);
                ob = (int) (ot + bean.getDragView().getHeight()  - dp);
            }

            if (!bean.isSigned() && drawBean.isSigned()) {
                // With only the moved bean signed, the block above did not run, so the other
                // rectangle stays at full size and the moved one is shifted down and trimmed
                // instead.
                ot = (int) (oy + 0.5f);
                ob = ot + bean.getDragView().getHeight();

                ct = (int) (cy + dp / 2  + 0.5f);
                cr = (int) (cl + drawBean.getDragViewWidth()  - dp);
                cb = (int) (ct + drawBean.getDragViewHeight()  - dp);
            }

            Rect currentView = new Rect(cl, ct, cr, cb);
            Rect otherView = new Rect(ol, ot, or, ob);
            // The bean being tested is skipped only here, after its rectangles are built, so its
            // overlap flag was still reset above.
            if (bean.getTag().equals(drawBean.getTag())) {
                continue;
            }

            // Rect.intersect needs a strictly positive overlap, so rectangles that only share an
            // edge do not count; on a hit it also shrinks currentView to the shared area.
            if (currentView.intersect(otherView)) {
                //这里对当前与其它同时做了标记，也可以对其它的做错误记录
                bean.setOverLap(true);
                drawBean.setOverLap(true);
                if (option.getOverlapListener() != null) {
                    // The listener receives the moved bean first and the bean it hit second.
                    option.getOverlapListener().overlap(drawBean, bean);
                }
                // Only the first overlapping bean is reported per check.
                break;
            }
        }
    }

    public float dp2px(float dp) {
        // Scales dp by the screen density from the context's resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
