package com.common.lib.common;

/**
 * Broadcast action names of the lib. Apps extend it with their own (Const.NOTIFY_ACTION).
 */
public interface INotifyAction {
    /**
     * Sent once by IAppContext when its initialisation (asyncInit included) is done.
     */
    String ACTION_APP_INITIALIZE_COMPLETE = "ACTION_APP_INITIALIZE_COMPLETE";
}
