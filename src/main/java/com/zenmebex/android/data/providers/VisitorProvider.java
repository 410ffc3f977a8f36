/*
 * Maps the per-gathering visitor URIs onto the "visitors" table for AbstractProvider, which asks
 * this class for its matcher and table name. Code 1 matches the gathering's visitor rows and code
 * 2 one row by numeric id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * The identified visitor's row per gathering: login and custom field values.
 */
public class VisitorProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.VisitorProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/visitors", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/visitors/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/visitors");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "visitors";
    }
}
