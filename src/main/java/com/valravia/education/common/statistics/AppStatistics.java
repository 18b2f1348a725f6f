package com.valravia.education.common.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the app's events to Umeng analytics under their event ids.
 */
public class AppStatistics {

    public static void onEvent(Context context, UMengEvent event) {
        MobclickAgent.onEvent(context, event.eventId);
    }
}
