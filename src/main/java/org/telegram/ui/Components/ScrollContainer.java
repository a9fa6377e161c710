/*
 * Lays two children on top of each other, each sized to the whole container, and shifts both up by
 * offset, which runs from 0 to the top child's measured height. Touch moves change offset
 * directly, while a release or scrollBottom animates it to one end. Every change goes through
 * setOffset, which clamps it, requests a layout and calls the listener only when state flips
 * between 0 and 1.
 */
package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Two panes one above the other: the top pane scrolls away as the user drags up, until the bottom
 * pane fills the container (state 1); dragging down brings the top pane back (state 0).
 */
public class ScrollContainer extends ViewGroup {

    public interface ScrollListener {
        void on(int offset, int state);
    }

    private final ViewGroup topView;
    private final ViewGroup bottomView;
    private ScrollListener scrollListener;
    private ValueAnimator animator;
    /**
     * Pixels the top pane is scrolled up; 0 shows it whole.
     */
    private int offset;
    private int state;
    private int stateChangeOffset;
    private int startedTrackingY;

    public ScrollContainer(Context context, ViewGroup top, ViewGroup bottom) {
        super(context);
        topView = top;
        bottomView = bottom;
        addView(top);
        addView(bottom);
    }

    public int getState() {
        return state;
    }

    /** A drag that a child began at this y continues here. */
    public void setStartedTrackingY(int y) {
        startedTrackingY = y;
    }

    /** How far before the end the bottom pane counts as on top (the height of what covers it). */
    public void setStateChangeOffset(int value) {
        stateChangeOffset = value;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** Scrolls the top pane away in the time given. */
    public void scrollBottom(int duration) {
        animateTo(topView.getMeasuredHeight(), duration);
    }

    private void animateTo(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Cancelling first leaves offset wherever the old animation stopped, so the new one starts
        // from there without a jump.
        animator = ValueAnimator.ofInt(offset, target).setDuration(duration);
        animator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(int value) {
        offset = Math.max(0, Math.min(value, topView.getMeasuredHeight()));
        requestLayout();
        // State 1 begins stateChangeOffset before the end: with a 600px top pane and a value of
        // 100, any offset of 500 or more counts, while offset 0 is always state 0.
        int newState = offset > 0 && offset >= topView.getMeasuredHeight() - stateChangeOffset ? 1 : 0;
        if (newState != state) {
            state = newState;
            if (scrollListener != null) {
                scrollListener.on(offset, state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cancelling a running snap lets the finger take over from the current offset.
            startedTrackingY = y;
            if (animator != null) {
                animator.cancel();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moving the finger up (y falls) raises offset: going from y 300 to 280 adds 20.
            setOffset(offset + startedTrackingY - y);
            startedTrackingY = y;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Past half of the top pane it snaps on to the end, otherwise back to 0, over 200ms.
            animateTo(offset > topView.getMeasuredHeight() / 2 ? topView.getMeasuredHeight() : 0, 200);
        }
        // Claiming every event keeps the later moves and the release coming here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        topView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bottomView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The panes move together: the top one rises above the edge by offset and the bottom one
        // sits right under it, so at the full offset the bottom pane fills the container.
        topView.layout(0, -offset, topView.getMeasuredWidth(), topView.getMeasuredHeight() - offset);
        bottomView.layout(0, topView.getMeasuredHeight() - offset, bottomView.getMeasuredWidth(), topView.getMeasuredHeight() - offset + bottomView.getMeasuredHeight());
    }
}
