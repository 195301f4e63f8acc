/*
 * Stand-in for the analytics SDK's activity tracker (obfuscated name p): one per process, counts
 * started activities. Fields keep the names the app reads: a the count, b the last stop time, c
 * the clock, d the timer and e the task that dispatches once no activity is started again.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class p extends bf {
    private static p instance;

    public int a;
    public long b;
    public final Clock c = new Clock();
    public Timer d;
    public TimerTask e;

    public static synchronized p a(Context context) {
        if (instance == null) {
            instance = new p();
        }
        return instance;
    }

    /** An activity started. */
    public void a(Activity activity) {
        a();
        a++;
    }

    /** Cancels a pending dispatch timer. */
    public void a() {
        if (d != null) {
            d.cancel();
            d = null;
        }
    }

    /** The tracker's clock. */
    public static final class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }
}
