package org.telegram.ui.Components.maps.locations;

import org.telegram.ui.Components.maps.places.PlaceResult;

/** A position found by a location service (of the given type), with the place (city, country) found for it if any. */
public class LocationWrapper {
    private double lng;
    private double lat;
    private PlaceResult place;

    public static LocationWrapper create(double lng, double lat, PlaceResult place, LocationType type) {
        LocationWrapper wrapper = new LocationWrapper();
        wrapper.lng = lng;
        wrapper.lat = lat;
        wrapper.place = place;
        return wrapper;
    }

    public static LocationWrapper create(double lng, double lat, PlaceResult place) {
        return create(lng, lat, place, LocationType.UNKNOWN);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public PlaceResult getPlace() {
        return place;
    }

    public void setPlace(PlaceResult place) {
        this.place = place;
    }
}
