/*
 * Stand-in for the analytics SDK's service manager (obfuscated name w). Hits are kept in memory;
 * c() dispatches them, here by writing them to the log, and clears them.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class w {
    private static final w instance = new w();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static w a() {
        return instance;
    }

    synchronized void a(Map<String, String> hit) {
        hits.add(hit);
    }

    /** Dispatches the queued hits. */
    public synchronized void c() {
        for (Map<String, String> hit : hits) {
            Log.i("GAStandIn", "hit " + hit);
        }
        hits.clear();
    }
}
