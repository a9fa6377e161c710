/*
 * Adds a three-argument visible-item callback and a position setter, both no-ops by default.
 */
package org.telegram.ui.discover.observer;

public interface ViewRegisterEvent extends RecycleViewObserverEvent {
    default public void firstVisibleItemChange(int last, int current, int real) {

    }

    default public void setPositionInRecyclerView(int position) {

    }
}
