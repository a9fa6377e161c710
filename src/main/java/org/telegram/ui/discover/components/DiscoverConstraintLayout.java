/*
 * Keeps a list of registered ViewRegisterEvent views and its own list position. It passes that
 * position to each view when the view registers and whenever the position changes, and it forwards
 * every first-visible change to the views with the position attached.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.telegram.ui.discover.observer.RecycleViewObserverEvent;
import org.telegram.ui.discover.observer.ViewRegisterEvent;
import org.telegram.ui.discover.observer.ViewRegisterWrapperEvent;

import java.util.ArrayList;

/** A feed card's root: observed by the list under its position, it hands the first-visible changes to the views registered in it. */
public class DiscoverConstraintLayout extends ConstraintLayout implements RecycleViewObserverEvent, ViewRegisterWrapperEvent {

    /**
     * Kept in registration order, with no duplicates, because register checks first.
     */
    private final ArrayList<ViewRegisterEvent> events = new ArrayList<>();
    private int position;

    public DiscoverConstraintLayout(Context context) {
        super(context);
    }

    public DiscoverConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositionInRecyclerView(int position) {
        this.position = position;
        for (ViewRegisterEvent event : events) {
            event.setPositionInRecyclerView(position);
        }
    }

    @Override
    public int hashPosition() {
        return position;
    }

    @Override
    public void firstVisibleItemChange(int last, int current) {
        // Loops over a copy, so a view may unregister itself during the callback without breaking
        // the loop.
        for (ViewRegisterEvent event : new ArrayList<>(events)) {
            event.firstVisibleItemChange(last, current, position);
        }
    }

    @Override
    public void register(ViewRegisterEvent viewRegisterEvent) {
        if (viewRegisterEvent != null && !events.contains(viewRegisterEvent)) {
            events.add(viewRegisterEvent);
            // A view that registers after setPositionInRecyclerView still gets the current
            // position at once.
            viewRegisterEvent.setPositionInRecyclerView(position);
        }
    }

    @Override
    public void unregister(ViewRegisterEvent viewRegisterEvent) {
        events.remove(viewRegisterEvent);
    }

    @Override
    public void clear() {
        events.clear();
    }
}
