/*
 * Shows a list of approved photo posts written by one user, given by the userId and userKind
 * arguments, with each post's media and comments attached. On first creation it starts a network
 * fetch for that user. It also starts three cursor loaders, for photos, media and comments. Each
 * loader stores its cursor in a shared field and calls buildSocialObjects, which rebuilds the
 * whole adapter list from whichever cursors have arrived so far. Tapping a photo opens
 * PhotoActivity.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.view_models.SocialObject;

import java.util.ArrayList;

public class SocialUserListFragment extends Fragment {

    /**
     * Created in onCreateView; buildSocialObjects and onClick both go through it.
     */
    SocialArrayAdapter adapter;
    Gathering gathering;
    /**
     * Caps the photo query: it is appended to the sort clause, giving "created_at DESC LIMIT 10".
     */
    int limit = 10;

    long userId;
    String userKind;

    /**
     * Latest result of each loader; each stays null until its loader first finishes, and
     * buildSocialObjects uses whichever are present.
     */
    Cursor socialObjectsCursor;
    Cursor mediaObjectsCursor;
    Cursor commentsCursor;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Application application = (Application) getActivity().getApplication();
        gathering = application.getActiveGathering();

        // Missing arguments leave userId at 0 and userKind null; both feed the selection arguments
        // of the photo and comment queries and the fetch.
        if (getArguments() != null && getArguments().containsKey("userId")) {
            userId = getArguments().getLong("userId");
        }

        if (getArguments() != null && getArguments().containsKey("userKind")) {
            userKind = getArguments().getString("userKind");
        }

        // The network fetch runs only on first creation; after a configuration change the loader
        // manager reconnects these loaders to their existing results.
        if (savedInstanceState == null) {
            fetchData();
        }

        // Each query gets its own id so it keeps its own callbacks; gathering must already be set
        // here because every onCreateLoader reads its id.
        getLoaderManager().initLoader(10, getArguments(), new SocialObjectLoader());
        getLoaderManager().initLoader(20, getArguments(), new MediaObjectLoader());
        getLoaderManager().initLoader(30, getArguments(), new CommentsLoader());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_recycler_view, container, false);
        // Row clicks come back to onClick with the adapter position of the tapped row.
        RecyclerViewClickListener listener = this::onClick;
        adapter = new SocialArrayAdapter(listener);

        RecyclerView.LayoutManager socialLayoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = rootView.findViewById(R.id.social_recycler_view);
        recyclerView.setLayoutManager(socialLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    private void fetchData() {
        // Starts the fetch task for this user; it runs independently of the loaders below.
        FetchResource fetchResource = new FetchResource((Activity) getActivity(), userKind);
        fetchResource.new FetchUserSocialObjects(userId).execute();
    }

    private void onClick(View view, int position) {
        SocialObject object = adapter.getItem(position);

        // Returns when the adapter has no item for the position or the position is
        // RecyclerView.NO_POSITION.
        if (object == null || position == RecyclerView.NO_POSITION) {
            return;
        }

        final Context context = getContext();
        Intent intent = null;

        // Only items of kind "photo" open a screen, with the item's entity id and feature id as
        // extras; any other kind leaves intent null, so the click does nothing.
        switch(object.kind) {
            case "photo":
                intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("photo_id", object.entityId);
                intent.putExtra("feature_id", object.featureId);
                break;
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Called by all three loaders, so the list fills in as results arrive in any order: media and
     * comments attach only once their cursors exist, and the next callback rebuilds the list with
     * them.
     */
    private void buildSocialObjects() {
        if (socialObjectsCursor != null && socialObjectsCursor.getCount() > 0) {
            // Rewinds first because an earlier build may have left the cursor at its end.
            socialObjectsCursor.moveToPosition(-1);
            ArrayList<SocialObject> newObjects = new ArrayList<>();

            while (socialObjectsCursor.moveToNext()) {
                SocialObject socialObject = new SocialObject(socialObjectsCursor);

                if (mediaObjectsCursor != null) {
                    socialObject.attachMedia(mediaObjectsCursor);
                }

                if (commentsCursor != null) {
                    socialObject.attachComments(commentsCursor);
                }

                // Turns off likes for every item in this list, overriding SocialObject's default
                // of true.
                socialObject.allowLikes = false;
                newObjects.add(socialObject);
            }

            // Replaces the adapter's items in one call; when the photo cursor is empty the adapter
            // keeps what it had.
            adapter.updateItems(newObjects);
        }
    }

    private class SocialObjectLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The liked column is a subquery that returns the entity_id of one unremoved like
            // matching this row's id and kind, or NULL when there is none; SocialObject reads it
            // as a boolean.
            String[] projection = {
                    "*",
                    "(" +
                            "SELECT entity_id FROM likes WHERE" +
                            " likes.removed_at IS NULL AND" +
                            " likes.entity_id = social_objects._id AND" +
                            " likes.kind = social_objects.kind LIMIT 1" +
                            ") AS liked"
            };

            // Bound in order to the four placeholders: approved is 1, kind is photo, then the
            // author id and author kind.
            String[] selectionArgs = {
                    "1",
                    "photo",
                    String.valueOf(userId),
                    userKind
            };

            String sort = "created_at DESC LIMIT " + limit;

            return new CursorLoader(getContext(),
                    SocialObjectProvider.getContentUri(gathering.getId()),
                    projection,
                    "approved = ? AND kind = ? AND author_id = ? AND author_kind = ?",
                    selectionArgs,
                    sort);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            socialObjectsCursor = data;

            // A null or empty result leaves the list as it was.
            if (socialObjectsCursor != null && socialObjectsCursor.getCount() > 0) {
                buildSocialObjects();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private class MediaObjectLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loads every media row of the gathering, not only this user's; attachMedia keeps only
            // the rows that match each post.
            return new CursorLoader(getContext(),
                    MediaObjectProvider.getContentUri(gathering.getId()),
                    new String[]{"*"},
                    null,
                    null,
                    "social_object_id DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mediaObjectsCursor = data;
            if (mediaObjectsCursor != null && mediaObjectsCursor.getCount() > 0) {
                buildSocialObjects();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private class CommentsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Comments are rows of the same social objects table with kind "comment"; the constant
            // liked column lets SocialObject's constructor read them the same way as posts.
            String[] projection = {
                    "*",
                    "0 AS liked"
            };

            String[] selectionArgs = {
                    "1",
                    "comment",
                    String.valueOf(userId),
                    userKind
            };

            // No row limit here, unlike the photo query, so every approved comment by this author
            // is loaded.
            return new CursorLoader(getContext(),
                    SocialObjectProvider.getContentUri(gathering.getId()),
                    projection,
                    "approved = ? AND kind = ? AND author_id = ? AND author_kind = ?",
                    selectionArgs,
                    "created_at DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            commentsCursor = data;
            if (commentsCursor != null && commentsCursor.getCount() > 0) {
                buildSocialObjects();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

}
