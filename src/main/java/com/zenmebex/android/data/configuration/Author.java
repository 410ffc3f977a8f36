/*
 * Holds a social object's author as filled in by Gson. The id is a Long, so an absent id reads as
 * null rather than 0. The nested Photo holds only the picture's URL.
 */
package com.zenmebex.android.data.configuration;

/**
 * The author of a social object as the API sends it.
 */
public class Author {
    Long id;
    String name;
    String kind;
    String link;
    Photo photo;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getLink() {
        return link;
    }

    public Photo getPhoto() {
        return photo;
    }

    public static class Photo {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
