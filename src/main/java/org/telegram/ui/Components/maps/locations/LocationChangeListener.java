/*
 * Receives either a location wrapper or an availability flag from a backend.
 */
package org.telegram.ui.Components.maps.locations;

public interface LocationChangeListener {

    void change(LocationWrapper locationEntity);

    void isAvailable(boolean isAvailable);
}
