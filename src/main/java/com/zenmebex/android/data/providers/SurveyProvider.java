/*
 * Maps the per-gathering survey URIs onto the "surveys" table for AbstractProvider. Code 1 matches
 * a gathering's survey list and code 2 one survey by numeric id; response writes also notify the
 * list URI built here.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Surveys per gathering, read by the survey list.
 */
public class SurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.SurveyProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        // Observers that register on this URI also get the response notifications, since those are
        // sent to the same string.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "surveys";
    }
}
