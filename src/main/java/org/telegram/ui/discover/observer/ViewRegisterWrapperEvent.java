/*
 * Contract for registering, unregistering and clearing ViewRegisterEvent observers as a group.
 */
package org.telegram.ui.discover.observer;

public interface ViewRegisterWrapperEvent {

    void unregister(ViewRegisterEvent viewRegisterEvent);

    void register(ViewRegisterEvent viewRegisterEvent);

    void clear();
}
