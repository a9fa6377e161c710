package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.FrameLayout;

/** The activity's root (id 0): it holds the ActionBarLayout. */
public class DrawerLayoutContainer extends FrameLayout {

    private ActionBarLayout parentActionBarLayout;

    public DrawerLayoutContainer(Context context) {
        super(context);
    }

    public void setParentActionBarLayout(ActionBarLayout layout) {
        parentActionBarLayout = layout;
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
