/*
 * Three loaders feed one list: posts, media objects and comments of the active gathering. Each
 * loader keeps its cursor in a field and calls buildSocialObjects, which works only once posts are
 * in and attaches media and comments as soon as their cursors exist, so the list can fill in over
 * several passes. Clicks open a post's photo, the compose screen from the header row, or the full
 * list from the footer. Without a panel payload, scrolling raises limit and restarts only the
 * posts loader.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.SocialComposeActivity;
import com.zenmebex.android.activities.SocialListActivity;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.view_models.SocialObject;
import com.zenmebex.android.widget.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The activity feed: the newest approved posts of the "featureIds" features, up to "limit", with
 * their media and comments. With a "hashMap" header payload (the home panel) the posts are framed
 * by header, empty and footer rows; without one (the social list) the list pages as it scrolls.
 */
public class SocialPanelListFragment extends Fragment {
    /**
     * Loader ids; each callback class below is bound to one of them.
     */
    static final int POSTS = 10, MEDIA = 20, COMMENTS = 30;

    SocialArrayAdapter adapter;
    Gathering gathering;
    /**
     * Taken from the "limit" argument and raised by one page each time the list scrolls to its
     * end.
     */
    int limit = 10;
    /**
     * Kept as strings because they are bound as query arguments. The argument is required, since
     * the posts query reads its length.
     */
    String[] featureIds;
    boolean allowLiking = true;
    HashMap<String, String> payload;
    // The feature that compose posts to and that the footer's list shows.
    long featureId;

    /**
     * The latest cursor from each loader; each stays null until its first load finishes.
     */
    Cursor postsCursor;
    Cursor mediaObjectsCursor;
    Cursor commentsCursor;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments to be set; a missing "limit" keeps 10.
        limit = args.getInt("limit", limit);
        featureIds = args.getStringArray("featureIds");
        allowLiking = args.getBoolean("allowLiking", true);
        payload = (HashMap<String, String>) args.getSerializable("hashMap");
        // The gathering is read once; every query below is scoped to its id.
        gathering = getGDApplication().getActiveGathering();
        // The home panel names no feature; it shows the "activity_feed" one, as its view does.
        featureId = args.containsKey("featureId") ? args.getLong("featureId")
                : gathering.getConfiguration().getFeatures().get("activity_feed").getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_recycler_view, container, false);
        // Row clicks come back to onClick with the adapter position.
        adapter = new SocialArrayAdapter(this::onClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.social_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (payload != null) {
            // Panel rows replace paging, so the home panel never grows past its first limit.
            adapter.setPanelRows(payload);
        } else {
            // The starting limit is captured as the page size, so 10 grows to 20, then 30, rather
            // than doubling.
            final int pageSize = limit;
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    limit += pageSize;
                    // restartLoader, not initLoader: initLoader would reuse the running loader and
                    // its query with the old limit.
                    getLoaderManager().restartLoader(POSTS, null, new PostsLoader());
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreateView, so the gathering and arguments from onCreate
        // are already set when the queries are built.
        getLoaderManager().initLoader(POSTS, null, new PostsLoader());
        getLoaderManager().initLoader(MEDIA, null, new MediaObjectLoader());
        getLoaderManager().initLoader(COMMENTS, null, new CommentsLoader());
    }

    private void onClick(View view, int position) {
        // Null for header, footer and other non-post rows, which are then told apart by their view
        // type.
        SocialObject post = adapter.getItem(position);
        Intent intent;
        if (post != null) {
            intent = new Intent(getContext(), PhotoActivity.class)
                    .putExtra("photo_id", post.entityId)
                    .putExtra("feature_id", post.featureId)
                    .putExtra("kind", post.kind);
        } else if (adapter.getItemViewType(position) == SocialArrayAdapter.TYPE_HEADER) {
            intent = new Intent(getContext(), SocialComposeActivity.class).putExtra("feature_id", featureId);
        } else if (adapter.getItemViewType(position) == SocialArrayAdapter.TYPE_FOOTER) {
            intent = new Intent(getContext(), SocialListActivity.class).putExtra("feature_id", featureId);
        } else {
            // Any other non-post row, such as the empty row, ignores the click.
            return;
        }
        startActivity(intent);
    }

    /**
     * Rebuilt whenever a cursor arrives; media and comments are attached once their cursors are in.
     */
    private void buildSocialObjects() {
        if (postsCursor == null) {
            return;
        }
        // Rewinds first because the same posts cursor is walked again each time a media or
        // comments cursor arrives.
        postsCursor.moveToPosition(-1);
        ArrayList<SocialObject> posts = new ArrayList<>();
        while (postsCursor.moveToNext()) {
            SocialObject post = new SocialObject(postsCursor);
            // Media and comments may still be loading; the posts are shown without them and
            // rebuilt when those cursors come in.
            if (mediaObjectsCursor != null) {
                post.attachMedia(mediaObjectsCursor);
            }
            if (commentsCursor != null) {
                post.attachComments(commentsCursor);
            }
            // The same flag for every post, taken from the "allowLiking" argument.
            post.allowLikes = allowLiking;
            posts.add(post);
        }
        // The whole list is replaced on each pass, not merged.
        adapter.updateItems(posts);
    }

    /**
     * Approved posts and photos (not comments) of the features, newest first, at most limit.
     */
    private class PostsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = {"*", SocialObjectProvider.Columns.LIKED};
            // One placeholder per feature id, e.g. {"4","7"} gives "feature_id IN (?,?)".
            String[] marks = new String[featureIds.length];
            Arrays.fill(marks, "?");
            // Arguments follow the placeholders in order: approved, excluded kind, feature ids,
            // then the limit. For the ids above and limit 10 they are "1", "comment", "4", "7",
            // "10".
            ArrayList<String> selectionArgs = new ArrayList<>(Arrays.asList("1", "comment"));
            selectionArgs.addAll(Arrays.asList(featureIds));
            // Last, because its "?" sits in the sort order, which comes after the selection in the
            // query.
            selectionArgs.add(String.valueOf(limit));

            return new CursorLoader(getContext(),
                    SocialObjectProvider.getContentUri(gathering.getId()),
                    projection,
                    "approved = ? AND kind <> ? AND feature_id IN (" + TextUtils.join(",", marks) + ")",
                    selectionArgs.toArray(new String[0]),
                    "created_at DESC LIMIT ?");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Replaced on every reload, including the larger ones that paging triggers.
            postsCursor = data;
            buildSocialObjects();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private class MediaObjectLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(),
                    MediaObjectProvider.getContentUri(gathering.getId()),
                    new String[]{"*"}, null, null, "social_object_id DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mediaObjectsCursor = data;
            buildSocialObjects();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private class CommentsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(),
                    SocialObjectProvider.getContentUri(gathering.getId()),
                    new String[]{"*", SocialObjectProvider.Columns.NOT_LIKED},
                    "approved = ? AND kind = ?",
                    new String[]{"1", "comment"},
                    "created_at DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            commentsCursor = data;
            buildSocialObjects();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
