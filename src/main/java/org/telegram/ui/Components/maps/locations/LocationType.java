/*
 * Tags which backend produced a location wrapper.
 */
package org.telegram.ui.Components.maps.locations;

public enum LocationType {
    ANDROID, AMAP, GOOGLE, UNKNOWN
}
