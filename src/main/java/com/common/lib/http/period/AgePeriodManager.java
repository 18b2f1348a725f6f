/*
 * Records, for each URI, the wall-clock time of its last putAge call. Times are kept in a static
 * in-memory map and, for Disk periods, also in a preferences store that initialize binds to a
 * domain. Lookups return 0 when nothing is recorded.
 */
package com.common.lib.http.period;

import android.content.Context;

import com.common.lib.common.Logger;
import com.common.lib.utils.SharePreferenceUtil;

import java.util.HashMap;

public class AgePeriodManager {

    private static HashMap<String, Long> cache = new HashMap<String, Long>();
    private static SharePreferenceUtil mSharePreferenceUtil;

    /**
     * Only the memory map is cleared; values already saved in preferences stay and can be read
     * back later by getAgeTimestamp.
     */
    public static void initialize(Context context, String domainUrl) {
        cache.clear();
        mSharePreferenceUtil = new SharePreferenceUtil(context, domainUrl);
        Logger.e("HttpApi", "verifyAge > " + cache.size() + " " + domainUrl + " " + mSharePreferenceUtil);
    }

    public static void putAge(String URI, AgePeriod agePeriod) {
        long currentTime = System.currentTimeMillis();
        cache.put(URI, currentTime);
        if (agePeriod.type == AgePeriod.PeriodType.Disk && mSharePreferenceUtil != null) {
            mSharePreferenceUtil.putLong(URI, currentTime);
        }
    }

    /**
     * Memory is checked before preferences. A non-zero stored value is copied into the map so
     * later lookups skip preferences.
     */
    public static long getAgeTimestamp(String URI) {
        long age = 0;
        if (cache.containsKey(URI)) {
            age = cache.get(URI);
        } else if (mSharePreferenceUtil != null) {
            age = mSharePreferenceUtil.getLongValue(URI, 0L);
            if (age != 0) {
                cache.put(URI, age);
            }
        }
        return age;
    }
}
