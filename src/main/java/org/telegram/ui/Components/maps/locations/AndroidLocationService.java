/*
 * Gets one location fix from the platform LocationManager, turns it into a city-level place by
 * reverse geocoding, and hands the result to a LocationChangeListener.
 * getCurrentLocation(listener) requires GPS to be enabled. It answers at once from the last known
 * location of the GPS or network provider when one exists. Otherwise it registers a
 * LocationListener that delivers the first usable fix and then unregisters itself through
 * cancenLocation. The locationListener field holds the one live registration, so a new request
 * replaces any earlier one.
 */
package org.telegram.ui.Components.maps.locations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.maps.places.PlaceResult;

public class AndroidLocationService implements Location {
    private LocationManager locationManager;
    /**
     * The listener currently registered for updates, or null; getCurrentLocation replaces it and
     * cancenLocation removes and clears it.
     */
    private LocationListener locationListener;

    public AndroidLocationService() {
        locationManager = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void getCurrentLocation(final LocationChangeListener locationChangeListener) {
        // Only the GPS provider is checked here; when it is off, the user gets an alert to turn it
        // on and the listener is never called for this request.
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isEnabled) {
            AlertsCreator.createOpenGPSAlert(ApplicationLoader.mActivity.get()).show();
            return;
        }
        String provider = null;
        // Only enabled providers are listed, and GPS is preferred over network when both are
        // present.
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        android.location.Location location = locationManager.getLastKnownLocation(provider);
        // A cached fix answers immediately without registering for updates; a null listener falls
        // through and registers anyway.
        if (location != null && locationChangeListener != null) {
            notifyLocationChange(locationChangeListener, location);
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        locationManager.getBestProvider(criteria, true);
        // Drops any listener left from an earlier call so that at most one registration is live at
        // a time.
        cancenLocation();
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                // Updates stop after the first non-null fix, so each request yields at most one
                // change call from this path.
                if (location != null && locationChangeListener != null) {
                    notifyLocationChange(locationChangeListener,location);
                    cancenLocation();
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {
                // If a provider is switched on while waiting, its cached fix, if any, is delivered
                // and the wait ends.
                android.location.Location location = locationManager.getLastKnownLocation(s);
                if (location != null && locationChangeListener != null) {
                    notifyLocationChange(locationChangeListener,location);
                    cancenLocation();
                }
            }

            @Override
            public void onProviderDisabled(String s) {
                // A provider being switched off ends the request with isAvailable(false) instead
                // of a location.
                if (locationChangeListener != null) {
                    locationChangeListener.isAvailable(false);
                    cancenLocation();
                }
            }
        };
        // Asks for updates at least 2000 ms apart with a minimum distance of 0 m, so any movement
        // qualifies.
        locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
    }

    private void notifyLocationChange(final LocationChangeListener locationChangeListener, android.location.Location location) {
        // Longitude is passed before latitude; the place stays null unless geocoding finds a
        // locality.
        LocationWrapper locationWrapper = LocationWrapper.create(location.getLongitude(), location.getLatitude(),
                null, LocationType.ANDROID);
        try{
            Geocoder geocoder = new Geocoder(ApplicationLoader.applicationContext,
                    Locale.getDefault());
            // Requests at most one address for the point.
            List<Address> addressList = geocoder.getFromLocation(locationWrapper.getLat(),locationWrapper.getLng(),1);
            if (addressList == null || addressList.isEmpty()){
                addressList = Collections.singletonList(new Address(Locale.getDefault())); // no address here: go on without a place
            }
            String country = addressList.get(0).getCountryName();
            String city = addressList.get(0).getLocality();
            String code = addressList.get(0).getCountryCode();
            // A place is attached only when the address has a locality; for example, an address
            // with a country but no locality leaves the wrapper without a place.
            if (!TextUtils.isEmpty(city)){
                PlaceResult placeResult = new PlaceResult();
                placeResult.setTitle(city);
                placeResult.setCity(city);
                placeResult.setCountry(country);
                placeResult.setCountryCode(code);
                placeResult.setLat(locationWrapper.getLat());
                placeResult.setLng(locationWrapper.getLng());
                locationWrapper.setPlace(placeResult);
            }
        }catch (IOException e){
            // A geocoder I/O failure is only logged; the bare coordinates are still delivered
            // below.
            FileLog.e(e);
        }
        // Reached on both the geocoded and the failed-geocoding paths, so the listener always gets
        // the coordinates.
        locationChangeListener.change(locationWrapper);
    }

    @Override
    public void cancenLocation() {
        // Returns without effect when nothing is registered, so a second call after the first does
        // nothing.
        if (locationListener == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        locationListener = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public LocationWrapper getCurrentLocation() {
        // Blocking lookup is not offered by this backend; it always returns null.
        return null;
    }

    @Override
    public void startLocation() {

    }

    @Override
    public boolean isAvailable() {
        // Always reports available; the real GPS check happens inside
        // getCurrentLocation(listener).
        return true;
    }
}
