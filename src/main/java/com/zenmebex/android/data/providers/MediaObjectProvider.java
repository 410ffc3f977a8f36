/*
 * Content provider for the media_objects table in each gathering's database, with collection and
 * single-row URIs. Single inserts and bulk inserts both use replace semantics, so syncing the same
 * media object again overwrites its row instead of failing on the existing id.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.MediaObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/media_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/media_objects");
    }

    public static Uri getContentUri(long gatheringId, long mediaObjectId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), mediaObjectId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "media_objects";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        // The value from replace decides success, and only a positive value leads to
        // notifyInserted; otherwise the caller gets null.
        long count = replace(match, uri, values);
        if (count > 0) {
            return notifyInserted(match, uri, count);
        }
        return null;
    }

    @Override
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        switch (match) {
            case 1:
                SQLiteDatabase database = getDatabase(getGatheringId(uri));
                // The helper prepares its statement once for the table and reuses it for every row
                // in the loop.
                DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, getPrimaryTableName());
                // All rows are written in one transaction: if any replace throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the whole batch
                // back.
                database.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        helper.replace(value);
                    }
                    // The count is the number of values passed in, not a count of rows the
                    // database reports changed.
                    int count = values.length;
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    // Runs on both success and failure, so the transaction is always ended and the
                    // helper closed.
                    database.endTransaction();
                    helper.close();
                }
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }
}
