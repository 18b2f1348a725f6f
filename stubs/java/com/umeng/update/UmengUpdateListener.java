package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's check callback (an update service, not rebuilt).
 * updateStatus: 0 a newer version, 1 none (2 no wifi and 3 time-out are not produced here).
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
