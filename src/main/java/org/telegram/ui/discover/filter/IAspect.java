package org.telegram.ui.discover.filter;

/** A screen that the comment input tells when the reply it was set up for is dropped (interceptor(true)). */
public interface IAspect {

    default void interceptor(boolean interceptor) {
    }
}
