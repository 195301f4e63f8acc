/*
 * Stand-in for the analytics SDK's hit builder, which no registry serves. Only the members the
 * app calls; a built hit is a plain map of parameters.
 */
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public final Map<String, String> map = new HashMap<String, String>();

    /** An event hit. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** An app view hit. */
    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "appview");
        return builder;
    }

    /** Takes the campaign parameters of a URL. */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        Uri uri = Uri.parse(url);
        set("&cs", uri.getQueryParameter("utm_source"));
        set("&cm", uri.getQueryParameter("utm_medium"));
        set("&cn", uri.getQueryParameter("utm_campaign"));
        return this;
    }

    public MapBuilder set(String key, String value) {
        // A null value is dropped here, whereas the SDK's MapBuilder.set stores it and skips only
        // a null key.
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
