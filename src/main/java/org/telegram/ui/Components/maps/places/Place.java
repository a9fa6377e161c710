/*
 * Contract for a place search that reports results through a PlaceSearchListener.
 */
package org.telegram.ui.Components.maps.places;

import org.telegram.ui.Components.maps.locations.LocationWrapper;

public interface Place {

    void search(Object tag, LocationWrapper location, String query, String pageToken, PlaceSearchListener listener);

}
