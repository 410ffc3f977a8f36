/*
 * Robolectric tests that store rows for gathering 1 through the social, media and like content
 * providers, start the social screens with intents, and check the rows their lists build. The
 * helpers store every value as a String, start screens with long extras only, and render a row by
 * asking the list's adapter for a fresh view. A local HttpServer records each request as method,
 * URI and body in requests, and answers with the status and reply fields. A test sets these fields
 * before the call it wants answered that way, and stopServer shuts the server after each test.
 * Background work is waited for with await, which idles the main looper and polls a condition.
 */
package com.zenmebex.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.*;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The social screens over rows stored through the providers: home feed, social list, photo
 * thread, likes, comments and author lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    /**
     * Shared by the helpers: its content resolver receives the inserts and queries, and its active
     * gathering holds the endpoint that serve points at the local server.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * The server thread appends while the test thread reads, so a copy-on-write list keeps both
     * sides from clashing.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Read at the moment each request is answered, so a test can change it between sends, as the
     * comment loop does with 201, 200 and 500.
     */
    private int status = 201;
    /**
     * When left empty, the server declares no response body.
     */
    private String reply = "";

    /**
     * pairs alternates column name and value, and each value is stored in its String form. A null
     * value stays null, so a column can be cleared. An odd count throws
     * ArrayIndexOutOfBoundsException when the last name is read.
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    /**
     * Builds an approved row by speaker 7 (author Ada, kind speakers) with text "Post <id>" and no
     * likes. The extra pairs come after the defaults, and ContentValues.put replaces a key, so a
     * later pair wins. For example, passing "approved", 0 stores an unapproved row.
     */
    private void post(long id, String kind, long featureId, String createdAt, Object... more) {
        List<Object> pairs = new ArrayList<>(Arrays.asList("_id", id, "kind", kind, "feature_id", featureId, "created_at", createdAt,
                "approved", 1, "text", "Post " + id, "author_name", "Ada", "author_kind", "speakers", "author_id", 7, "like_count", 0));
        pairs.addAll(Arrays.asList(more));
        insert(SocialObjectProvider.getContentUri(1), pairs.toArray());
    }

    /** Photo 5 of feature 2 by speaker 7, its image, an approved and an unapproved comment. */
    private void storeThread() {
        post(5, "photo", 2, "2026-01-05T10:00:00Z", "text", "Sunset");
        insert(MediaObjectProvider.getContentUri(1), "_id", 50, "social_object_id", 5, "small_image_url", "http://localhost:1/5.png");
        post(6, "comment", 2, "2026-01-05T11:00:00Z", "resource_id", 5, "resource_type", "photo", "author_name", "Bob", "short_text", "Lovely");
        // Comment 8 is unapproved, so the thread tests expect only the photo and comment 6, which
        // makes two rows.
        post(8, "comment", 2, "2026-01-05T12:00:00Z", "resource_id", 5, "resource_type", "photo", "approved", 0);
    }

    /** Serves every request with status and reply; the gathering's API points at it. */
    private void serve() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // endpoint URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry has the form "METHOD URI BODY". A request with no body therefore ends in
            // a trailing space, as the author-list test expects for its GET.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, so writing the empty array
            // below sends nothing.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points gathering 1's API at this server, so the screens' uploads and fetches land in
        // requests.
        app.getActiveGathering().setEndpoint(new Endpoint(URI.create("http://localhost:" + server.getAddress().getPort() + "/api/gatherings/1/")));
    }

    @After
    public void stopServer() {
        // Tests that never call serve leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs up to 500 rounds of idling the main looper, checking, and sleeping 10 ms, so it fails
     * after roughly five seconds of sleeping. The check comes after the idle so that callbacks
     * posted to the main thread have already run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends android.app.Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            // Every extra value must be a Long, so callers write 5L; an Integer would throw
            // ClassCastException here.
            intent.putExtra((String) extras[i], (Long) extras[i + 1]);
        }
        // setup() takes the screen through create, start, resume and visible, so its views exist
        // and its loads have begun.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // With convertView null, each call creates and binds a new row view rather than returning
        // the one on screen. The tests click these views directly.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(android.app.Activity screen, Class<?> expected) {
        // Consumes one recorded start. When none is left it gives null, and getComponent() then
        // throws NullPointerException.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startShowsFeedPanelWithNewestPostsOfItsFeatures() throws InterruptedException {
        storeThread();
        // Post 20 is the oldest row of feature 1. With posts 21 to 24 and photo 5 all newer, it
        // falls outside the five rows shown.
        post(20, "post", 1, "2026-01-01T10:00:00Z");
        for (int i = 1; i < 5; i++) {
            post(20 + i, "post", 1, "2026-02-0" + i + "T10:00:00Z");
        }
        // Post 30 belongs to feature 3 and post 31 is unapproved; both are expected to be left
        // out.
        post(30, "post", 3, "2026-02-09T10:00:00Z");
        post(31, "post", 1, "2026-02-09T10:00:00Z", "approved", 0);
        // MainActivity is expected to start language selection and then home. Home is built from
        // the captured intent so it runs with the extras main gave it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, LanguageSelectionActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(main, HomeActivity.class)).setup().get();
        RecyclerView list = home.findViewById(R.id.social_recycler_view);
        // Header, the five newest posts of features 1 and 2, footer.
        await(() -> list.getCount() == 7 && row(list, 5).findViewById(R.id.comments).getVisibility() == View.VISIBLE);
        View header = row(list, 0);
        assertEquals("Activity feed", text(header, R.id.header_label));
        assertEquals(View.VISIBLE, header.findViewById(R.id.compose_button).getVisibility());
        // Row i holds post 25 - i, so row 1 is Post 24 and row 4 is Post 21.
        for (int i = 1; i <= 4; i++) {
            assertEquals("Post " + (25 - i), text(row(list, i), R.id.text));
        }
        View photo = row(list, 5);
        assertEquals("Sunset", text(photo, R.id.text));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_image).getVisibility());
        // Only the approved comment 6 is expected: its author and short text joined by a space.
        assertEquals("Bob Lovely", ((TextView) ((ViewGroup) photo.findViewById(R.id.comments)).getChildAt(0)).getText().toString());

        photo.performClick();
        Intent opened = started(home, PhotoActivity.class);
        assertEquals(5L, opened.getLongExtra("photo_id", 0));
        assertEquals(2L, opened.getLongExtra("feature_id", 0));
        assertEquals("photo", opened.getStringExtra("kind"));
        header.findViewById(R.id.compose_button).performClick();
        // The compose button and the See all footer both pass feature_id 1.
        assertEquals(1L, started(home, SocialComposeActivity.class).getLongExtra("feature_id", 0));
        assertEquals("See all", text(row(list, 6), R.id.footer_label));
        row(list, 6).performClick();
        assertEquals(1L, started(home, SocialListActivity.class).getLongExtra("feature_id", 0));
    }

    @Test
    public void emptyFeedShowsEmptyRowAndMenuOpensFeatureScreens() throws InterruptedException {
        // No rows are stored, so the list is expected to hold a header, an empty row and a footer:
        // three rows.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.social_recycler_view);
        await(() -> list.getCount() == 3);
        assertEquals("No posts yet", ((TextView) row(list, 1)).getText().toString());

        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The expected screen for each menu item, in order. Item i must pass feature_id i + 1; for
        // example, the second SocialListActivity item passes feature 2.
        Class<?>[] screens = {SocialListActivity.class, SocialListActivity.class, VideoListActivity.class,
                InfoListActivity.class, SurveyListActivity.class, ProfileActivity.class};
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            home.onOptionsItemSelected(menu.getItem(i));
            assertEquals(i + 1L, started(home, screens[i]).getLongExtra("feature_id", 0));
        }
        assertEquals("Photos", menu.getItem(1).getTitle().toString());
        // The Photos item's intent is read directly to check its feature_type extra.
        assertEquals("social", menu.getItem(1).getIntent().getStringExtra("feature_type"));
        // Recreated (e.g. rotated), the panel holds its list once.
        controller.recreate();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void socialListPagesAsItScrolls() throws InterruptedException {
        // 25 photos dated March 1 to March 25, so post 124 is the newest and post 100 the oldest.
        for (int i = 0; i < 25; i++) {
            post(100 + i, "photo", 2, String.format("2026-03-%02dT10:00:00Z", i + 1));
            insert(MediaObjectProvider.getContentUri(1), "_id", 100 + i, "social_object_id", 100 + i, "small_image_url", "http://localhost:1/p.png");
        }
        SocialListActivity screen = start(SocialListActivity.class, "feature_id", 2L);
        RecyclerView list = screen.findViewById(R.id.social_recycler_view);
        // The first page is expected to hold 10 rows, newest first.
        await(() -> list.getCount() == 10);
        assertEquals("Post 124", text(row(list, 0), R.id.text));
        // Selecting row 9, the last row loaded, is expected to load a second page of 10. Row 19
        // then holds post 124 - 19 = 105.
        list.setSelection(9);
        await(() -> list.getCount() == 20);
        assertEquals("Post 105", text(row(list, 19), R.id.text));
    }

    /**
     * Waits for the expected row count and for the first row's photo image, so the rows and the
     * photo's media are both bound before the test checks them.
     */
    private RecyclerView thread(PhotoActivity screen, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.social_recycler_view);
        await(() -> list.getCount() == rows && row(list, 0).findViewById(R.id.photo_image).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void photoThreadShowsApprovedRepliesAndAuthorOpensSpeaker() throws InterruptedException {
        storeThread();
        // A comment with a null author_name, stored through insert's null pass-through, to check
        // that a reused row clears the previous name.
        post(7, "comment", 2, "2026-01-05T10:30:00Z", "resource_id", 5, "resource_type", "photo", "author_name", null);
        PhotoActivity screen = start(PhotoActivity.class, "photo_id", 5L, "feature_id", 2L);
        RecyclerView list = thread(screen, 3);
        assertEquals("Sunset", text(row(list, 0), R.id.text));
        assertEquals("Bob", text(row(list, 1), R.id.author_name));
        // Bound into Bob's recycled row, the nameless comment shows no name.
        assertEquals("", text(list.getAdapter().getView(2, row(list, 1), list), R.id.author_name));
        row(list, 0).performClick();
        // Clicking the photo card opens its author, speaker 7 from post's defaults.
        assertEquals(7L, started(screen, SpeakerActivity.class).getLongExtra("speaker_id", 0));
    }

    @Test
    public void videoPostOpensPlayerAndMissingPhotoOpensSocialList() throws InterruptedException {
        // Photo 9's media row has a video_url, so clicking its card is expected to open the player
        // with that URL.
        post(9, "photo", 2, "2026-01-09T10:00:00Z");
        insert(MediaObjectProvider.getContentUri(1), "_id", 90, "social_object_id", 9, "small_image_url", "http://localhost:1/9.png", "video_url", "http://localhost:1/9.mp4");
        PhotoActivity screen = start(PhotoActivity.class, "photo_id", 9L, "feature_id", 2L);
        row(thread(screen, 1), 0).performClick();
        assertEquals("http://localhost:1/9.mp4", started(screen, VideoPlayerActivity.class).getStringExtra("video_url"));

        // Photo 99 was never stored. The screen is expected to finish and open the social list
        // instead.
        PhotoActivity missing = start(PhotoActivity.class, "photo_id", 99L, "feature_id", 2L);
        await(missing::isFinishing);
        assertEquals("social", started(missing, SocialListActivity.class).getStringExtra("feature_type"));
    }

    /**
     * Returns the column from the first row whose kind is photo. Callers rely on such a row
     * existing.
     */
    private String value(Uri uri, String column) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, "kind = ?", new String[]{"photo"}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void likeTogglesHeartStoresLikeAndUploadsIt() throws Exception {
        serve();
        storeThread();
        PhotoActivity screen = start(PhotoActivity.class, "photo_id", 5L, "feature_id", 2L);
        View card = row(thread(screen, 2), 0);
        ImageView heart = card.findViewById(R.id.like_image);
        // The first tap is expected to show a solid heart and the text "1 like". It should also
        // store a like row with no removed_at, raise the photo's like_count to 1, and upload one
        // POST to likes naming entity 5.
        heart.performClick();
        assertEquals(R.drawable.solid_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1 like", text(card, R.id.like_count));
        assertNull(value(LikeProvider.getContentUri(1), "removed_at"));
        assertEquals("1", value(SocialObjectProvider.getContentUri(1), "like_count"));
        // Only the upload is awaited; the stored values before it are checked right after the
        // click.
        await(() -> requests.size() == 1);
        assertTrue(requests.get(0), requests.get(0).matches("POST /api/gatherings/1/likes \\{.*\"entity_id\":5.*"));

        // The second tap undoes the like: an outline heart, "Like" for a count of zero, removed_at
        // set, and like_count back to 0.
        heart.performClick();
        assertEquals(R.drawable.heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("Like", text(card, R.id.like_count));
        assertNotNull(value(LikeProvider.getContentUri(1), "removed_at"));
        assertEquals("0", value(SocialObjectProvider.getContentUri(1), "like_count"));
    }

    @Test
    public void commentFormNeedsTextAndVisitorThenPostsAndToastsByStatus() throws Exception {
        serve();
        storeThread();
        PhotoActivity screen = start(PhotoActivity.class, "photo_id", 5L, "feature_id", 2L);
        TextView field = screen.findViewById(R.id.comment_text);
        View send = screen.findViewById(R.id.send_button);
        // With empty text, sending is expected to show the keyboard and start no screen.
        send.performClick();
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertNull(shadowOf(screen).getNextStartedActivity());

        field.setText("Nice");
        send.performClick();
        // With text but no identified visitor, sending is expected to open visitor identification.
        started(screen, VisitorIdentificationActivity.class);

        app.identify("ada@example.com");
        // statuses and messages pair up by index: 201 gives the saved message, 200 the moderated
        // one, and 500 the error. The field is cleared after every status except 500, which keeps
        // the text.
        int[] statuses = {201, 200, 500};
        int[] messages = {R.string.comment_saved, R.string.moderated_comments_message, R.string.comment_submission_error};
        for (int i = 0; i < statuses.length; i++) {
            status = statuses[i];
            field.setText("Nice");
            send.performClick();
            // The lambda needs an effectively final value, and toasts add up across rounds, so
            // round i waits for i + 1 toasts.
            int count = i + 1;
            await(() -> ShadowToast.shownToastCount() == count);
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // The two earlier sends made no request, so requests index i belongs to round i.
            assertEquals("POST /api/gatherings/1/photos/5/comments {\"text\":\"Nice\"}", requests.get(i));
            assertEquals(status == 500 ? "Nice" : "", field.getText().toString());
        }

        // A text post opened from the home feed takes its comments on the post.
        status = 201;
        // Photo 5 is in feature 2, so the feed holds the header, post 24, photo 5 and the footer:
        // four rows, with post 24 at row 1.
        post(24, "post", 1, "2026-02-04T10:00:00Z");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.social_recycler_view);
        await(() -> feed.getCount() == 4);
        row(feed, 1).performClick();
        PhotoActivity thread = Robolectric.buildActivity(PhotoActivity.class, started(home, PhotoActivity.class)).setup().get();
        ((TextView) thread.findViewById(R.id.comment_text)).setText("Nice");
        thread.findViewById(R.id.send_button).performClick();
        // The fourth request, following the three comment posts on photo 5.
        await(() -> requests.size() == 4);
        assertEquals("POST /api/gatherings/1/posts/24/comments {\"text\":\"Nice\"}", requests.get(3));
    }

    @Test
    public void authorListShowsFetchedPhotosWithoutLikesAndOpensPhoto() throws Exception {
        // The reply holds photo 11, with one media object and one comment, and post 13. The test
        // expects a single row, photo 11, in the list.
        reply = "[{\"id\":11,\"feature_id\":2,\"kind\":\"photo\",\"text\":\"Stage\",\"approved\":true,"
                + "\"created_at\":\"2026-01-11T10:00:00Z\",\"author\":{\"id\":7,\"kind\":\"speakers\"},"
                + "\"media_objects\":[{\"id\":110,\"image\":{\"small_url\":\"http://localhost:1/b.png\"}}],"
                + "\"comments\":[{\"id\":12,\"kind\":\"comment\",\"short_text\":\"Mine\",\"approved\":true,"
                + "\"author\":{\"id\":7,\"kind\":\"speakers\"}}]},"
                + "{\"id\":13,\"feature_id\":2,\"kind\":\"post\",\"approved\":true,\"author\":{\"id\":7,\"kind\":\"speakers\"}}]";
        status = 200;
        serve();
        // An attendee's photo, stored locally, which the speaker's list is not expected to show.
        post(14, "photo", 2, "2026-01-14T10:00:00Z", "author_kind", "attendees");
        SpeakerActivity screen = start(SpeakerActivity.class, "speaker_id", 7L);
        RecyclerView list = screen.findViewById(R.id.social_recycler_view);
        await(() -> list.getCount() == 1 && row(list, 0).findViewById(R.id.comments).getVisibility() == View.VISIBLE);
        // The list is fetched from the speaker's social_objects path under the gathering endpoint.
        assertEquals("GET /api/gatherings/1/speakers/7/social_objects ", requests.get(0));
        View card = row(list, 0);
        assertEquals("Stage", text(card, R.id.text));
        // Fetched cards are expected to hide the like controls.
        assertEquals(View.GONE, card.findViewById(R.id.like_container).getVisibility());
        card.performClick();
        Intent opened = started(screen, PhotoActivity.class);
        assertEquals(11L, opened.getLongExtra("photo_id", 0));
        assertEquals(2L, opened.getLongExtra("feature_id", 0));
    }
}
