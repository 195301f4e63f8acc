/*
 * Stand-in for the analytics SDK's service manager. Hits are kept in memory; dispatchLocal()
 * dispatches them, here by writing them to the log, and clears them.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void queue(Map<String, String> hit) {
        hits.add(hit);
    }

    /** Dispatches the queued hits. */
    public synchronized void dispatchLocal() {
        for (Map<String, String> hit : hits) {
            Log.i("GAStandIn", "hit " + hit);
        }
        hits.clear();
    }
}
