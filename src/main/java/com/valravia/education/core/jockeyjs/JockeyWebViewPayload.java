/*
 * Plain holder for one event's type, payload map, numeric id and host.
 */
package com.valravia.education.core.jockeyjs;

import java.util.Map;

public class JockeyWebViewPayload {
    public String type;
    public Map<Object, Object> payload;
    public int id;
    String host;
}
