/*
 * Stand-in for the analytics SDK's usage recorder (obfuscated name am): remembers which SDK
 * features the app used.
 */
package com.google.analytics.tracking.android;

import java.util.EnumSet;

public class am {
    private static final am instance = new am();
    private final EnumSet<an> used = EnumSet.noneOf(an.class);

    public static am a() {
        return instance;
    }

    public synchronized void a(an usage) {
        used.add(usage);
    }
}
