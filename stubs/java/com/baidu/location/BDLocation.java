package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (a location service, not rebuilt): one position
 * as LocationClient reports it. getLocType(): 61 a GPS fix, 161 a network fix.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
