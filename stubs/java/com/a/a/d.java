/*
 * Stand-in for an obfuscated outside library that FlashImageGUI.onCreate calls first. Its work is
 * not shown by the app's code and no registry serves it: this plain stand-in lets onCreate run.
 */
package com.a.a;

import android.app.Activity;

public final class d {
    private d() {
    }

    public static void a(Activity activity) {
    }
}
