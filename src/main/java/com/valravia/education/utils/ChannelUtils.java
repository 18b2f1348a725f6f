/*
 * Reads a distribution channel tag out of the installed APK's zip entry names, and splits a
 * channel code into its '&'-separated parts. getChannel scans the entries until one contains the
 * marker, and the text after its first ';' is the channel. getChannelArray does not depend on
 * getChannel and only splits the code it is given.
 */
package com.valravia.education.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

	private static final String TAG = "MyApplication";

	/**
	 * Reads the channel from a "META-INF-CN" entry name in the installed APK.
	 * @param context
	 * @return the part after the first ';' of the entry name, or null if none
	 */
	public static String getChannel(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		Log.d(TAG , "Channel >> sourceDir : " + sourceDir);
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				Log.d(TAG , "Channel >> entry : " + entryName);
				// indexOf > 0 matches only when the marker comes after at least one other
				// character, e.g. "META-INF/META-INF-CN;abc" matches but a name starting with the
				// marker does not.
				if (entryName.indexOf("META-INF-CN") > 0) {
					ret = entryName;
					Log.d(TAG , "Channel >> startsWith : " + entryName);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG , "Channel >> ret : " + ret);
		
		// ret stays "" when no entry matched or the zip could not be read, giving a single part
		// and so null; "META-INF/META-INF-CN;abc;x" gives parts[1] = "abc".
		String[] parts = ret.split(";");
		if(parts == null || parts.length <=1 ){
			return null;
		}
		return parts[1];

	}
	
	/**
	 * Returns null for null or empty input; otherwise "a&b" gives {"a", "b"}.
	 */
	public static String[] getChannelArray(String channelCode) {
		String[] channelArray = null;

		if (!TextUtils.isEmpty(channelCode)) {
			try {
				channelArray = channelCode.split("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return channelArray;
	}
	
}
