// Stand-in for the Baidu location SDK's LocationClient, which cannot run here (no Baidu
// services): fixes come from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device through LocationManager (GPS_PROVIDER when the option opens GPS, else
 * NETWORK_PROVIDER). start() hands the last known fix, then every new one, to the registered
 * listeners on the main thread; without permission, or while the provider is off, they get a
 * BDLocation.TypeCriteriaException.
 */
public class LocationClient {

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(location));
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
    };

    /**
     * Like the real SDK, must come before a LocationClient is made.
     */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /**
     * @throws Exception when the privacy consent was not given first, as the real SDK does
     */
    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("LocationClient.setAgreePrivacy(true) must come first");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            started = false;
            fail();
            return;
        }
        try {
            // A provider that is off gives a failure now; its fixes still come once it is on.
            if (!manager.isProviderEnabled(provider)) {
                fail();
            }
            final Location last = manager.getLastKnownLocation(provider);
            // Every fix the device gives is passed on (no scan span throttling here).
            manager.requestLocationUpdates(provider, 0L, 0f, systemListener, Looper.getMainLooper());
            if (last != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            deliver(new BDLocation(last));
                        }
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            started = false;
            fail();
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
    }

    private void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(new BDLocation(BDLocation.TypeCriteriaException));
            }
        });
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
