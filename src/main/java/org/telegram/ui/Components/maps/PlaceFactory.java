package org.telegram.ui.Components.maps;

import org.telegram.ui.Components.maps.locations.Location;
import org.telegram.ui.Components.maps.places.GooglePlacesService;
import org.telegram.ui.Components.maps.places.Place;

public class PlaceFactory {

    /** The place search for a location service: whichever service found the position, places come from Google Places through the cloud. */
    public static Place createPlaceByLocation(Location location) {
        return new GooglePlacesService();
    }
}
