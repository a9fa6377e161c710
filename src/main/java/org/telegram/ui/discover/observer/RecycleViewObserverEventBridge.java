/*
 * Contract for adding and removing RecycleViewObserverEvent observers on a subject.
 */
package org.telegram.ui.discover.observer;

public interface RecycleViewObserverEventBridge {

    void register(RecycleViewObserverEvent event);

    void unregister(RecycleViewObserverEvent event);
}
