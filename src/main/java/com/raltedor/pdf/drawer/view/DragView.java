/*
 * Draggable view inflated from a layout that holds a text, an image and a delete icon; a signature
 * bitmap replaces the text and the background. onMeasure caches the view's own size and
 * onSizeChanged caches the parent's, and onTouchEvent uses both to keep drags inside the parent.
 * On release the gesture counts as either a move or a click, and the matching listener is called.
 * The delete icon calls the deleted listener. All three listeners are optional and are skipped
 * when null.
 */
package com.raltedor.pdf.drawer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.raltedor.pdf.draw.R;
import com.raltedor.pdf.drawer.listener.DragViewDeletedListener;
import com.raltedor.pdf.drawer.listener.OnChildClickListener;
import com.raltedor.pdf.drawer.listener.OnChildMovedListener;

public class DragView extends RelativeLayout {
    private TextView textView;
    private ImageView imageView;
    private ImageView deleteImg;
    /**
     * 按下事件的x与y的值
     */
    private float downX;
    private float downY;
    /**
     * View position at ACTION_DOWN, compared on ACTION_UP to decide between a move and a click.
     */
    private float pointX;
    private float pointY;
    /**
     * 按下的时间
     */
    private long pressedTime;
    /**
     * parentWidth, parentHeight, selfWidth, selfHeight 之间的关系
     *
     * @see #onSizeChanged(int, int, int, int)
     * @see #onTouchEvent(MotionEvent)
     */
    private int selfWidth, selfHeight,
            parentWidth, parentHeight;
    /**
     * 记录是否移动过
     */
    private boolean isMoved;
    /**
     * Optional callbacks, each checked for null before use; only one of each is kept.
     */
    private OnChildClickListener childClickListener;
    private OnChildMovedListener childMovedListener;
    private DragViewDeletedListener deletedListener;

    public DragView(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pdf_drawer_sign, this, true);
        initView(view);
    }

    private void initView(View view) {
        textView = view.findViewById(R.id.text);
        imageView = view.findViewById(R.id.img);
        deleteImg = view.findViewById(R.id.del);
        this.setBackgroundResource(17301673);
        deleteImg.setImageResource(R.drawable.ic_baseline_close_24);
        // Only reports the click; the view does not remove itself, and the listener's boolean
        // result is ignored.
        deleteImg.setOnClickListener(v -> {
            if (deletedListener != null) {
                deletedListener.deleted(this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        selfWidth = getMeasuredWidth();
        selfHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Parent size is read only when this view's own size changes. With no parent both values
        // stay 0, and then no drag step passes the bounds checks.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
    }

    public void enable(boolean enable) {
        setEnabled(enable);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getDeleteImg() {
        return deleteImg;
    }

    public void setDeleteVisible(boolean visible) {
        // Uses GONE, not INVISIBLE, so the hidden icon takes no layout space.
        deleteImg.setVisibility(visible ? View.VISIBLE : GONE);
    }

    public void setDragViewBackgroundResource(@DrawableRes int res) {
        setBackgroundResource(res);
    }

    public void setDeleteIcon(@DrawableRes int res) {
        if (deleteImg != null) {
            deleteImg.setImageResource(res);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextSize(float size) {
        if (textView != null) {
            textView.setTextSize(size);
        }
    }

    public void setTextColor(@ColorInt int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setSignBitmap(@NonNull Bitmap bitmap) {
        // Does nothing if the image view is missing; otherwise the text is hidden and the
        // background made transparent so only the bitmap shows.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            if (textView != null) {
                textView.setVisibility(GONE);
            }
            this.setBackgroundResource(android.R.color.transparent);
        }
    }

    public void setChildClickListener(OnChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public void setChildMovedListener(OnChildMovedListener childMovedListener) {
        this.childMovedListener = childMovedListener;
    }

    public void setDeletedListener(DragViewDeletedListener deletedListener) {
        this.deletedListener = deletedListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super runs first so pressed state is handled, even when the view is disabled and the
        // event is then refused.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                pressedTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                pointX = this.getX();
                pointY = this.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset from the down point in view coordinates, added to the current
                // translation; each axis is limited separately.
                float xMovingDistance = event.getX() - downX;
                float yMovingDistance = event.getY() - downY;
                float tranX = getTranslationX();
                float tranY = getTranslationY();
                // The step is applied only if the view stays within 0 and the parent width. For
                // example, selfWidth 160, parentWidth 600, translation 400 and a step of 50 give
                // 610, so X is left unchanged while Y may still move.
                if (tranX + xMovingDistance >= 0 && tranX + xMovingDistance + selfWidth <= parentWidth) {
                    setTranslationX(tranX + xMovingDistance);
                }
                if (tranY + yMovingDistance >= 0 && tranY + yMovingDistance + selfHeight <= parentHeight) {
                    setTranslationY(tranY + yMovingDistance);
                }

                break;
            case MotionEvent.ACTION_UP:
                long endTime = System.currentTimeMillis();
                // Holding for at least 1000 ms, or a shift of more than 2 on either axis, counts
                // as a move; a 300 ms tap that shifted by 1 counts as a click.
                if (((endTime - pressedTime) >= 1000) || Math.abs(this.getX() - pointX) > 2 || Math.abs(this.getY() - pointY) > 2) {
                    isMoved = true;
                }
                if (isMoved) {
                    if (childMovedListener != null) {
                        childMovedListener.onMove(this, getX(), getY());
                    }
                } else {
                    if (childClickListener != null) {
                        childClickListener.onClick(this);
                    }
                }
                // Pressed state is cleared by hand on up and on cancel.
                this.setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                this.setPressed(false);
                break;
        }

        // Returning true while enabled keeps the rest of the gesture coming to this view.
        return true;
    }
}
