/*
 * Maps the per-gathering term URIs onto the "terms" table for AbstractProvider. Terms are read
 * together with videos, so every change reported here is reported for the same gathering's videos
 * URI too.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Terms (id and name) per gathering, joined by the video search and filter; term writes notify
 * the videos URI too.
 */
public class TermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.TermProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is the term list of the gathering in the first "#", code 2 one term by numeric
        // id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/terms", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/terms/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/terms");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "terms";
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        // Sent after super's own notification, so video lists that join terms reload when a term
        // changes; the gathering id is taken from the changed URI.
        getContentResolver().notifyChange(VideoProvider.getContentUri(getGatheringId(uri)), null);
    }
}
