/*
 * Receives the location provider chosen by LocationFactory.
 */
package org.telegram.ui.Components.maps;

import org.telegram.ui.Components.maps.locations.Location;

public interface LocationListener {
    void on(Location location);
}
