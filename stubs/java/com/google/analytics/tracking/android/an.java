/*
 * Stand-in for the analytics SDK's usage names (obfuscated name an): the two the app records.
 */
package com.google.analytics.tracking.android;

public enum an {
    MAP_BUILDER_SET_ALL,
    EASY_TRACKER_ACTIVITY_STOP
}
