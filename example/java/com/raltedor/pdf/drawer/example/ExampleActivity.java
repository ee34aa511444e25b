/*
 * Sets up signature boxes for one PDF page: two beans for page 0, an editable text box and a box
 * already signed with a bitmap, go to PDFDrawer's builder with a 600x840 point size, reversed
 * points and listeners that only log. A global layout listener waits until the page has a width,
 * then loads the data, creates the boxes once and logs where each one reads back in PDF points.
 */
package com.raltedor.pdf.drawer.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.raltedor.pdf.drawer.PDFDrawer;
import com.raltedor.pdf.drawer.model.DrawBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library as an app uses it: one PDF page with two signature boxes given in PDF points.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "pdfDrawerExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout page = new RelativeLayout(this);
        setContentView(page);

        // An unsigned bean with text becomes an enabled, draggable box with its delete button
        // shown, placed at a point given in PDF units.
        DrawBean own = new DrawBean();
        own.setTag("drag_view_0_own");
        own.setDragViewText("Sign here");
        own.setDefaultPointX(150);
        own.setDefaultPointY(600);

        Bitmap sign = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        sign.eraseColor(Color.BLUE);
        // Signed with a bitmap, this box shows the image instead of text and is created disabled,
        // so it ignores drags and hides its delete button.
        DrawBean signed = new DrawBean();
        signed.setTag("drag_view_0_signed");
        signed.setSigned(true);
        signed.setSignBitmap(sign);
        signed.setDefaultPointX(420);
        signed.setDefaultPointY(200);

        List<DrawBean> beans = new ArrayList<>();
        beans.add(own);
        beans.add(signed);
        Map<Integer, List<DrawBean>> dataSource = new HashMap<>();
        dataSource.put(0, beans);

        // Whatever the add listener returns becomes the tag of a box added by a tap;
        // generatorRandomTag gives the page prefix drag_view_0_ plus six digits.
        PDFDrawer.Builder builder = PDFDrawer.with(this)
                .parentView(page)
                .currentPDFPage(0)
                .pdfRatioWidth(600)
                .pdfRatioHeight(840)
                .pointXYReverse(true)
                .dataSource(dataSource)
                .addListener(() -> PDFDrawer.getInstance().generatorRandomTag())
                .childMovedListener((child, x, y) -> Log.i(TAG, "moved " + child.getTag() + " to " + x + ", " + y))
                .deletedListener(view -> {
                    Log.i(TAG, "deleted " + view.getTag());
                    // Returning true lets the drawer remove the box and its bean; false keeps
                    // both.
                    return true;
                })
                .overlapListener((src, dest) -> Log.i(TAG, src.getTag() + " overlaps " + dest.getTag()));

        // PDF points are mapped against the page's size, so the boxes are placed once it has one.
        page.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass can run before the page is measured; returning keeps the listener
                // for a later pass.
                if (page.getWidth() == 0) {
                    return;
                }
                page.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                builder.initSignDataSource();
                builder.create();
                Log.i(TAG, "page " + page.getWidth() + "x" + page.getHeight() + " px");
                for (DrawBean bean : PDFDrawer.getInstance().getAllDragViews(true).get(0)) {
                    Log.i(TAG, bean.getTag() + " at PDF point (" + bean.getPostX() + ", " + bean.getPostY()
                            + ")" + (bean.isEnable() ? "" : ", locked"));
                }
            }
        });
    }
}
