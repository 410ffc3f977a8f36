/*
 * Holds one post or comment read from a social objects cursor row and formats its creation time
 * for display. Media and comments are attached afterwards from other cursors by matching ids:
 * media by social_object_id, comments by resource id and type. updateLikeCount toggles the user's
 * like in place. It writes a like row and the new count through the content resolver and schedules
 * an upload.
 */
package com.zenmebex.android.view_models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UploadManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class SocialObject {
    public Long entityId;
    public Long featureId;

    public String kind;

    /**
     * For a comment, these name the parent object; attachComments matches on both.
     */
    public Long resourceId;
    public String resourceType;

    public String authorImageUrl;
    public Long authorId;
    public String authorKind;

    public String authorName;

    public String authorLink;

    public String title;
    public String createdAt;
    public String shortText;
    public String text;

    public Integer commentCount;
    public Integer likeCount;

    public Boolean approved;
    public Boolean liked;
    /**
     * Defaults to true; the user list fragment turns it off for every item it builds.
     */
    public Boolean allowLikes = true;

    /**
     * Keeps the raw server timestamp, because the constructor replaces createdAt with display
     * text.
     */
    public String serverCreatedAt;

    /**
     * Start empty and are filled only by attachMedia and attachComments.
     */
    public ArrayList<SocialObject> comments = new ArrayList<>(0);
    public ArrayList<MediaObject> mediaObjects = new ArrayList<>(0);

    public SocialObject(@NotNull Cursor cursor) {
        entityId = cursor.getLong(cursor.getColumnIndex("_id"));
        featureId = cursor.getLong(cursor.getColumnIndex("feature_id"));
        kind = cursor.getString(cursor.getColumnIndex("kind"));

        resourceId = cursor.getLong(cursor.getColumnIndex("resource_id"));
        resourceType = cursor.getString(cursor.getColumnIndex("resource_type"));

        authorImageUrl = cursor.getString(cursor.getColumnIndex("author_photo_url"));
        authorId = cursor.getLong(cursor.getColumnIndex("author_id"));
        authorKind = cursor.getString(cursor.getColumnIndex("author_kind"));

        authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        authorLink = cursor.getString(cursor.getColumnIndex("author_link"));

        title = cursor.getString(cursor.getColumnIndex("title"));
        createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        shortText = cursor.getString(cursor.getColumnIndex("short_text"));
        text = cursor.getString(cursor.getColumnIndex("text"));

        commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
        // Both flags read the column as an integer and are true only when it is greater than zero.
        approved = cursor.getInt(cursor.getColumnIndex("approved")) > 0;
        liked = cursor.getInt(cursor.getColumnIndex("liked")) > 0;

        if (createdAt != null) {
            serverCreatedAt = createdAt;

            long timeInMillis = DateFormats.getDateInMillis(
                    createdAt,
                    DateFormats.getServerFormat());

            long hoursAgo = DateFormats.getHoursAgo(timeInMillis);

            // A post 5 hours old gets an absolute time in the pattern "h:mm a - d MMM yyyy"; one 2
            // hours old gets relative text from getTimeAgo. If the reformat throws ParseException,
            // createdAt keeps the raw server string.
            if (hoursAgo >= 4) {
                try {
                    createdAt = DateFormats.parseAndFormat(DateFormats.getServerFormat(), createdAt, "h:mm a - d MMM yyyy");
                } catch (ParseException ignored) {}
            } else {
                createdAt = DateFormats.getTimeAgo(timeInMillis);
            }
        }
    }

    /**
     * Rewinds and scans from the start, keeping only the first media row whose social_object_id
     * equals this object's id. The scan stops at that match, so a post gets at most one media
     * object even when more rows match.
     */
    public void attachMedia(@NotNull Cursor cursor) {
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            MediaObject mediaObject = new MediaObject(cursor);

            if (entityId != null && entityId.equals(mediaObject.socialObjectId)) {
                this.mediaObjects.add(mediaObject);
                break;
            }
        }
    }

    /**
     * Rewinds and keeps every row whose resourceId equals this id and whose resourceType equals
     * this kind. Each match is built as a full SocialObject, so its createdAt is formatted too.
     */
    public void attachComments(@NotNull Cursor cursor) {
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            SocialObject comment = new SocialObject(cursor);
            boolean containsComment = entityId != null && entityId.equals(comment.resourceId) && kind.equals(comment.resourceType);

            if (containsComment) {
                this.comments.add(comment);
            }
        }
    }

    /**
     * Flips the like state in memory, records the change as a like row, stores the new count on
     * the object's row, then schedules an upload.
     */
    public void updateLikeCount(Context context) {
        String dateString = DateFormats.getServerFormat().format(new Date());

        // Room for the four values set below: dirty_at, entity_id, kind and removed_at.
        ContentValues values = new ContentValues(4);
        values.put("dirty_at", dateString);
        values.put("entity_id", entityId);
        values.put("kind", kind);

        // The count never goes below zero: unliking at 3 gives 2, unliking at 0 stays 0, and
        // liking at 3 gives 4.
        if (liked) {
            likeCount = Math.max(likeCount - 1, 0);
        } else {
            likeCount++;
        }

        // Unliking stamps removed_at with the current time and liking clears it, which is what the
        // "removed_at IS NULL" test in the user list's liked subquery reads.
        if (liked) {
            liked = false;
            values.put("removed_at", dateString);
        } else {
            liked = true;
            values.putNull("removed_at");
        }

        ContentResolver resolver = context.getContentResolver();
        // context must be the app's Activity subclass, because the active gathering's id comes
        // from it.
        long gatheringId = ((Activity) context).getGDApplication().getActiveGathering().getId();
        resolver.insert(LikeProvider.getContentUri(gatheringId), values);

        ContentValues updateValues = new ContentValues(1);
        updateValues.put("like_count", likeCount);

        // Writes the new count only to the row with this id and kind.
        resolver.update(SocialObjectProvider.getContentUri(gatheringId),
                updateValues,
                "_id = ? AND kind = ?",
                new String[]{String.valueOf(entityId), kind});

        // Runs after both writes, so the upload is scheduled once the new like row and count are
        // stored.
        UploadManager.scheduleUpload(context);
    }

}
