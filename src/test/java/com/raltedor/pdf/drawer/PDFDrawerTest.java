/*
 * Drives the PDFDrawer singleton end to end: each test clears its static instance by reflection,
 * lays out a fresh page, and loads beans through the builder helpers. It then acts with touch
 * events dispatched to the page or with facade calls, and checks the DragView children, their
 * translations and the beans read back. Listener callbacks are appended to calls so their order
 * can be asserted, and idle() runs queued main-looper work before anything is checked.
 */
package com.raltedor.pdf.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raltedor.pdf.drawer.engine.PDFDrawerEngine;
import com.raltedor.pdf.drawer.model.DrawBean;
import com.raltedor.pdf.drawer.view.DragView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each job of the PDFDrawer facade on a laid-out 300x420 px page, half the 600x840 PDF size.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFDrawerTest {

    /**
     * Parent of every DragView the drawer creates; dragViewCount counts those children.
     */
    private RelativeLayout page;
    /**
     * Listener callbacks in the order they fire; JUnit's new instance per test starts it empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The facade is a process-wide singleton: each test starts from a fresh one.
        Field instance = PDFDrawer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The page gets its 300x420 size and a layout pass before any test loads boxes, since
        // positions are mapped against its measured size.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new RelativeLayout(activity);
        activity.setContentView(page, new ViewGroup.LayoutParams(300, 420));
        idle();
    }

    /**
     * Runs the main looper's pending tasks, so anything queued by create or addDragView has run
     * before the checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DrawBean bean(String tag, float x, float y) {
        DrawBean bean = new DrawBean();
        bean.setTag(tag);
        bean.setDefaultPointX(x);
        bean.setDefaultPointY(y);
        return bean;
    }

    /**
     * The beans are copied into a mutable ArrayList; Arrays.asList alone is fixed-size and would
     * reject adding or removing beans on page 0.
     */
    private PDFDrawer.Builder builder(DrawBean... beans) {
        Map<Integer, List<DrawBean>> dataSource = new HashMap<>();
        dataSource.put(0, new ArrayList<>(Arrays.asList(beans)));
        return PDFDrawer.with(page.getContext()).parentView(page).currentPDFPage(0).dataSource(dataSource);
    }

    /**
     * Same order the example uses: hand over the data source, build the views, then let queued
     * work run.
     */
    private static void load(PDFDrawer.Builder builder) {
        builder.initSignDataSource();
        builder.create();
        idle();
    }

    /**
     * Finds the bean by tag among page 0's cached beans and returns its view; an unknown tag makes
     * get() throw, failing the test.
     */
    private static DragView view(String tag) {
        return PDFDrawer.getInstance().getDragViewsFromPage(0).stream()
                .filter(b -> tag.equals(b.getTag())).findFirst().get().getDragView();
    }

    private int dragViewCount() {
        int count = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof DragView) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only an exact message under the drawer's log tag counts.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("pdfDrawer >>> ").stream().anyMatch(l -> message.equals(l.msg));
    }

    /**
     * Values are x,y pairs: the first pair is ACTION_DOWN, each later pair ACTION_MOVE, and
     * ACTION_UP repeats the last pair. touch(150, 200) is a tap, DOWN then UP at one point;
     * touch(100, 120, 90, 120) is DOWN, a MOVE 10 px left, then UP at 90,120.
     */
    private void touch(float... downAndMoves) {
        int last = downAndMoves.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, downAndMoves[i], downAndMoves[i + 1], 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, downAndMoves[last], downAndMoves[last + 1], 0));
    }

    @Test
    public void loadShowsEachBeanAndLocksOneSignedByAnotherParty() throws Exception {
        DrawBean own = bean("own", 20, 40);
        own.setDragViewText("Sign here");
        own.setDragViewBackground(android.R.drawable.btn_default);
        DrawBean other = bean("other", 150, 220);
        other.setSigned(true);
        other.setSignBitmap(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        load(builder(own, other));

        assertEquals(2, dragViewCount());
        DragView ownView = view("own");
        // Without pointXYReverse the default point is used unchanged as the box's offset in
        // pixels.
        assertEquals(20f, ownView.getTranslationX(), 0f);
        assertEquals(40f, ownView.getTranslationY(), 0f);
        assertEquals("Sign here", ownView.getTextView().getText().toString());
        assertEquals(android.R.drawable.btn_default, shadowOf(ownView.getBackground()).getCreatedFromResId());
        assertTrue(ownView.isEnabled());
        assertEquals(View.VISIBLE, ownView.getDeleteImg().getVisibility());

        DragView otherView = view("other");
        assertNotNull(otherView.getImageView().getDrawable());
        assertEquals(View.GONE, otherView.getTextView().getVisibility());
        assertFalse(otherView.isEnabled());
        assertEquals(View.GONE, otherView.getDeleteImg().getVisibility());
        // The locked box ignores a drag.
        touch(200, 260, 180, 260);
        // The press at 200,260 lies inside this box, which spans 150..310 by 220..380, so the drag
        // reached it and still left it in place.
        assertEquals(150f, otherView.getTranslationX(), 0f);

        // A loaded bean, with its view and sign bitmap, and the engine's option can be written out.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        // Index 1 is the signed bean; writeObject throws NotSerializableException if any reachable
        // object is not Serializable, failing the test.
        out.writeObject(PDFDrawer.getInstance().getDragViewsFromPage(0).get(1));
        Field engine = PDFDrawer.class.getDeclaredField("engine");
        engine.setAccessible(true);
        out.writeObject(((PDFDrawerEngine) engine.get(PDFDrawer.getInstance())).getOption());
    }

    @Test
    public void createAgainKeepsTheShownBoxesBesideNewBeans() {
        PDFDrawer.Builder builder = builder(bean("a", 20, 40));
        load(builder);
        // b goes straight into the cached list for page 0; the second create must add a view only
        // for it, giving two views, not three.
        PDFDrawer.getInstance().getDragViewsFromPage(0).add(bean("b", 150, 220));
        builder.create();

        assertEquals(2, dragViewCount());
        assertEquals(Arrays.asList("a", "b"), PDFDrawer.getInstance().getDragViewsFromPage(0).stream()
                .map(DrawBean::getTag).collect(Collectors.toList()));
    }

    @Test
    public void loadWithoutDataSourceOrWithNineBeansShowsNoBox() {
        PDFDrawer.Builder none = PDFDrawer.with(page.getContext()).parentView(page).currentPDFPage(0);
        load(none);
        assertEquals(0, dragViewCount());
        assertTrue(logged("data source is null!"));

        // One more than the eight boxes a page takes: the whole list is refused, not cut down to
        // eight.
        DrawBean[] nine = new DrawBean[9];
        for (int i = 0; i < nine.length; i++) {
            nine[i] = bean("b" + i, i * 10, 0);
        }
        load(builder(nine));
        assertEquals(0, dragViewCount());
    }

    @Test
    public void pointXYReverseMapsPdfPointsOntoThePageAndBack() {
        Map<Integer, List<DrawBean>> dataSource = new HashMap<>();
        dataSource.put(0, new ArrayList<>(Arrays.asList(bean("a", 200, 600))));
        // A page with no beans yet may be mapped to null.
        dataSource.put(1, null);
        load(builder().dataSource(dataSource).pointXYReverse(true));

        DragView view = view("a");
        // 200 * 0.5 - 160 / 2 = 20; 420 - (600 * 0.5 + 160 / 2) = 40.
        assertEquals(20f, view.getTranslationX(), 0.01f);
        assertEquals(40f, view.getTranslationY(), 0.01f);
        DrawBean read = PDFDrawer.getInstance().getAllDragViews(true).get(0).get(0);
        // Reading back reverses the mapping: (20 + 80) / 0.5 = 200 and (420 - 40 - 80) / 0.5 =
        // 600.
        assertEquals(200f, read.getPostX(), 0.01f);
        assertEquals(600f, read.getPostY(), 0.01f);

        // On a page taller than the PDF's shape the point still reads back as it was loaded.
        page.getLayoutParams().height = 600;
        page.requestLayout();
        idle();
        load(builder(bean("b", 200, 600)).pointXYReverse(true));
        assertEquals(600f, PDFDrawer.getInstance().getAllDragViews(true).get(0).get(0).getPostY(), 0.01f);
    }

    @Test
    public void tapOnThePageAddsACentredBoxTaggedByTheAddListener() {
        // The first tap gets an empty tag, which adds no box; the second gets the tag tapped.
        ArrayDeque<String> tags = new ArrayDeque<>(Arrays.asList("", "tapped"));
        load(builder().defaultWidth(100).defaultHeight(80)
                .outSiteClickListener((v, x, y) -> calls.add("outside " + x + "," + y))
                .addListener(tags::poll));

        touch(150, 200);
        assertEquals(0, dragViewCount());
        touch(150, 200);
        // The outside listener fires on both taps, whether or not a box is added.
        assertEquals(Arrays.asList("outside 150.0,200.0", "outside 150.0,200.0"), calls);
        DragView added = view("tapped");
        // The box is centred on the tap: 150 - 100 / 2 = 100 and 200 - 80 / 2 = 160.
        assertEquals(100f, added.getTranslationX(), 0f);
        assertEquals(160f, added.getTranslationY(), 0f);
        assertEquals(100, added.getLayoutParams().width);
    }

    @Test
    public void addFromCodeGeneratesATagAndRefusesTheNinthBox() {
        load(builder().openOverlapListener(false));
        PDFDrawer drawer = PDFDrawer.getInstance();
        // A null tag gets a generated one: the page index, then six hex characters, the form
        // generatorUUIDTag gives.
        drawer.addDragView(100, 100, null);
        assertTrue(drawer.getDragViewsFromPage(0).get(0).getTag().matches("drag_view_0_[0-9a-f]{6}"));
        // Eight more requests make nine in all; the last is refused, leaving eight views and eight
        // beans.
        for (int i = 1; i < 9; i++) {
            drawer.addDragView(100, 100, "box" + i);
        }
        assertEquals(8, dragViewCount());
        assertEquals(8, drawer.getDragViewsFromPage(0).size());
    }

    @Test
    public void dragMovesTheBoxInsideThePageAndAShortPressClicks() {
        load(builder(bean("a", 20, 40))
                .childMovedListener((child, x, y) -> calls.add("moved " + child.getTag() + " " + x + "," + y))
                .childClickListener(child -> calls.add("clicked " + child.getTag())));
        DragView view = view("a");

        // The press at 100,120 is inside the box, 20..180 by 40..200 at the 160 px default size;
        // moving 10 px left leaves it at 10.
        touch(100, 120, 90, 120);
        assertEquals(10f, view.getTranslationX(), 0f);
        // A step that would leave the page is dropped.
        touch(100, 120, 80, 120);
        assertEquals(10f, view.getTranslationX(), 0f);
        touch(100, 120);
        // The refused drag ends as a click, not a move, so two clicks follow the single move.
        assertEquals(Arrays.asList("moved a 10.0,40.0", "clicked a", "clicked a"), calls);
        // The accepted move is also stored in the bean as its container position.
        assertEquals(10f, PDFDrawer.getInstance().getDragViewsFromPage(0).get(0).getContainerX(), 0f);
    }

    @Test
    public void draggedBoxReadsBackAtItsNewPlaceWithoutAMoveListener() {
        load(builder(bean("a", 20, 40)));
        touch(100, 120, 90, 120);

        DrawBean read = PDFDrawer.getInstance().getAllDragViews(true).get(0).get(0);
        // The drag alone updates the bean: postX = (10 + 80) / 0.5 = 180.
        assertEquals(10f, read.getContainerX(), 0f);
        assertEquals(180f, read.getPostX(), 0.01f);
    }

    @Test
    public void deleteButtonRemovesTheBoxUnlessTheListenerSaysNo() {
        // Each load uses a new builder; false keeps both the view and the bean.
        load(builder(bean("a", 20, 40)).deletedListener(v -> false));
        view("a").getDeleteImg().performClick();
        assertEquals(1, dragViewCount());
        assertEquals(1, PDFDrawer.getInstance().getDragViewsFromPage(0).size());

        load(builder(bean("a", 20, 40)).deletedListener(v -> true));
        view("a").getDeleteImg().performClick();
        assertEquals(0, dragViewCount());
        assertTrue(PDFDrawer.getInstance().getDragViewsFromPage(0).isEmpty());

        // With no deleted listener, the press removes the box.
        load(builder(bean("a", 20, 40)));
        view("a").getDeleteImg().performClick();
        assertEquals(0, dragViewCount());
        assertTrue(PDFDrawer.getInstance().getDragViewsFromPage(0).isEmpty());
    }

    @Test
    public void overlapIsReportedOnAddAndOnRequest() {
        load(builder(bean("a", 20, 40)).overlapListener((src, dest) -> calls.add(src.getTag() + " over " + dest.getTag())));
        PDFDrawer drawer = PDFDrawer.getInstance();
        // b is centred at 120,140, so it spans 40..200 by 60..220 and covers part of a; the
        // overlap is reported with the new box as source.
        drawer.addDragView(120, 140, "b");
        idle();
        // Asked about a, the check reports a as source and b as target.
        drawer.isOverlap(0, "a");

        assertEquals(Arrays.asList("b over a", "a over b"), calls);
        for (DrawBean bean : drawer.getDragViewsFromPage(0)) {
            assertTrue(bean.isOverLap());
        }

        // c lies partly off the left edge, from -30 to 70, so d from 80 to 180 is clear of it.
        calls.clear();
        Map<Integer, List<DrawBean>> dataSource = new HashMap<>();
        // This data source holds only page 1 while the current page stays 0, so c and d are added
        // to page 0.
        dataSource.put(1, new ArrayList<>(Arrays.asList(bean("e", 20, 40))));
        load(builder().dataSource(dataSource).defaultWidth(100).defaultHeight(80)
                .overlapListener((src, dest) -> calls.add(src.getTag() + " over " + dest.getTag())));
        drawer.addDragView(20, 100, "c");
        idle();
        // d spans 80..180, ten pixels right of c's edge at 70.
        drawer.addDragView(130, 100, "d");
        // e is on a page that is not shown, so it has no view to test.
        drawer.isOverlap(1, "e");
        assertTrue(calls.isEmpty());
    }

    @Test
    public void readBackGivesPdfPointsFromEitherOrigin() {
        load(builder(bean("a", 20, 40)));
        PDFDrawer drawer = PDFDrawer.getInstance();

        // With a bottom-left origin, x = (20 + 80) / 0.5 = 200 and y = (420 - 40 - 80) / 0.5 =
        // 600.
        DrawBean bottomLeft = drawer.getAllDragViews(true).get(0).get(0);
        assertEquals(200f, bottomLeft.getPostX(), 0.01f);
        assertEquals(600f, bottomLeft.getPostY(), 0.01f);
        DrawBean topLeft = drawer.getAllDragViews(false).get(0).get(0);
        // With a top-left origin, y = (40 + 80) / 0.5 = 240.
        assertEquals(240f, topLeft.getPostY(), 0.01f);
        // The top-left read hands back the cached bean object itself, the one in the original map.
        assertSame(topLeft, drawer.getAllDragViewsForOriginal().get(0).get(0));
    }

    @Test
    public void boxIsChangedByItsTag() {
        load(builder(bean("a", 20, 40)));
        PDFDrawer drawer = PDFDrawer.getInstance();
        DragView view = view("a");

        // Each change is looked up by tag, and the getters return the DragView's own child views.
        drawer.enable("a", false);
        assertFalse(view.isEnabled());
        assertSame(view.getTextView(), drawer.getTextView("a"));
        assertSame(view.getImageView(), drawer.getImageView("a"));
        assertSame(view.getDeleteImg(), drawer.getDeleteImg("a"));
        drawer.setDragViewBackgroundResource("a", android.R.drawable.btn_default);
        assertEquals(android.R.drawable.btn_default, shadowOf(view.getBackground()).getCreatedFromResId());
        drawer.setDragViewDeleteIcon("a", android.R.drawable.ic_delete);
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDeleteImg().getDrawable()).getCreatedFromResId());
        Bitmap sign = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        drawer.setSignBitmap("a", sign);
        assertSame(sign, ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap());
        // Setting a sign bitmap hides the text view.
        assertEquals(View.GONE, view.getTextView().getVisibility());
    }

    @Test
    public void tagsNameThePageAndEndInSixCharacters() {
        load(builder().currentPDFPage(3));
        // The random tag ends in six decimal digits, the UUID tag in six hex characters; both
        // carry page 3.
        assertTrue(PDFDrawer.getInstance().generatorRandomTag().matches("drag_view_3_\\d{6}"));
        assertTrue(PDFDrawer.getInstance().generatorUUIDTag().matches("drag_view_3_[0-9a-f]{6}"));
    }

    @Test
    public void removeTakesOneBoxWithItsBeanOrEveryBoxOffThePage() {
        load(builder(bean("a", 20, 40), bean("b", 150, 220)));
        PDFDrawer drawer = PDFDrawer.getInstance();

        // Removes a's view and its bean; b is then first in the page list.
        drawer.removeDragViewAndData("a");
        assertEquals(1, dragViewCount());
        assertEquals("b", drawer.getDragViewsFromPage(0).get(0).getTag());
        drawer.removeAllDragViews();
        assertEquals(0, dragViewCount());
    }

    @Test
    public void recycleDropsCachedBeansOfABoxAPageOrAll() {
        Map<Integer, List<DrawBean>> dataSource = new HashMap<>();
        dataSource.put(0, new ArrayList<>(Arrays.asList(bean("a", 20, 40), bean("b", 150, 220))));
        dataSource.put(1, new ArrayList<>(Arrays.asList(bean("c", 20, 40))));
        load(PDFDrawer.with(page.getContext()).parentView(page).currentPDFPage(0).dataSource(dataSource));
        PDFDrawer drawer = PDFDrawer.getInstance();

        // The bean leaves the cache but its view stays, so two views remain.
        drawer.recycleMemoryByTag(0, "a");
        assertEquals(1, drawer.getDragViewsFromPage(0).size());
        assertEquals(2, dragViewCount());
        drawer.recycleMemoryByPage(1);
        assertNull(drawer.getDragViewsFromPage(1));
        drawer.recycleAllMemory();
        assertTrue(drawer.getAllDragViewsForOriginal().isEmpty());
        // After recycleAllMemory the read-back gives null, not an empty map.
        assertNull(drawer.getAllDragViews(true));
        // The page and its boxes stay on screen: a tap, a drag or a delete press there is harmless.
        touch(10, 10);
        // A tap on box a, then a drag of it, after its bean is gone.
        touch(100, 120);
        touch(100, 120, 90, 120);
        ((DragView) page.getChildAt(0)).getDeleteImg().performClick();
    }

    @Test
    public void callsBeforeCreateLogAndDoNothing() {
        // getInstance without with() gives a drawer with no cache or engine: reads return null and
        // actions only log.
        PDFDrawer drawer = PDFDrawer.getInstance();
        assertNull(drawer.getDragViewsFromPage(0));
        assertNull(drawer.getTextView("a"));
        assertNull(drawer.generatorRandomTag());
        drawer.addDragView(10, 10, "a");
        drawer.removeAllDragViews();

        assertTrue(logged("memory cache is null!"));
        assertTrue(logged("drawer engine is null!"));
        assertEquals(0, dragViewCount());
    }
}
