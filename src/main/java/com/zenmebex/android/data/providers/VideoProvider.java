/*
 * Maps the per-gathering video URIs onto the "videos" table for AbstractProvider. Code 1 matches a
 * gathering's video list and code 2 one video by numeric id. Term changes also notify the list URI
 * built here.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Videos per gathering; video term writes notify this URI too.
 */
public class VideoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.VideoProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        // Must give the same string that term writes notify, or video observers miss those
        // changes.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "videos";
    }
}
