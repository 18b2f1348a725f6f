/*
 * Keeps the Baidu push service bound through a one-shot alarm. startBind cancels any pending alarm
 * and schedules a broadcast two seconds later, and onReceive handles that broadcast by checking
 * the push connection. The alarm manager is fetched lazily and shared statically with a single
 * pending intent, so set and cancel always target the same alarm.
 */
package com.valravia.education.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.valravia.education.teacherqa.AppContext;
import com.common.lib.common.Logger;

public class AlarmBindPushReceiver extends BroadcastReceiver {
	private static AlarmManager mAlarmManager;
	private static final Intent mIntent = new Intent(
			"com.valravia.education.notification.AlarmBindPushReceiver");
	/**
	 * Built when the class loads, so AppContext must already have an instance before this class is
	 * first used.
	 */
	private static PendingIntent mPIntent = PendingIntent.getBroadcast(
			AppContext.getInstance(), 0, mIntent, 0);
	private static long INTERVAL_TIME = 60 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Connected but disabled resumes push; connected and enabled cancels the alarm; not
		// connected starts push work if the user is logged on.
		if (PushManager.isConnected(context)) {
			if (!PushManager.isPushEnabled(context)) {
				PushManager.resumeWork(context);
			} else {
				stopBind();
			}
		} else {
			registerPush();
		}
	}

	/**
	 * Cancelling matches on the shared pending intent, so this removes the alarm set by startBind.
	 */
	public static void stopBind() {
		if (mAlarmManager == null)
			mAlarmManager = (AlarmManager) AppContext.getInstance()
					.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(mPIntent);
	}

	public static void startBind() {
		// Cancels first so repeated calls leave only one pending alarm.
		stopBind();
		if (mAlarmManager == null)
			mAlarmManager = (AlarmManager) AppContext.getInstance()
					.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires even while the device sleeps, and set delivers once, so onReceive runs
		// once per startBind.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ 2000L, mPIntent);
	}

	public void registerPush() {
		// Push is only started for a logged-on user; otherwise nothing happens and no retry is
		// scheduled.
		if (AppContext.getInstance().isLogon()) {
			String apiKey = "YOUR_BAIDU_PUSH_API_KEY";
			Logger.d("register baidu Push");
			PushManager.startWork(AppContext.getInstance(), 0, apiKey);
		}
	}
}
