/*
 * Exercises content provider rules through the test application's ContentResolver under
 * Robolectric. The tests cover moving a file into pictures, how likes replace and delete, how
 * social objects are keyed and bulk-inserted with a liked column, and the change notifications
 * that link-table inserts send. Each test writes rows with insert or bulkInsert and reads counts
 * or columns back with query, so the assertions describe provider behaviour rather than its SQL.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider rules the data jobs rest on, through the providers the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {
    /**
     * The resolver comes from the Robolectric application, so every call reaches the providers
     * registered for the test app.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Expects alternating column and value strings, e.g. values("a", "1") puts "1" under "a"; an
     * odd-length array throws ArrayIndexOutOfBoundsException when it reads the value after the
     * last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * A null selection matches every row under the Uri. Try-with-resources closes the cursor after
     * it is counted.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void movedFileWithoutExtensionKeepsNone() throws IOException {
        // The directory name holds a dot while the file name "beach" has none, so the check below
        // is about the returned file name and not the path.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots.d");
        File shot = new File(dir, "beach");
        // mkdirs returns false for a directory that already exists, so this relies on a fresh
        // cache directory for each test.
        assertTrue(dir.mkdirs() && shot.createNewFile());
        // getLastPathSegment is the moved file's name; the source file must be gone afterwards, so
        // the move is not a copy.
        assertFalse(FileProvider.moveFileToPictures(RuntimeEnvironment.getApplication(), Uri.fromFile(shot))
                .getLastPathSegment().contains("."));
        assertFalse(shot.exists());
    }

    @Test
    public void likesReplaceOnEntityAndKindAndDeleteKeepsDirtyRows() {
        Uri likes = LikeProvider.getContentUri(1);
        resolver.insert(likes, values("entity_id", "5", "kind", "post", "dirty_at", "2026-01-01T00:00:00Z"));
        // Same entity_id and kind as the row above, so it replaces that row; this is why the total
        // below is 2 (post and photo), not 3.
        Uri unliked = resolver.insert(likes, values("entity_id", "5", "kind", "post",
                "dirty_at", "2026-01-01T00:01:00Z", "removed_at", "2026-01-01T00:01:00Z"));
        resolver.insert(likes, values("entity_id", "5", "kind", "photo"));

        assertEquals(2, count(likes, null));
        // Querying the Uri returned by insert finds the replacing row with removed_at set, so
        // insert returns the Uri of that row.
        assertEquals(1, count(unliked, "removed_at IS NOT NULL"));
        // The number in the content Uri partitions rows: nothing written under 1 is visible under
        // 2.
        assertEquals(0, count(LikeProvider.getContentUri(2), null));
        // Only the sent like goes; the dirty one waits for its upload.
        assertEquals(1, resolver.delete(likes, null, null));
        // The photo like had no dirty_at and was deleted; the post row, which carries dirty_at, is
        // the one left.
        assertEquals(1, count(likes, "kind = ?", "post"));
    }

    @Test
    public void socialObjectsAreKeyedByIdAndKindAndBulkInsertReplaces() {
        Uri social = SocialObjectProvider.getContentUri(1);
        // This row and the next share _id 7 but differ in kind, and both are kept, so a row is
        // keyed by the pair.
        resolver.insert(social, values("_id", "7", "kind", "post", "text", "old"));
        resolver.insert(social, values("_id", "7", "kind", "comment", "text", "reply"));
        // bulkInsert reports 2 rows although (7, post) already existed: that row is replaced, and
        // its text goes from "old" to "new".
        assertEquals(2, resolver.bulkInsert(social, new ContentValues[]{
                values("_id", "7", "kind", "post", "text", "new"),
                values("_id", "8", "kind", "post", "text", "other")}));
        // A like for (7, post) only; the (7, comment) row gets no like.
        resolver.insert(LikeProvider.getContentUri(1), values("entity_id", "7", "kind", "post"));

        String[] projection = {"kind", "text", SocialObjectProvider.Columns.LIKED};
        // Sorting by kind puts "comment" before "post". The LIKED column is null for the reply,
        // which has no matching like, and non-null for the liked post.
        try (Cursor cursor = resolver.query(social, projection, "_id = ?", new String[]{"7"}, "kind")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("reply", cursor.getString(1));
            assertTrue(cursor.isNull(2));
            cursor.moveToNext();
            assertEquals("new", cursor.getString(1));
            assertFalse(cursor.isNull(2));
        }
    }

    /**
     * The observer logs its name on every change and ignores selfChange.
     */
    private static ContentObserver logTo(List<String> log, String name) {
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                log.add(name);
            }
        };
    }

    @Test
    public void linkTableWritesNotifyTheEventAndVideoLists() {
        List<String> changed = new ArrayList<>();
        // notifyForDescendants is true, so changes notified on any Uri below the event list also
        // reach this observer.
        resolver.registerContentObserver(EventProvider.getContentUri(1), true, logTo(changed, "events"));
        // A loader's cursor watches its query URI.
        Cursor videos = resolver.query(VideoProvider.getContentUri(1), null, null, null, null);
        // This fires only if the provider gave the query cursor a notification Uri that the
        // link-table insert notifies.
        videos.registerContentObserver(logTo(changed, "videos"));

        // Both writes go to link tables, not to events or videos, so the expected notifications
        // must come from the link providers notifying the parent lists.
        resolver.insert(EventSurveyProvider.getContentUri(1), values("event_id", "3", "survey_id", "4"));
        resolver.insert(VideoTermProvider.getContentUri(1), values("video_id", "3", "term_id", "4"));
        // Idling the main looper runs any callbacks posted to it before the asserts read the log.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(changed.contains("events"));
        assertTrue(changed.contains("videos"));
        videos.close();
    }
}
