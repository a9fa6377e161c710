/*
 * Marker subtype of RecyclerViewEvent, the type the observer bridge registers.
 */
package org.telegram.ui.discover.observer;

public interface RecycleViewObserverEvent extends RecyclerViewEvent {
}
