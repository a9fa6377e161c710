/*
 * Common contract for location backends; all but cancenLocation and startLocation have do-nothing,
 * null or false defaults, so a backend overrides only what it supports.
 */
package org.telegram.ui.Components.maps.locations;

import android.content.Intent;

import org.telegram.ui.Components.maps.ConnectionListener;

public interface Location {

    default LocationWrapper getCurrentLocation() {
        return null;
    }

    default void getCurrentLocation(LocationChangeListener locationChangeListener)  {

    }

    default void isConnection(ConnectionListener connectionListener) {

    }

    void cancenLocation();

    void startLocation();

    /**
     * A backend that does not override this reports itself unavailable.
     */
    default boolean isAvailable() {
        return false;
    }

    default void release() {

    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
