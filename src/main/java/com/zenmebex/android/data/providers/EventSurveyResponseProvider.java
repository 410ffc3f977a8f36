/*
 * Maps the per-gathering survey response URIs onto the "event_survey_responses" table for
 * AbstractProvider. It also widens change notification: every change that AbstractProvider reports
 * here is reported for the same gathering's surveys URI as well.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Survey responses (with their event or meeting) per gathering, read by the survey list; response
 * writes notify the surveys URI too.
 */
public class EventSurveyResponseProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.EventSurveyResponseProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is a gathering's response list; code 2 adds a numeric row id after it.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_responses");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "event_survey_responses";
    }

    @Override
    void notifyChange(int match, Uri uri) {
        // Calling super first keeps the notification for this provider's own URI; the line after
        // only adds a second one.
        super.notifyChange(match, uri);
        // The gathering id comes from the changed URI, so only that gathering's survey list is
        // told to reload.
        getContentResolver().notifyChange(SurveyProvider.getContentUri(getGatheringId(uri)), null);
    }
}
