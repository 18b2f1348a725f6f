package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a location service, not rebuilt): hands
 * on to Android's LocationManager (GPS, when the option opens it, before the network provider)
 * and reports each fix as a BDLocation to the registered listeners on the main thread, while
 * started. A GPS fix has locType 61, a network fix 161.
 */
public class LocationClient implements e {
    private static final String TAG = "LocationClient";
    private static final int TYPE_NETWORK_LOCATION = 161;

    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private boolean mPeriodic;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * With a scan span of 1000 ms or more, fixes then arrive at that interval.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mPeriodic = mOption.scanSpan >= 1000;
        if (mPeriodic) {
            try {
                for (String provider : getProviders()) {
                    mLocationManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mLocationListener,
                            Looper.getMainLooper());
                }
            } catch (SecurityException ex) {
                Log.e(TAG, "no location permission", ex);
            }
        }
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Reports the last known position, or else the next fix. Returns 0, or 1 when not started.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        try {
            List<String> providers = getProviders();
            for (String provider : providers) {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            report(last);
                        }
                    });
                    return 0;
                }
            }
            if (!mPeriodic) {
                for (String provider : providers) {
                    mLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "no location permission", ex);
        }
        return 0;
    }

    /**
     * Android's providers need no network, so this is requestLocation.
     */
    public int requestOfflineLocation() {
        return requestLocation();
    }

    private List<String> getProviders() {
        List<String> all = mLocationManager.getAllProviders();
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void report(Location location) {
        if (!mStarted) {
            return;
        }
        int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? T_2 : TYPE_NETWORK_LOCATION;
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), locType);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
