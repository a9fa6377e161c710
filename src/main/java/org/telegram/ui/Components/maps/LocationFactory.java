/*
 * Picks one location provider for the whole process and hands it to a listener. On the first call
 * it tries the Google-based service if that service reports itself available, and waits for its
 * connection result. It falls back to the Android platform service when the connection fails or
 * the Google service is unavailable. Later calls reuse the cached instance from the static field,
 * which is guarded by a double-checked lock on the class.
 */
package org.telegram.ui.Components.maps;

import org.telegram.ui.Components.maps.locations.AndroidLocationService;
import org.telegram.ui.Components.maps.locations.GoogleLocationService;
import org.telegram.ui.Components.maps.locations.Location;
import org.telegram.ui.Components.maps.locations.LocationWrapper;

public class LocationFactory {
    private static Location mLocation;

    public static void getLocationV2(final LocationListener locationListener) {
        if (mLocation == null) {
            synchronized (LocationFactory.class) {
                if (mLocation == null) {
                    Location googleLocationServiceImpl = createGoogleLocationServiceImpl();//先判断谷歌地图
                    // isAvailable decides whether the Google path is tried at all; when it returns
                    // false, the Android service is chosen at once without a connection attempt.
                    if (googleLocationServiceImpl.isAvailable()) {
                        googleLocationServiceImpl.isConnection(new ConnectionListener() {
                            @Override
                            public void onConnected() {
                                // The Google instance is cached only after its connection
                                // succeeds, so a failed connection never becomes the shared
                                // provider.
                                mLocation = googleLocationServiceImpl;
                                locationListener.on(mLocation);
                            }

                            @Override
                            public void onConnectionFailed() {
                                mLocation = createAndroidLocationServiceImpl();
                                locationListener.on(mLocation);
                            }
                        });
                    } else {
                        mLocation = createAndroidLocationServiceImpl();
                        locationListener.on(mLocation);
                    }
                }
            }
        } else {
            // Once a provider is cached, a null listener is tolerated and simply receives nothing.
            if (locationListener != null) {
                locationListener.on(mLocation);
            }
        }

    }


    private static Location createAndroidLocationServiceImpl() {
        return new AndroidLocationService();
    }

    private static Location createGoogleLocationServiceImpl() {
        return new GoogleLocationService();
    }

    /**
     * Delegates the region test to LocationUtil, passing the wrapper's latitude and longitude.
     */
    private static boolean isWithinChina(final LocationWrapper location) {
        //使用经纬度判断
        return LocationUtil.isWithinChina(location.getLat(), location.getLng());
    }
}
