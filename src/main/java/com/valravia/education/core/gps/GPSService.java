/*
 * Wraps a Baidu LocationClient to obtain a position and hand it to registered GPSListener objects.
 * The constructor turns GPS on, asks for gcj02 coordinates and sets a 1000 ms scan span.
 * requestLocation, or adding the first listener, starts the client. Each non-null result is
 * written into one shared GPSCoordinate, which gets a success or unknown code. Every listener is
 * then notified and the client is stopped, so each request yields a single delivered fix.
 */
package com.valravia.education.core.gps;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.lib.common.NetworkState;

import java.util.Vector;

public class GPSService {

	public static final int CODE_GPS_UNKNOW = -100;
	public static final int CODE_GPS_SUCCESSFULL = 1;
	/**
	 * A single instance is overwritten on every fix and passed to every listener. A listener that
	 * keeps the reference will see later fixes replace its contents.
	 */
	GPSCoordinate locData = new GPSCoordinate();
	LocationClient mLocClient;
	// 定位结果回调
	public MyLocationListenner myListener = new MyLocationListenner();
	Vector<GPSListener> listeners = new Vector<GPSListener>();

	private Context mContext;

	// 构造函数
	public GPSService(Context applicationContext) {
		mContext = applicationContext;
		mLocClient = new LocationClient(applicationContext); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
	}

	/**
	 * Starts the client if needed, then asks for a network fix when a connection exists and an
	 * offline fix otherwise.
	 */
	public void requestLocation() {
		if (mLocClient != null) {
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}

			if (NetworkState.isNetworkAvailable(mContext)) {
				mLocClient.requestLocation();
			} else {
				mLocClient.requestOfflineLocation();
			}
		}
	}

	public void stop() {
		if (mLocClient != null)
			mLocClient.stop();
	}

	/**
	 * Only the listener that makes the list size 1 starts the client; later ones just wait. The
	 * same listener can be added twice, and it is then notified twice per fix.
	 */
	public void addListener(GPSListener l) {
		listeners.addElement(l);
		if (listeners.size() == 1) {
			mLocClient.start();
			mLocClient.requestLocation();
		}
	}

	/**
	 * Stops the client only when this removal empties a list that had entries. removeElement drops
	 * only the first occurrence of a listener added twice.
	 */
	public void removeListener(GPSListener l) {
		int size = listeners.size();
		listeners.removeElement(l);
		if (listeners.size() == 0 && size > 0) {
			mLocClient.stop();
		}
	}

	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			locData.setBdlocation(location);
			Log.d("loctest", String.format("before: lat: %f lon: %f type:%d", location.getLatitude(), location.getLongitude(), location.getLocType()));
			// A latitude or longitude of exactly 0 is treated as unknown, whatever the location
			// type.
			if (location.getLatitude() == 0 || location.getLongitude() == 0) {
				locData.setError_code(CODE_GPS_UNKNOW);
			} else switch (location.getLocType()) {
			case 61:
			case 65:
			case 66:
			case 161:
				// 61 GPS定位结果，GPS定位成功
				// 65 定位缓存的结果
				// 66 离线定位结果
				// 161 网络定位结果
				locData.setError_code(CODE_GPS_SUCCESSFULL);
				break;
			// Any location type other than the four listed is reported as unknown.
			default:
				locData.setError_code(CODE_GPS_UNKNOW);
				break;
			}

			// Iterates over a copy, so a callback that adds or removes listeners does not modify
			// the Vector being iterated. Modifying it directly would throw
			// ConcurrentModificationException.
			Vector<GPSListener> nListeners = new Vector<GPSListener>();
			nListeners.addAll(listeners);
			for (GPSListener nlistener : nListeners) {
				nlistener.GPSChanged(locData);
			}
			nListeners.removeAllElements();
			// Stopping after each fix stops the 1000 ms scan span from producing more updates. The
			// next fix needs another requestLocation call, because listeners that stay registered
			// do not restart the client.
			stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public GPSCoordinate getLocData() {
		return locData;
	}

	/**
	 * Replaces the shared object. Later fixes are written into the new instance and passed to
	 * listeners.
	 */
	public void setLocData(GPSCoordinate locData) {
		this.locData = locData;
	}
}
