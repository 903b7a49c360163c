/*
 * A small replacement for the SwipeRevealLayout library (com.chauthai.swipereveallayout), written for
 * this project because no registry here serves it. The front view (last child) slides horizontally
 * on a drag to reveal the view behind it (first child). The behind view sits at the right edge and
 * the front view slides left, unless the behind view has a left/start layout_gravity, in which case
 * it sits at the left edge and the front view slides right.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Slides the last child horizontally over the first by touch: onInterceptTouchEvent takes over a
 * move that passes the touch slop and is more horizontal than vertical, onTouchEvent follows the
 * finger within clamp's range, and on release the layout opens if the front view has passed half
 * the behind view's width, else closes. onLayout reads the shared opened, dragging and animating
 * flags to reapply the offset. Unlike the library, which takes the reveal side from its
 * app:dragEdge attribute, this stub ignores attrs and takes it from the behind view's
 * layout_gravity.
 */
public class SwipeRevealLayout extends FrameLayout {

    private static final long ANIMATION_DURATION_MS = 200;

    /** Told by the layout when a drag or a call opens or closes it; used by ViewBinderHelper. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private boolean animating;
    private float downX;
    private float downY;
    private float dragStartOffset;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animation) {
        setOpened(true);
        moveTo(openOffset(), animation);
    }

    public void close(boolean animation) {
        setOpened(false);
        moveTo(0f, animation);
    }

    void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View behind = getBehindView();
        if (behind != null && !revealsFromLeft()) {
            int edge = getWidth() - getPaddingRight();
            behind.layout(edge - behind.getMeasuredWidth(), behind.getTop(), edge, behind.getBottom());
        }
        View front = getFrontView();
        if (front != null && !dragging && !animating) {
            front.setTranslationX(opened ? openOffset() : 0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getFrontView() == null || getBehindView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = getFrontView();
        if (front == null || getBehindView() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(event.getX() - downX) <= touchSlop) {
                        return true;
                    }
                    startDrag();
                }
                front.setTranslationX(clamp(dragStartOffset + event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float range = Math.abs(openOffset());
                    if (Math.abs(front.getTranslationX()) > range / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        View front = getFrontView();
        front.animate().cancel();
        animating = false;
        dragStartOffset = front.getTranslationX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void setOpened(boolean opened) {
        boolean changed = this.opened != opened;
        this.opened = opened;
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, opened);
        }
    }

    private void moveTo(float offset, boolean animation) {
        View front = getFrontView();
        if (front == null) {
            return;
        }
        front.animate().cancel();
        if (animation && isLaidOut()) {
            animating = true;
            front.animate().translationX(offset).setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(() -> animating = false).start();
        } else {
            animating = false;
            front.setTranslationX(offset);
        }
    }

    private float clamp(float offset) {
        float open = openOffset();
        return open < 0 ? Math.max(open, Math.min(0f, offset)) : Math.min(open, Math.max(0f, offset));
    }

    /** The front view's translation when open: the behind view's width, to the left or the right. */
    private float openOffset() {
        View behind = getBehindView();
        if (behind == null) {
            return 0f;
        }
        int width = behind.getWidth() > 0 ? behind.getWidth() : behind.getMeasuredWidth();
        return revealsFromLeft() ? width : -width;
    }

    private boolean revealsFromLeft() {
        View behind = getBehindView();
        if (behind == null || !(behind.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        int gravity = ((LayoutParams) behind.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return false;
        }
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private View getFrontView() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBehindView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }
}
