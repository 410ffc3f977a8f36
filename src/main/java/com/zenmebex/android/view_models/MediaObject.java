/*
 * Reads one media row from a cursor at its current position into public fields: the row id, the
 * owning social object's id, an aspect ratio, two image URLs and a video URL. The cursor must
 * already be on a row and have all six named columns. SocialObject.attachMedia builds one for each
 * row while it scans.
 */
package com.zenmebex.android.view_models;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

public class MediaObject {
    public Long entityId;
    public Long socialObjectId;
    public String originalImageUrl;
    public String smallImageUrl;
    public String videoUrl;
    public Double imageAspectRatio;

    public MediaObject(@NotNull Cursor cursor) {
        entityId = cursor.getLong(cursor.getColumnIndex("_id"));
        socialObjectId = cursor.getLong(cursor.getColumnIndex("social_object_id"));
        imageAspectRatio = cursor.getDouble(cursor.getColumnIndex("image_aspect_ratio"));
        originalImageUrl = cursor.getString(cursor.getColumnIndex("original_image_url"));
        smallImageUrl = cursor.getString(cursor.getColumnIndex("small_image_url"));
        videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
    }
}
