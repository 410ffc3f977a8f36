/*
 * Turns any object into an OkHttp request body: it writes the object as JSON with the app's shared
 * Gson and labels it UTF-8 JSON, ready for Endpoint.post.
 */
package com.zenmebex.android.api;

import com.zenmebex.android.data.ResourceDependency;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies holding an object written as JSON.
 */
public class GsonRequestBody {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createFromObject(Object o) {
        return RequestBody.create(JSON, ResourceDependency.GSON.toJson(o));
    }
}
