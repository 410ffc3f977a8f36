/*
 * Content provider for the social_objects table in each gathering's database, which receives both
 * social objects and their comments. Inserts use replace semantics, and bulk inserts write all
 * rows in one transaction. Columns supplies two projection forms of a "liked" column for queries
 * over this table.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.nsb.gd.events.SocialObjectProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long socialObjectId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), socialObjectId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "social_objects";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        // Replace instead of insert lets a row synced again, with the same _id, overwrite the
        // stored one; a non-positive result skips notification and returns null.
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
                DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, getPrimaryTableName());
                // One transaction for the batch, so a failure partway through leaves none of the
                // rows written.
                database.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        helper.replace(value);
                    }
                    // Returns the input length, not a count confirmed by the database.
                    int count = values.length;
                    database.setTransactionSuccessful();
                    return count;
                } finally {
                    database.endTransaction();
                    helper.close();
                }
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    public interface Columns extends BaseColumns {
        /**
         * A correlated subquery that yields the entity_id of the first non-removed like whose
         * entity_id and kind match the row, or NULL when there is none; it only works in a query
         * over social_objects, because it refers to social_objects._id and social_objects.kind.
         */
        String LIKED = "(SELECT entity_id FROM likes WHERE likes.removed_at IS NULL AND likes.entity_id = social_objects._id AND likes.kind = social_objects.kind LIMIT 1) AS liked";
        /**
         * Both forms use the alias liked, so a projection can use either one without changing the
         * cursor's column names.
         */
        String NOT_LIKED = "0 AS liked";
    }
}
