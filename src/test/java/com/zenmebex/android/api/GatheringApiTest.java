/*
 * Checks the app against a local HTTP API server that is compiled and started once per class from
 * stubs/servers/api, with a temporary copy of its data file. The speaker test opens
 * SpeakerActivity, waits for the background fetches, then reads provider rows back as joined
 * strings. The like test first points the active gathering at a path prefix the API does not
 * serve, so the unlike's upload fails and the row stays dirty; it then points at the real prefix
 * and uploads again. Each test sets the shared gathering's endpoint itself through useApi.
 */
package com.zenmebex.android.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.zenmebex.android.Application;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.view_models.SocialObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app against the gathering API stand-in: a user's posts are fetched into the providers, and
 * likes are sent, their dirty mark cleared only when the API takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class GatheringApiTest {
    static Path data;
    static int port;

    @BeforeClass
    public static void startApi() throws Exception {
        // The server writes received likes into this copy, so the checked-in file stays unchanged
        // and the like test can read the copy back.
        data = Files.createTempDirectory("api").resolve("data.json");
        Files.copy(Paths.get("stubs/servers/api/data.json"), data);
        // StandIn.start passes the port it picked as the first argument and the data path after
        // it.
        port = StandIn.start("stubs/servers/api/ApiServer.java", data.toString());
    }

    static void useApi(String path) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.getActiveGathering().setEndpoint(new Endpoint(URI.create("http://localhost:" + port + path)));
    }

    /**
     * Reads one column, which may be any SQL expression, from every row in _id order and ends each
     * value with ';'. For example, rows "a" and "b" give "a;b;", and no rows give an empty string.
     */
    public static String rows(Uri uri, String column) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, "_id")) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(';');
        }
        return rows.toString();
    }

    /**
     * Waits for what the app handed to AsyncTask's serial executor (fetches and uploads) so far.
     */
    static void awaitBackgroundWork() throws InterruptedException {
        // Idles the main looper first so that work the main thread hands to the executor is queued
        // before the latch.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks in order, so the countdown runs only after every task
        // queued before it has finished. Tasks queued later, after this point, are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void speakerScreenFetchesTheSpeakersPostsWithMediaAndComments() throws Exception {
        useApi("/api/gatherings/1/");
        Robolectric.buildActivity(SpeakerActivity.class, new Intent().putExtra("speaker_id", 5L)).setup();
        awaitBackgroundWork();

        // ifnull turns a missing resource into '', so rows without a resource end with a trailing
        // space.
        assertEquals("1 photo speakers 5 ;2 post speakers 5 ;3 comment attendees 12 photo 1;4 comment speakers 5 photo 1;",
                rows(SocialObjectProvider.getContentUri(1), "_id || ' ' || kind || ' ' || author_kind || ' ' || author_id || ' ' || ifnull(resource_type || ' ' || resource_id, '')"));
        assertEquals("1 1 http://localhost:8089/media/keynote.jpg 1.5;",
                rows(MediaObjectProvider.getContentUri(1), "_id || ' ' || social_object_id || ' ' || original_image_url || ' ' || image_aspect_ratio"));
    }

    @Test
    public void unlikeIsSentAndCleanedOnlyWhenTheApiTakesIt() throws Exception {
        // The API does not serve this prefix, so any upload triggered by the unlike is rejected
        // and the row must stay dirty.
        useApi("/not-the-api/");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().get();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("entity_id", 1);
        values.put("kind", "photo");
        // The like row starts liked. removed_at is left unset here.
        resolver.insert(LikeProvider.getContentUri(1), values);
        values.clear();
        values.put("_id", 1);
        values.put("kind", "photo");
        values.put("like_count", 0);
        resolver.insert(SocialObjectProvider.getContentUri(1), values);
        SocialObject photo;
        // The LIKED column is requested along with "*" so that SocialObject sees the photo as
        // liked.
        try (Cursor c = resolver.query(SocialObjectProvider.getContentUri(1), new String[]{"*", SocialObjectProvider.Columns.LIKED}, null, null, null)) {
            c.moveToFirst();
            photo = new SocialObject(c);
        }

        // Liked with a count of 0: unliking keeps the count at 0.
        photo.updateLikeCount(activity);
        assertEquals(Integer.valueOf(0), photo.likeCount);
        awaitBackgroundWork();
        // SQLite renders each IS NOT NULL test as 1 or 0. "1 photo 1 1;" means the row is removed
        // and still dirty, and "1 photo 1 0;" means it is removed and cleared.
        String like = "entity_id || ' ' || kind || ' ' || (removed_at IS NOT NULL) || ' ' || (dirty_at IS NOT NULL)";
        assertEquals("1 photo 1 1;", rows(LikeProvider.getContentUri(1), like));

        useApi("/api/gatherings/1/");
        UploadManager.scheduleUpload(activity);
        awaitBackgroundWork();
        assertEquals("1 photo 1 0;", rows(LikeProvider.getContentUri(1), like));
        // The check covers only the start of the stored removed_at string. The full timestamp is
        // not compared.
        assertTrue(Files.readString(data).contains("\"likes\": [\n        {\"entity_id\":1,\"kind\":\"photo\",\"removed_at\":\"20"));
    }
}
