package org.telegram.ui.Components.maps;

public class LocationUtil {

    /** Whether the point lies in mainland China's bounding box (a rough test, enough to pick a map provider). */
    public static boolean isWithinChina(double lat, double lng) {
        return lat >= 18.0 && lat <= 53.6 && lng >= 73.5 && lng <= 135.1;
    }
}
