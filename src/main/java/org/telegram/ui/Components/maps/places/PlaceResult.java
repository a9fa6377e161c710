/*
 * Carries a place chosen from a search, or the single "don't show location" choice, between
 * screens. Being Serializable lets it travel in an Intent or a Bundle as an extra. Every field is
 * a plain property with no checks.
 */
package org.telegram.ui.Components.maps.places;

import java.io.Serializable;

/** A place the user can attach to a moment; `dontuse` marks the "don't show location" choice. */
public class PlaceResult implements Serializable {
    private String title;
    private String address;
    private String city;
    private String country;
    private String countryCode;
    private String language;
    /**
     * Degrees; 0.0 when never set, which is also a real point on the map.
     */
    private double lat;
    private double lng;
    /**
     * When true, the row stands for no location at all, and PlaceAdapter shows its title in blue.
     */
    private boolean dontuse;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isDontuse() {
        return dontuse;
    }

    public void setDontuse(boolean dontuse) {
        this.dontuse = dontuse;
    }
}
