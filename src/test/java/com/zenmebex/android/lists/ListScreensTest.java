/*
 * Drives the video, info and survey list screens under Robolectric over rows that storeRows
 * inserts before each test. The screens load their cursors asynchronously, so awaitCursor idles
 * the main looper until the list's adapter holds a new cursor. names waits for the reload that a
 * change such as a search text or a term filter causes, and returns the names it lists. clickRow
 * and assertOpened check which screen a row tap opens and with which long extras.
 */
package com.zenmebex.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.InfoActivity;
import com.zenmebex.android.activities.InfoListActivity;
import com.zenmebex.android.activities.SurveyActivity;
import com.zenmebex.android.activities.SurveyListActivity;
import com.zenmebex.android.activities.TermFilterActivity;
import com.zenmebex.android.activities.VideoActivity;
import com.zenmebex.android.activities.VideoListActivity;
import com.zenmebex.android.data.providers.EventSurveyResponseProvider;
import com.zenmebex.android.data.providers.PageProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.data.providers.VideoTermProvider;
import com.zenmebex.android.fragments.SearchableVideoListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The videos, info and survey list screens over rows stored through the providers.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Values may be any objects and are stored through toString, so ints go in as strings such as
     * "1".
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1].toString());
        }
        app.getContentResolver().insert(uri, values);
    }

    @Before
    public void storeRows() {
        // Videos 1 to 3 belong to feature 3 and video 4 to feature 9, so feature 3 lists exclude
        // "Elsewhere" although its description also matches "Hands-on".
        Uri videos = VideoProvider.getContentUri(1), videoTerms = VideoTermProvider.getContentUri(1);
        insert(videos, "_id", 1, "feature_id", 3, "name", "Opening Keynote", "subhead", "Day one", "description", "Welcome");
        insert(videos, "_id", 2, "feature_id", 3, "name", "Build a widget", "description", "Hands-on session");
        insert(videos, "_id", 3, "feature_id", 3, "name", "Colour theory", "description", "Palettes");
        insert(videos, "_id", 4, "feature_id", 9, "name", "Elsewhere", "description", "Hands-on");
        // Pairs are {video, term}: video 1 has terms 1 and 3, video 2 has 2 and 4, video 3 has 2
        // and 3, and video 4 has 2.
        for (int[] link : new int[][]{{1, 1}, {1, 3}, {2, 2}, {2, 4}, {3, 2}, {3, 3}, {4, 2}}) {
            insert(videoTerms, "video_id", link[0], "term_id", link[1]);
        }
        Uri pages = PageProvider.getContentUri(1), surveys = SurveyProvider.getContentUri(1);
        insert(pages, "_id", 1, "feature_id", 4, "name", "Venue", "icon_image_url", "http://localhost:1/venue.png");
        // Wifi gets an empty icon URL, the case in which the info list hides the icon.
        insert(pages, "_id", 2, "feature_id", 4, "name", "Wifi", "icon_image_url", "");
        // Page 3 has feature 8, so it shows only in the unfiltered info list, which then has 3
        // rows.
        insert(pages, "_id", 3, "feature_id", 8, "name", "Elsewhere");
        insert(surveys, "_id", 1, "name", "Feedback");
        insert(surveys, "_id", 2, "name", "Catering");
        insert(surveys, "_id", 3, "name", "Poll");
        // Term ids follow array order: 1 Keynote, 2 Workshop, 3 Design, 4 Engineering.
        String[] termNames = {"Keynote", "Workshop", "Design", "Engineering"};
        for (int i = 0; i < termNames.length; i++) {
            insert(TermProvider.getContentUri(1), "_id", i + 1, "name", termNames[i]);
        }
        Uri responses = EventSurveyResponseProvider.getContentUri(1);
        // Each response has its own scope: survey 1 is tied to event 5, survey 2 to meeting 7, and
        // survey 3 to neither.
        insert(responses, "survey_id", 1, "event_id", 5);
        insert(responses, "survey_id", 2, "meeting_id", 7);
        insert(responses, "survey_id", 3);
    }

    /**
     * Extras are alternating name and value pairs; each value is cast to Long, so a non-Long value
     * throws ClassCastException, which is why callers write 3L.
     */
    private static <T extends Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Long) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Idles the main looper until the list holds a cursor other than before. */
    private static Cursor awaitCursor(ListView list, Cursor before) throws InterruptedException {
        // Up to 1000 tries of 10 ms, about 10 s. The identity test against before detects a swap
        // to a fresh cursor even when the new rows equal the old ones.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
            if (cursor != null && cursor != before) {
                return cursor;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no rows loaded");
    }

    /** The names listed once change (none: the first load) has reloaded the list. */
    private static TreeSet<String> names(ListView list, Runnable change) throws InterruptedException {
        Cursor before = null;
        if (change != null) {
            // The current cursor is captured before the change runs, so the wait returns only
            // after the reload that the change causes.
            before = ((CursorAdapter) list.getAdapter()).getCursor();
            change.run();
        }
        Cursor cursor = awaitCursor(list, before);
        // A TreeSet sorts and drops duplicates, so the cursor's row order does not affect the
        // comparison.
        TreeSet<String> names = new TreeSet<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    private static Intent clickRow(Activity screen, int position) throws InterruptedException {
        ListView list = screen.findViewById(android.R.id.list);
        // Waits for the first load so that getView and getItemId read real rows.
        awaitCursor(list, null);
        // getItemId gives the row's id, which the screen passes on as an extra, e.g. video 2 at
        // position 1.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // getNextStartedActivity pops the most recently started intent, here the one the click
        // started.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpened(Intent opened, Class<?> screen, Object... extras) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // getLongExtra defaults to 0, so a missing extra reads as 0; the expected value must
            // be a Long, because a boxed Long equals only another Long.
            assertEquals(extras[i + 1], opened.getLongExtra((String) extras[i], 0));
        }
    }

    @Test
    public void videosScreenListsFeatureVideosAndOpensVideo() throws InterruptedException {
        VideoListActivity screen = start(VideoListActivity.class, "feature_id", 3L);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(set("Build a widget", "Colour theory", "Opening Keynote"), names(list, null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Opening Keynote", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Day one", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        // Video 1 was stored without a thumbnail, and its row hides the thumbnail view.
        assertEquals(View.GONE, row.findViewById(R.id.thumbnail).getVisibility());

        // Position 0 showed video 1 above, and position 1 opens video 2 with the feature id passed
        // through.
        assertOpened(clickRow(screen, 1), VideoActivity.class, "video_id", 2L, "feature_id", 3L);
    }

    @Test
    public void searchMatchesNameAndDescriptionAnywhereAndTermNamePrefix() throws InterruptedException {
        VideoListActivity screen = start(VideoListActivity.class, "feature_id", 3L);
        ListView list = screen.findViewById(android.R.id.list);
        EditText search = screen.findViewById(R.id.search_field);
        awaitCursor(list, null);
        // Expected results: "note" matches inside the name "Opening Keynote", and "s-on" inside
        // the description "Hands-on session". "Work" is a prefix of the term Workshop, which
        // videos 2 and 3 carry. "shop" is in no name or description and starts no term name, so
        // nothing is listed.
        assertEquals(set("Opening Keynote"), names(list, () -> search.setText("note")));
        assertEquals(set("Build a widget"), names(list, () -> search.setText("s-on")));
        assertEquals(set("Build a widget", "Colour theory"), names(list, () -> search.setText("Work")));
        assertEquals(set(), names(list, () -> search.setText("shop")));
    }

    @Test
    public void termFilterNeedsATermFromEveryGroup() throws InterruptedException {
        VideoListActivity screen = start(VideoListActivity.class, "feature_id", 3L);
        ListView list = screen.findViewById(android.R.id.list);
        awaitCursor(list, null);
        // Menu.FIRST is used as the filter item's id; its tap starts the term filter screen, whose
        // intent is reused to build that screen.
        shadowOf(screen).clickMenuItem(Menu.FIRST);
        Intent filter = shadowOf(screen).getNextStartedActivity();
        TermFilterActivity filterScreen = Robolectric.buildActivity(TermFilterActivity.class, filter).setup().get();
        ViewGroup groups = filterScreen.findViewById(R.id.term_groups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View child = groups.getChildAt(i);
            String text = ((TextView) child).getText().toString();
            // Workshop and Design are checked; only video 3 has both, while video 1 has just
            // Design and video 2 just Workshop.
            if (child instanceof CheckBox && (text.equals("Workshop") || text.equals("Design"))) {
                child.performClick();
            }
        }
        filterScreen.findViewById(R.id.apply_button).performClick();
        Intent result = shadowOf(filterScreen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filterScreen).getResultCode());
        assertEquals(set("Colour theory"), names(list,
                () -> shadowOf(screen).receiveResult(filter, Activity.RESULT_OK, result)));

        SearchableVideoListFragment fragment = (SearchableVideoListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.video_list_fragment);
        Map<Long, List<Long>> terms = new HashMap<>();
        // Maps a group id to its allowed term ids. With group 1 allowing terms 1 and 2 and group 2
        // allowing term 3, videos 1 (terms 1, 3) and 3 (terms 2, 3) match, and video 2 (terms 2,
        // 4) lacks term 3.
        terms.put(1L, Arrays.asList(1L, 2L));
        terms.put(2L, Arrays.asList(3L));
        assertEquals(set("Colour theory", "Opening Keynote"), names(list, () -> fragment.onFilterChanged(terms)));
        terms.remove(1L);
        // Now only group 2, allowing term 4, is left, and only video 2 carries term 4.
        terms.put(2L, Arrays.asList(4L));
        assertEquals(set("Build a widget"), names(list, () -> fragment.onFilterChanged(terms)));
    }

    @Test
    public void infoListHidesEmptyIconsAndOpensInfo() throws InterruptedException {
        InfoListActivity screen = start(InfoListActivity.class, "feature_id", 4L);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(set("Venue", "Wifi"), names(list, null));
        // Position 0 is Venue, which has an icon URL; position 1 is Wifi, whose URL is empty.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.info_icon).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.info_icon).getVisibility());
        assertOpened(clickRow(screen, 1), InfoActivity.class, "info_id", 2L, "feature_id", 4L);

        // Without a feature_id the list shows all three pages, and a tap opens info without a
        // feature_id extra.
        InfoListActivity all = start(InfoListActivity.class);
        assertEquals(3, awaitCursor(all.findViewById(android.R.id.list), null).getCount());
        assertFalse(clickRow(all, 2).hasExtra("feature_id"));
    }

    /** The surveys shown with a checkmark; each row is bound into the previous row's view, as when recycled. */
    private static TreeSet<String> checked(SurveyListActivity screen) throws InterruptedException {
        ListView list = screen.findViewById(android.R.id.list);
        awaitCursor(list, null);
        TreeSet<String> checked = new TreeSet<>();
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, row, list);
            if (name.getCompoundDrawables()[2] != null) {
                checked.add(name.getText().toString());
            }
            row = name;
        }
        return checked;
    }

    @Test
    public void surveyListChecksAnswersOfItsScopeAndOpensSurvey() throws InterruptedException {
        SurveyListActivity both = start(SurveyListActivity.class, "event_id", 5L, "meeting_id", 7L);
        // With both extras only Feedback, answered for event 5, is checked; with only meeting 7
        // Catering is checked; with neither extra only Poll, whose response has no scope.
        assertEquals(set("Feedback"), checked(both));
        assertEquals(set("Catering"), checked(start(SurveyListActivity.class, "meeting_id", 7L)));
        assertEquals(set("Poll"), checked(start(SurveyListActivity.class)));

        // Position 1 is survey 2, and both scope extras are passed on to the survey screen.
        assertOpened(clickRow(both, 1), SurveyActivity.class, "survey_id", 2L, "event_id", 5L, "meeting_id", 7L);
    }
}
