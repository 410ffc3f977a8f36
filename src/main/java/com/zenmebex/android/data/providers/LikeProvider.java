/*
 * Content provider for the likes table in each gathering's database. Only the collection URI (code
 * 1) accepts inserts, and those replace existing rows. Every delete has its selection passed
 * through addDirtyAtCondition before the base class runs it.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

public class LikeProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.LikeProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/likes");
    }

    public static Uri getContentUri(long gatheringId, long likeId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), likeId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "likes";
    }

    @Override
    long insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case 1:
                // With replace, a row that conflicts on a unique key is deleted and inserted again
                // instead of failing, so liking the same entity again overwrites the old row.
                return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
            default:
                // Item URIs (code 2) match the matcher but are still rejected for insertion.
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // This override is the only delete path of the provider, so every caller's selection,
        // including a null one, is combined through addDirtyAtCondition.
        return super.delete(uri, addDirtyAtCondition(selection), selectionArgs);
    }
}
