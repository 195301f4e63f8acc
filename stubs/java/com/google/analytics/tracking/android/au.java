/*
 * Stand-in for the analytics SDK's hit builder (obfuscated name au), which no registry serves.
 * Only the members the app calls; a built hit is a plain map of parameters.
 */
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class au {
    public final Map<String, String> a = new HashMap<String, String>();

    /** An event hit. */
    public static au a(String category, String action, String label, Long value) {
        au builder = new au();
        builder.a("&t", "event");
        builder.a("&ec", category);
        builder.a("&ea", action);
        builder.a("&el", label);
        builder.a("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** An app view hit. */
    public static au b() {
        au builder = new au();
        builder.a("&t", "appview");
        return builder;
    }

    /** Takes the campaign parameters of a URL. */
    public au a(String url) {
        Uri uri = Uri.parse(url);
        a("&cs", uri.getQueryParameter("utm_source"));
        a("&cm", uri.getQueryParameter("utm_medium"));
        a("&cn", uri.getQueryParameter("utm_campaign"));
        return this;
    }

    public au a(String key, String value) {
        if (value != null) {
            a.put(key, value);
        }
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(a);
    }
}
