/*
 * Lets code written against the org.telegram.messenger.support.widget name use androidx's
 * LinearLayoutManager; both constructors only pass their arguments on.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;

/** Telegram's old support LinearLayoutManager name over androidx's. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
