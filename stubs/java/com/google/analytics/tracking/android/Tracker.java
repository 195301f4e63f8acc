/*
 * Stand-in for the analytics SDK's tracker. Sent hits are queued in memory with the tracker's set
 * values; GAServiceManager.dispatchLocal() dispatches them to the log.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<String, String>();

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<String, String>(values);
        full.putAll(hit);
        GAServiceManager.getInstance().queue(full);
    }

    /** Sets a value sent with every later hit. */
    public void set(String key, String value) {
        values.put(key, value);
    }
}
