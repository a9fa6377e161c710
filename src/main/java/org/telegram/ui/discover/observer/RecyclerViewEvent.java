/*
 * Recycler view callbacks. Both methods default to doing nothing, and hashPosition returns 0.
 */
package org.telegram.ui.discover.observer;

public interface RecyclerViewEvent {

    default public int hashPosition() {
        return 0;
    }

    default public void firstVisibleItemChange(int last, int current) {

    }
}
