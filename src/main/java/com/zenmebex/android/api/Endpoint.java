package com.zenmebex.android.api;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The gathering's API: requests go to URIs resolved against its base, e.g. "photos/5/comments".
 */
public class Endpoint {
    private final OkHttpClient client = new OkHttpClient();
    private final URI base;

    public Endpoint(URI base) {
        this.base = base;
    }

    public Response post(URI uri, RequestBody body) throws IOException {
        return execute(new Request.Builder().post(body), uri);
    }

    public Response get(URI uri) throws IOException {
        return execute(new Request.Builder().get(), uri);
    }

    /**
     * The caller closes the response.
     */
    private Response execute(Request.Builder request, URI uri) throws IOException {
        return client.newCall(request.url(base.resolve(uri).toString()).build()).execute();
    }
}
