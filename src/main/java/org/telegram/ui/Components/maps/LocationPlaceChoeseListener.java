/*
 * Receives the place the user picks on the location screen.
 */
package org.telegram.ui.Components.maps;

import org.telegram.ui.Components.maps.places.PlaceResult;

public interface LocationPlaceChoeseListener {
    void choese(PlaceResult placeResult);
}
