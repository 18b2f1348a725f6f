/*
 * A single no-argument callback that the send methods take with an event.
 */
package com.valravia.education.core.jockeyjs;

public interface JockeyCallback {
    public void call();
}
