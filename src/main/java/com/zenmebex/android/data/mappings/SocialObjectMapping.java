/*
 * Turns one social-object JSON record, with its nested media objects and comments, into
 * ContentValues rows for the content providers. Record.toContentValues flattens the scalar fields
 * and the author into one row. getAssociatedRecords writes the parent's id (and, for comments, its
 * kind) into each child and returns the children keyed by class. getContentUri sends MediaObject
 * rows to the media-objects provider and every other class, Comment included, to the
 * social-objects provider of the same gathering. Children carry the link to their parent only
 * after getAssociatedRecords has run, so it has to be called before their toContentValues.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialObjectMapping implements IMapping {

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return Record.class;
    }

    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // These are the only keys getAssociatedRecords can put in its map.
        return new Class[]{MediaObject.class, Comment.class};
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        // Only MediaObject is singled out by class identity, so both Record and Comment fall to
        // the else branch and share the social_objects table.
        if (clazz == MediaObject.class) {
            return MediaObjectProvider.getContentUri(gathering.getId());
        } else {
            return SocialObjectProvider.getContentUri(gathering.getId());
        }
    }

    public static class Record implements IJsonRecord {
        Long id;
        Long feature_id;
        Long resource_id;
        String resource_type;
        String kind;
        String text;
        String title;
        String created_at;
        String short_text;
        Integer comment_count;
        Integer like_count;
        List<MediaObject> media_objects;
        List<Comment> comments;
        Author author;
        Boolean approved;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // The capacity of 17 is only a size hint: 12 columns that are always written plus up
            // to five author columns.
            ContentValues values = new ContentValues(17);
            // Null fields are still put, so the column is written as SQL NULL instead of being
            // left out of the row.
            values.put(BaseColumns._ID, id);
            values.put("feature_id", feature_id);
            values.put("resource_id", resource_id);
            values.put("resource_type", resource_type);
            values.put("kind", kind);
            values.put("text", text);
            values.put("title", title);
            values.put("created_at", created_at);
            values.put("short_text", short_text);
            values.put("comment_count", comment_count);
            values.put("like_count", like_count);
            values.put("approved", approved);
            // Author columns, unlike the fields above, are added only when present, so a missing
            // author or a missing author attribute leaves that column out of the row.
            if(author != null) {
                if(author.getId() != null) {
                    values.put("author_id", author.getId());
                }
                if(author.getName() != null) {
                    values.put("author_name", author.getName());
                }
                if(author.getKind() != null) {
                    values.put("author_kind", author.getKind());
                }
                if(author.getLink() != null) {
                    values.put("author_link", author.getLink());
                }
                if (author.getPhoto() != null) {
                    values.put("author_photo_url", author.getPhoto().getUrl());
                }
            }
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // A key is added only for a non-null list, and an empty list still gets a key that
            // maps to no rows.
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> result = new HashMap<>();
            if (media_objects != null) {
                for (MediaObject mo : media_objects) {
                    // Children are changed in place: every media object gets this record's id,
                    // overwriting any value from the JSON, and gets null if this record's id is
                    // null.
                    mo.social_object_id = id;
                }
                result.put(MediaObject.class, media_objects);
            }
            if (comments != null) {
                for (Comment comment : comments) {
                    // Each comment takes the parent's kind as its resource_type and the parent's
                    // id as its resource_id, so for a parent with id 42 every comment row carries
                    // resource_id 42.
                    comment.resource_type = kind;
                    comment.resource_id = id;
                }
                result.put(Comment.class, comments);
            }
            return result;
        }
    }

    public static class MediaObject extends EntityJsonRecord {
        Long social_object_id;
        MediaImage image;
        MediaVideo video;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // Six columns at most: _ID, social_object_id, three image columns and video_url.
            ContentValues values = new ContentValues(6);
            values.put(BaseColumns._ID, id);
            values.put("social_object_id", social_object_id);
            // Image and video columns are written only when non-null, so a media object with no
            // video gives a row without video_url.
            if (image != null) {
                if (image.url != null) {
                    values.put("original_image_url", image.url);
                }
                if (image.small_url != null) {
                    values.put("small_image_url", image.small_url);
                }
                if (image.aspect_ratio != null) {
                    values.put("image_aspect_ratio", image.aspect_ratio);
                }
            }
            if (video != null) {
                if (video.url != null) {
                    values.put("video_url", video.url);
                }
            }
            return values;
        }

        class MediaImage {
            String url;
            String small_url;
            Double aspect_ratio;
        }

        class MediaVideo {
            String url;
        }
    }

    public static class Comment extends EntityJsonRecord {
        Author author;
        Long feature_id;
        Long resource_id;
        String resource_type;
        String kind;
        String text;
        String title;
        String created_at;
        String short_text;
        Boolean approved;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // Same column layout as Record without comment_count and like_count, which matches
            // comments sharing the social_objects table.
            ContentValues values = new ContentValues(14);
            values.put(BaseColumns._ID, id);
            values.put("feature_id", feature_id);
            values.put("resource_id", resource_id);
            values.put("resource_type", resource_type);
            values.put("kind", kind);
            values.put("text", text);
            values.put("title", title);
            values.put("created_at", created_at);
            values.put("short_text", short_text);
            values.put("approved", approved);
            if(author != null) {
                if(author.getId() != null) {
                    values.put("author_id", author.getId());
                }
                if(author.getName() != null) {
                    values.put("author_name", author.getName());
                }
                if(author.getKind() != null) {
                    values.put("author_kind", author.getKind());
                }
                if(author.getLink() != null) {
                    values.put("author_link", author.getLink());
                }
                if (author.getPhoto() != null) {
                    values.put("author_photo_url", author.getPhoto().getUrl());
                }
            }
            return values;
        }
    }
}
