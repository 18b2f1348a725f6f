package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (an analytics service, not rebuilt):
 * keeps the channel the app reports under.
 */
public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    static String getChannel() {
        return sChannel;
    }
}
