package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (a location service, not rebuilt):
 * LocationClient reports each position here, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
