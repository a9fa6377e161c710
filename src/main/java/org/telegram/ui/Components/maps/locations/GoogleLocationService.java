/*
 * Wraps the Google Play services fused location provider in one continuous mode and two one-shot
 * modes. startLocation checks location settings for a shared high-accuracy request, then posts
 * every fix as an updateLocationChange notification through the NotificationCenter of the selected
 * account. The one-shot methods build their own request and callback, check settings, and stop
 * after the first non-null fix, either blocking the caller (getCurrentLocation()) or calling a
 * LocationChangeListener. When settings need a change, failureListener opens the system resolution
 * dialog; onActivityResult with RESULT_OK, or an updateRequestLocation notification, replays the
 * last request remembered by startRequestLocation. The constructor registers that notification
 * observer on the UI thread and release removes it.
 */
package org.telegram.ui.Components.maps.locations;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.Components.maps.ConnectionListener;

public class GoogleLocationService implements Location, NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = GoogleLocationService.class.getSimpleName();

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x1;

    /**
     * Shared continuous request; buildLocationSettingsRequest reads it, so it must be created
     * first.
     */
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Last request and callback handed to startRequestLocation; the no-argument overload replays
     * them and cancenLocation removes this callback.
     */
    private LocationRequest mCurrentLocationRequest;
    private LocationCallback mCurrentLocationCallback;

    /**
     * Handles failed settings checks by casting to ApiException. RESOLUTION_REQUIRED opens the
     * system dialog on the current activity, whose answer returns through onActivityResult.
     * SETTINGS_CHANGE_UNAVAILABLE is only logged, and any other status code is ignored.
     */
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check
                        // the result in onActivityResult()
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(ApplicationLoader.mActivity.get(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sie) {
                        Log.i(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.e(TAG, "Location settings are inadequate, and cannot be " +
                            "fixed here. Fix in Settings.");
                    break;
            }
        }
    };

    public GoogleLocationService() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ApplicationLoader.applicationContext);
        mSettingsClient = LocationServices.getSettingsClient(ApplicationLoader.applicationContext);
        createLocationCallback();
        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest to the settings builder.
        createLocationRequest();
        buildLocationSettingsRequest();
        // The observer is registered on the UI thread; release removes it for the account selected
        // at that time.
        AndroidUtilities.runOnUIThread(() -> {
            NotificationCenter.getInstance(UserConfig.selectedAccount)
                    .addObserver(GoogleLocationService.this, NotificationCenter.updateRequestLocation);
        });
    }

    @Override
    public void startLocation() {
        // Without Play services this returns silently and no notifications are ever posted.
        if (!isAvailable()){
            return;
        }
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Updates start only after the settings check succeeds; on failure
                        // failureListener takes over.
                        startRequestLocation(mLocationRequest, mLocationCallback);
                    }
                })
                .addOnFailureListener(failureListener);
    }

    private void startRequestLocation(LocationRequest locationRequest, LocationCallback locationCallback) {
        // Remembered before requesting so that a settings resolution or an updateRequestLocation
        // notification can replay the same pair later.
        mCurrentLocationRequest = locationRequest;
        mCurrentLocationCallback = locationCallback;
        // Results arrive on the calling thread's looper; Task success listeners run on the main
        // thread, so calls from them deliver there.
        mFusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());

    }

    private void startRequestLocation() {
        // Does nothing until some request has been started at least once.
        if (mCurrentLocationRequest != null && mCurrentLocationCallback != null) {
            mFusedLocationClient.requestLocationUpdates(mCurrentLocationRequest,
                    mCurrentLocationCallback, Looper.myLooper());

        }
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // The desired interval is 2000 ms and the fastest interval is set to 5000 ms.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                android.location.Location lastLocation = locationResult.getLastLocation();
                // An empty result re-registers the shared request and callback, which also makes
                // them the remembered pair again.
                if (lastLocation == null) {
                    startRequestLocation(mLocationRequest, mLocationCallback);
                    return;
                }
                LocationWrapper locationWrapper = LocationWrapper.create(
                        lastLocation.getLongitude(),
                        lastLocation.getLatitude(),
                        null, LocationType.GOOGLE
                );
                // Each fix goes out as a notification rather than a direct callback, and this
                // keeps going until cancenLocation removes the callback.
                NotificationCenter.getInstance(UserConfig.selectedAccount)
                        .postNotificationName(NotificationCenter.updateLocationChange, locationWrapper);
            }
        };
    }

    private void buildLocationSettingsRequest() {
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // The settings check covers exactly the shared continuous request.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    @Override
    public void cancenLocation() {
        // Removes only the remembered callback and leaves the remembered pair set, so a later
        // replay can restart it.
        if (mCurrentLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mCurrentLocationCallback);
        }
    }

    @Override
    public void isConnection(final ConnectionListener connectionListener) {
        // A new client is built on every call; connection succeeds into onConnected, failure into
        // onConnectionFailed, and suspension is ignored.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(ApplicationLoader.applicationContext)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        connectionListener.onConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addOnConnectionFailedListener(connectionResult -> connectionListener.onConnectionFailed())
                .addApi(LocationServices.API)
                .build();
        if (googleApiClient.isConnected()) {
            connectionListener.onConnected();
            return;
        }
        // Connecting is asynchronous; the outcome reaches connectionListener through the callbacks
        // above.
        googleApiClient.connect();
    }

    @Override
    public LocationWrapper getCurrentLocation() {
        // the settings check answers on the main thread, which must not wait for it
        if (!isAvailable() || Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        // The reference holds the result and the latch of one lets this thread wait until either a
        // fix arrives or the settings check fails; on failure the reference stays null.
        AtomicReference<LocationWrapper> atomicReference = new AtomicReference<>();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() == null) {
                    // An empty result registers this same callback again, which also replaces the
                    // remembered pair used by replays.
                    startRequestLocation(locationRequest, this);
                } else {
                    // Updates stop at the first fix, so the latch is counted down once from this
                    // path.
                    mFusedLocationClient.removeLocationUpdates(this);
                    android.location.Location location = locationResult.getLastLocation();
                    // Built with the three-argument create, so no LocationType is passed here.
                    atomicReference.set(LocationWrapper.create(
                            location.getLongitude(),
                            location.getLatitude(),
                            null
                    ));
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            }
        };
        mSettingsClient.checkLocationSettings(builder.build())
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        startRequestLocation(locationRequest, locationCallback);
                    }
                })
                .addOnFailureListener(failureListener)
                .addOnFailureListener(e -> countDownLatch.countDown());
        try {
            // Waits with no time limit; an interruption is logged and whatever value is set,
            // possibly null, is returned.
            countDownLatch.await();
        } catch (Exception e) {
            FileLog.e(e);
        }
        return atomicReference.get();
    }

    @Override
    public void getCurrentLocation(final LocationChangeListener locationChangeListener) {
        if (!isAvailable()) {
            // Without Play services the listener hears isAvailable(false) at once and no request
            // is made.
            locationChangeListener.isAvailable(false);
            return;
        }
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() == null) {
                    // Same one-shot pattern as the blocking method: empty results retry, and the
                    // first fix stops updates and goes to the listener.
                    startRequestLocation(locationRequest, this);
                } else {
                    mFusedLocationClient.removeLocationUpdates(this);
                    android.location.Location location = locationResult.getLastLocation();
                    notifyLocationChange(locationChangeListener, location);
                }
            }
        };
        mSettingsClient.checkLocationSettings(builder.build())
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        startRequestLocation(locationRequest, locationCallback);
                    }
                })
                .addOnFailureListener(failureListener);
    }

    private void notifyLocationChange(final LocationChangeListener locationChangeListener, android.location.Location location) {
        // No reverse geocoding happens here; the wrapper carries longitude, latitude, no place and
        // the GOOGLE tag.
        locationChangeListener.change(
                LocationWrapper.create(location.getLongitude(), location.getLatitude(),
                        null, LocationType.GOOGLE)
        );
    }

    @Override
    public boolean isAvailable() {
        // True only when Play services reports SUCCESS; each start method checks this first.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationLoader.applicationContext) ==
                ConnectionResult.SUCCESS;
    }

    @Override
    public void release() {
        NotificationCenter.getInstance(UserConfig.selectedAccount).
                removeObserver(this, NotificationCenter.updateRequestLocation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replays the remembered request; any other result leaves updates stopped.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                startRequestLocation();
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Replays the last remembered request; nothing happens if none has been started.
        if (id == NotificationCenter.updateRequestLocation) {
            startRequestLocation();
        }
    }
}
