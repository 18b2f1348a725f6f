package com.valravia.education.ui.activitys.web;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed URL; getParameters() holds its query parameters by name (the first value of each).
 */
public class BJUrl {

    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    /**
     * Null for an empty URL.
     */
    public static BJUrl parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        BJUrl bjUrl = new BJUrl();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                bjUrl.mParameters.put(name, uri.getQueryParameter(name));
            }
        }
        return bjUrl;
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }
}
