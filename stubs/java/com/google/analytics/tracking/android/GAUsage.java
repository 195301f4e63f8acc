/*
 * Stand-in for the analytics SDK's usage recorder: remembers which SDK features the app used.
 */
package com.google.analytics.tracking.android;

import java.util.EnumSet;

public class GAUsage {
    private static final GAUsage instance = new GAUsage();
    private final EnumSet<Field> used = EnumSet.noneOf(Field.class);

    public static GAUsage getInstance() {
        return instance;
    }

    public synchronized void setUsage(Field usage) {
        used.add(usage);
    }

    /** The usage names: the two the app records. */
    public enum Field {
        MAP_BUILDER_SET_ALL,
        EASY_TRACKER_ACTIVITY_STOP
    }
}
