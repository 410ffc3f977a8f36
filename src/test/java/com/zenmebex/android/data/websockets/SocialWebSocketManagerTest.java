/*
 * Checks end to end that an approved post pushed on a gathering channel is written into the social
 * object and media object providers. The test starts a push server from a stub source and sets its
 * port on the app's Pusher configuration by reflection. It then launches the home screen so the
 * client subscribes to the gathering channel, and posts the JSON payload to the server's trigger
 * endpoint. awaitRows then polls the providers until the expected rows appear, and their
 * concatenated columns are compared with fixed strings.
 */
package com.zenmebex.android.data.websockets;

import android.net.Uri;
import android.os.Looper;

import com.pusher.client.channel.Channel;
import com.zenmebex.android.Application;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.api.GatheringApiTest;
import com.zenmebex.android.api.StandIn;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post pushed on the gathering's channel of the Pusher stand-in lands in the providers while the
 * home screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialWebSocketManagerTest {
    /**
     * Post 41 with one media object, 42, and one comment, 43; the expected rows below store the
     * comment against resource post 41.
     */
    static final String POST = "{\"id\":41,\"feature_id\":1,\"kind\":\"post\",\"text\":\"Live from the hall\",\"short_text\":\"Live from the hall\","
            + "\"created_at\":\"2026-05-04T09:30:00Z\",\"approved\":true,\"author\":{\"id\":5,\"name\":\"Ada Ruiz\",\"kind\":\"speakers\"},"
            + "\"media_objects\":[{\"id\":42,\"image\":{\"url\":\"http://localhost/a.jpg\",\"small_url\":\"http://localhost/a-s.jpg\",\"aspect_ratio\":1.5}}],"
            + "\"comments\":[{\"id\":43,\"kind\":\"comment\",\"text\":\"Wow\",\"short_text\":\"Wow\",\"approved\":true,\"author\":{\"id\":12,\"name\":\"Ben Okafor\",\"kind\":\"attendees\"}}]}";

    @Test
    public void approvedPostLandsInTheProvidersWithItsMediaAndComment() throws Exception {
        int port = StandIn.start("stubs/servers/pusher/PusherServer.java");
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The port is set before the home screen is built, so any connection made during its setup
        // uses it.
        ReflectionHelpers.setField(app.getAppConfiguration().getPusher(), "port", port);
        Robolectric.buildActivity(HomeActivity.class).setup();

        Channel channel = app.getPusherClient().getGatheringChannel();
        // Waits up to 100 × 50 ms, about 5 s, for the subscription; the trigger response below
        // expects exactly one subscriber.
        for (int i = 0; i < 100 && !channel.isSubscribed(); i++) Thread.sleep(50);
        Request trigger = new Request.Builder()
                .url("http://localhost:" + port + "/trigger?channel=gathering-1&event=approved-post")
                .post(RequestBody.create(null, POST)).build();
        try (Response response = new OkHttpClient().newCall(trigger).execute()) {
            assertEquals("{\"subscribers\":1}", response.body().string());
        }

        // ifnull falls back to text when resource_type is null, so the post row shows its text and
        // the comment row shows its parent, "post 41".
        assertEquals("41 post speakers Live from the hall;43 comment attendees post 41;", awaitRows(SocialObjectProvider.getContentUri(1),
                "_id || ' ' || kind || ' ' || author_kind || ' ' || ifnull(resource_type || ' ' || resource_id, text)", 2));
        assertEquals("42 41 http://localhost/a.jpg http://localhost/a-s.jpg 1.5;", awaitRows(MediaObjectProvider.getContentUri(1),
                "_id || ' ' || social_object_id || ' ' || original_image_url || ' ' || small_image_url || ' ' || image_aspect_ratio", 1));
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each time, while the rows
     * split into no more than count pieces. With count 2 and rows "a;b;", split with limit -1
     * gives "a", "b" and "", length 3, so the loop stops; the trailing empty piece is why the test
     * is <= count. Whatever was last read is returned, even after a timeout, and the caller's
     * assertEquals reports any mismatch.
     */
    static String awaitRows(Uri uri, String column, int count) throws InterruptedException {
        String rows = "";
        for (int i = 0; i < 100 && rows.split(";", -1).length <= count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            rows = GatheringApiTest.rows(uri, column);
        }
        return rows;
    }
}
