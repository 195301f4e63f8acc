/*
 * Stand-in for the analytics SDK's stop timer task (obfuscated name r): dispatches the queued
 * hits once no tracked activity is running.
 */
package com.google.analytics.tracking.android;

import java.util.TimerTask;

public class r extends TimerTask {
    private final p tracker;

    public r(p tracker, byte unused) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        if (tracker.a == 0) {
            w.a().c();
        }
    }
}
