/*
 * Stand-in for the analytics SDK's activity tracker: one per process, counts started activities.
 * The app reads its fields: the count of started activities, the last stop time, the clock, the
 * timer and the task that dispatches once no activity is started again.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public int activitiesActive;
    public long stopTime;
    public final Clock clock = new Clock();
    public Timer timer;
    public TimerTask timerTask;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** An activity started. */
    public void activityStart(Activity activity) {
        // Here the method only cancels the timer and counts; the SDK's EasyTracker also records
        // usage and sends an app view hit when activity tracking is configured.
        clearExistingTimer();
        activitiesActive++;
    }

    /** Cancels a pending dispatch timer. */
    public void clearExistingTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The tracker's clock. */
    public static final class Clock {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    /** Dispatches the queued hits once no tracked activity is running. */
    public static class NotRunningTimerTask extends TimerTask {
        private final EasyTracker tracker;

        public NotRunningTimerTask(EasyTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void run() {
            if (tracker.activitiesActive == 0) {
                GAServiceManager.getInstance().dispatchLocal();
            }
        }
    }
}
