/*
 * Maps the per-gathering event URIs onto the "events" table for AbstractProvider, which asks this
 * class for its matcher and table name. Code 1 matches a gathering's whole event list and code 2
 * one event under it by numeric id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Events per gathering; event survey writes notify this URI too.
 */
public class EventProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.EventProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each "#" matches only a run of digits, so the first one takes the gathering id and the
        // last one the row id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }
}
