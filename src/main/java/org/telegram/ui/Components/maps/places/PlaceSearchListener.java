/*
 * Callback receiving one place-search result as a GooglePlace.
 */
package org.telegram.ui.Components.maps.places;

public interface PlaceSearchListener {

    void on(GooglePlace googlePlace);

}
