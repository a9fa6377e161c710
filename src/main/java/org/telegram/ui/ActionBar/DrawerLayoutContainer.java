package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The activity's root (id 0): it holds the ActionBarLayout. */
public class DrawerLayoutContainer extends FrameLayout {

    /** A child (the Discover feed) that may take the touches before the rest of the screen sees them. */
    public interface ReqeustInteceptorTouchEvent {
        boolean onRequestInterceptTouchEvent(MotionEvent ev);
    }

    private ActionBarLayout parentActionBarLayout;
    private ReqeustInteceptorTouchEvent childrenInterceptor;

    public DrawerLayoutContainer(Context context) {
        super(context);
    }

    public void setParentActionBarLayout(ActionBarLayout layout) {
        parentActionBarLayout = layout;
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setReqeustChildrenInteceptorEvent(ReqeustInteceptorTouchEvent interceptor) {
        childrenInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (childrenInterceptor != null && childrenInterceptor.onRequestInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
