/*
 * Finds the current city once per start(). start() picks the network provider, or GPS if it is
 * off. A last known fix is used at once; otherwise updates are requested on the main looper. The
 * first fix stops updates and is reverse-geocoded on a new thread. deliver() then posts the result
 * to the main thread, caching a found city in LocationUtils.cityName and calling the callback.
 * Because one instance is shared, setCallback replaces any earlier caller's callback, and stop()
 * drops a result still in flight.
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位当前城市: 系统定位取得经纬度, 再由Geocoder解析出城市名
 */
public class LocationHelper implements LocationListener {

    public interface LocationCallback {
        void onSuccess(String city);

        /**
         * Called with "" in every failure case here.
         */
        void onFailure(String city);
    }

    /**
     * Created lazily under the lock of the synchronized of().
     */
    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationCallback callback;

    private LocationHelper(Context context) {
        // The application context is kept, so the shared instance holds no Activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance.
     */
    public static synchronized LocationHelper of(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public LocationHelper setCallback(LocationCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        try {
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            } else {
                // Zero time and distance ask for the first fix as soon as possible;
                // onLocationChanged then removes the request, so one result comes from each start.
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            // 没有定位权限或定位服务
            deliver(null);
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
        callback = null;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Removed before geocoding, so later fixes do not start more lookups.
        locationManager.removeUpdates(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    // Geocoder can block on the network, hence the worker thread. Locale.CHINA
                    // asks for Chinese place names. An exception leaves city null and is reported
                    // as a failure.
                    List<Address> addresses = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // getLocality() can itself be null, which is also reported as a failure.
                        city = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(city);
            }
        }).start();
    }

    private void deliver(final String city) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed lookup keeps the previously cached city.
                if (city != null) {
                    LocationUtils.cityName = city;
                }
                if (callback != null) {
                    if (city != null) {
                        callback.onSuccess(city);
                    } else {
                        callback.onFailure("");
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
