package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's download callback (an update service, not rebuilt).
 * OnDownloadEnd's result is 1 on success (file is the downloaded package), 0 on failure.
 */
public interface UmengDownloadListener {

    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
