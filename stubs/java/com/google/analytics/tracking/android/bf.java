/*
 * Stand-in for the analytics SDK's tracker (obfuscated name bf). Sent hits are queued in memory
 * with the tracker's set values; w.c() dispatches them to the log.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class bf {
    private final Map<String, String> values = new HashMap<String, String>();

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> full = new HashMap<String, String>(values);
        full.putAll(hit);
        w.a().a(full);
    }

    /** Sets a value sent with every later hit. */
    public void a(String key, String value) {
        values.put(key, value);
    }
}
