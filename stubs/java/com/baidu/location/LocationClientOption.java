package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (a location service, not rebuilt):
 * whether GPS is used, the coordinate type, and the interval of repeated fixes in ms (below 1000:
 * one fix per request).
 */
public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Android reports WGS-84; the stand-in passes positions on as they are, whatever type is asked.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
