package com.umeng.update;

import java.io.Serializable;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (an update service, not rebuilt): the latest
 * version's description. Serializable, as the app keeps it in its preferences.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    /** True when the latest version's code is above the installed one. */
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    /** The package's size in bytes, as text. */
    public String target_size;
    /** Where the package is fetched from: a file path in the stand-in. */
    public String path;
}
