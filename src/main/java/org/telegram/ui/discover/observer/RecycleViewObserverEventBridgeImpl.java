/*
 * Passes register and unregister straight to the DiscoverRecyclerView given to obtain. The
 * constructor is private, so obtain is the only way to create one. Each call to obtain returns a
 * new wrapper around that view.
 */
package org.telegram.ui.discover.observer;

import org.telegram.ui.discover.components.DiscoverRecyclerView;

public final class RecycleViewObserverEventBridgeImpl<T extends DiscoverRecyclerView> implements RecycleViewObserverEventBridge {

    private T subject;

    private RecycleViewObserverEventBridgeImpl(T recyclerView) {
        this.subject = recyclerView;
    }

    public static <T extends DiscoverRecyclerView> RecycleViewObserverEventBridge obtain(T recyclerView) {
        return new RecycleViewObserverEventBridgeImpl<>(recyclerView);
    }


    @Override
    public void register(RecycleViewObserverEvent event) {
        subject.registerRecyclerEventObserver(event);
    }

    @Override
    public void unregister(RecycleViewObserverEvent event) {
        subject.unRegisterRecyclerEventObserver(event);
    }

}
