/*
 * A mutable holder that pairs one Baidu location fix with an int result code.
 */
package com.valravia.education.core.gps;

import com.baidu.location.BDLocation;

/**
 * The last position GPSService received, with its result code (GPSService.CODE_GPS_*).
 */
public class GPSCoordinate {
    private BDLocation bdlocation;
    /**
     * Stays CODE_GPS_UNKNOW until setError_code is called; setting the location leaves it
     * unchanged.
     */
    private int error_code = GPSService.CODE_GPS_UNKNOW;

    public BDLocation getBdlocation() {
        return bdlocation;
    }

    public void setBdlocation(BDLocation bdlocation) {
        this.bdlocation = bdlocation;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
