package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng analytics SDK's online configuration callback (a configuration service,
 * not rebuilt): receives the online parameters, or null when there are none.
 */
public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
