/*
 * Places its children side by side from left to right and slides them using the view's own
 * horizontal scroll offset, clamped between 0 and the menu width. onInterceptTouchEvent records
 * the touch-down point and decides when a move has become a horizontal drag. onTouchEvent then
 * follows the finger and, on release, settles fully open or fully closed through the OverScroller,
 * which computeScroll advances frame by frame. Both touch methods share the down-point fields and
 * the dragging flag, and the menu width comes from the last measure pass.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A row whose first child is the content and whose second child is a menu hidden past its right
 * edge: a swipe to the left reveals the menu, a swipe back (or less than half way) hides it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * The minimum finger travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private final OverScroller scroller;
    private float downX;
    private float downY;
    /**
     * The scroll offset at touch-down, so a drag continues from where the menu already was.
     */
    private int downScrollX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    private int getMenuWidth() {
        View menu = getChildCount() > 1 ? getChildAt(1) : null;
        // A missing or GONE second child gives 0, which pins the scroll at 0 and so disables the
        // swipe.
        return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            // The content is measured first at the full width to learn its natural height, which
            // every child then gets exactly, unless the parent fixes the height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children after the first take their width from their own layout params, measured
            // against this view's width spec.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children after the first start past the right edge and are seen only after
            // scrolling; in a 300 px row, a 120 px menu is laid out at 300 to 420.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScrollX = getScrollX();
                dragging = false;
                // Stops any settle animation in progress so the new gesture starts from the
                // current offset.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A drag starts only when horizontal travel exceeds both the slop and the vertical
                // travel, so vertical scrolling in a parent still works. Once it starts, the
                // parent is asked not to intercept the rest of the gesture.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the remaining events of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes the following moves arrive here even when no child
                // consumed the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Runs the same drag test when moves reach this view directly rather than
                    // through interception.
                    onInterceptTouchEvent(event);
                }
                if (dragging) {
                    // Moving the finger left increases the offset. For example, down at x=200 with
                    // offset 0 and now at x=150 gives 50, which is then clamped to the range from
                    // 0 to the menu width.
                    int x = downScrollX + (int) (downX - event.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu it opens fully, otherwise it closes; with a 120 px menu,
                    // offset 61 opens and 60 closes.
                    smoothScrollTo(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void smoothScrollTo(int x) {
        // A 200 ms animation from the current offset; the invalidation leads to computeScroll on
        // the next frame.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames until the scroller reports that the animation has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
