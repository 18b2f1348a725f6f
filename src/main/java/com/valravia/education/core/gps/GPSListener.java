/*
 * Callback that GPSService calls with its shared coordinate object after each non-null location
 * result.
 */
package com.valravia.education.core.gps;

public interface GPSListener {

	public void GPSChanged(GPSCoordinate coordinate);
}
