/*
 * A ViewPager that tracks, from its own touch events, whether a finger is down and which way the
 * last horizontal drag past the touch slop went. Other code can poll both through isTouch and
 * isLeft.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class DiscoverViewPager extends ViewPager {
    private float downX;
    private boolean isLeft = false;
    private boolean isTouch = false;

    public DiscoverViewPager(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs on every event, so ancestors are asked not to intercept once the pager receives
        // touches, and a scrolling parent cannot take over the drag.
        requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                isTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                // Moves within the slop leave isLeft as it was.
                if (Math.abs(moveX - downX) > ViewConfiguration.getTouchSlop()) {
                    // Example: down at x=100 and move to x=140 gives 100-140 = -40 < 0, so isLeft
                    // becomes true when the finger moves right.
                    isLeft = downX - moveX < 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // isLeft is not reset here; it keeps the last direction until the next drag passes
                // the slop.
                downX = 0;
                isTouch = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isTouch() {
        return isTouch;
    }
}
