package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's callback for its own update dialog's buttons (an update
 * service, not rebuilt). status: 5 update, 7 not now.
 */
public interface UmengDialogButtonListener {

    void onClick(int status);
}
