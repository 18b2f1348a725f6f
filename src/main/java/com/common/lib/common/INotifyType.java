package com.common.lib.common;

/**
 * Broadcast type codes sent with an action (the "type" extra).
 */
public interface INotifyType {
    int TYPE_DEFAULT = 1048576;
    int TYPE_UPDATE = 1048578;
    int TYPE_SUCCEED = 1048580;
    int TYPE_FAILED = 1048581;
    int TYPE_PROGRESS = 1048584;
}
