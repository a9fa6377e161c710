/*
 * No-op default callbacks for the begin, finish and failure of an interaction, plus an enum naming
 * each stage.
 */
package org.telegram.ui.discover.components;

public interface InteractiveFeature {
    enum Feature {
        BEGIN, FINISH, UNUSUAL, UNKNOWN
    }
    default void begin() {}
    default void finish() {}
    default void unusual(Throwable e) {}
}
