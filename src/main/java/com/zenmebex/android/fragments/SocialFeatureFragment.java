/*
 * Shows one social entry together with the social objects attached to it, each carrying its media,
 * in a recycler list, and opens an author or video screen on tap. Two loaders run side by side,
 * one for approved social objects and one for media rows, and each stores its cursor in a field.
 * Whenever either loader finishes with rows, buildSocialObjects rebuilds the whole list from the
 * latest social cursor, attaching media if the media cursor has arrived, so the list ends up
 * complete whichever loader finishes last. The view and adapter are made in onCreateView, before
 * onActivityCreated starts the loaders.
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
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SocialListActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VideoPlayerActivity;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MediaObjectProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.view_models.SocialObject;

import java.util.ArrayList;

public class SocialFeatureFragment extends Fragment {
    Gathering gathering;
    Long featureId;
    Long entityId;
    SocialArrayAdapter adapter;
    /**
     * Stays true unless the arguments say otherwise, and is copied onto every built item.
     */
    boolean allowLiking = true;

    /**
     * Both cursors are kept between callbacks because a rebuild needs the latest result of each
     * loader.
     */
    Cursor socialObjectsCursor;
    Cursor mediaObjectsCursor;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The argument keys are read one by one, so any of them may be missing. A missing entityId
        // or featureId leaves the field null.
        if (getArguments() != null && getArguments().containsKey("entityId")) {
            entityId = getArguments().getLong("entityId");
        }

        if (getArguments() != null && getArguments().containsKey("featureId")) {
            featureId = getArguments().getLong("featureId");
        }

        if (getArguments() != null && getArguments().containsKey("allowLiking")) {
            allowLiking = getArguments().getBoolean("allowLiking");
        }

        gathering = ((Application) getActivity().getApplication()).getActiveGathering();

        // Ids 10 and 20 keep the two loaders apart within this fragment. The social loader casts
        // the host context, so this fragment must sit in a FeatureActivity.
        getLoaderManager().initLoader(10, getArguments(), new SocialObjectLoader((FeatureActivity) getContext(), SocialListActivity.class));
        getLoaderManager().initLoader(20, getArguments(), new MediaObjectLoader());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_recycler_view, container, false);

        // Clicks come back with the adapter position and are resolved to an item in onClick.
        RecyclerViewClickListener itemClickListener = this::onClick;
        adapter = new SocialArrayAdapter(itemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.social_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void onClick(View view, int position) {
        SocialObject socialObject = adapter.getItem(position);

        if (socialObject == null) {
            return;
        }

        // NO_POSITION means the row is no longer laid out at a valid place, so nothing is opened.
        if (position != RecyclerView.NO_POSITION) {
            Context context = getContext();
            Intent intent = null;
            // Starts as "none", which matches no case below, so an item with no author kind and no
            // video does nothing.
            String authorKind = "none";
            if (socialObject.authorKind != null) {
                authorKind = socialObject.authorKind;
            }
            // Only the first media object is checked, and a video there takes priority over the
            // author. For example, a post by a speaker with a video opens the player.
            if (socialObject.mediaObjects.size() > 0) {
                if (socialObject.mediaObjects.get(0).videoUrl != null) {
                    authorKind = "video";
                }
            }

            switch (authorKind) {
                case "speakers":
                    intent = new Intent(context, SpeakerActivity.class);
                    intent.putExtra("speaker_id", socialObject.authorId);
                    break;
                case "attendees":
                    intent = new Intent(context, AttendeeActivity.class);
                    intent.putExtra("attendee_id", socialObject.authorId);
                    break;
                case "members":
                    intent = new Intent(context, MemberActivity.class);
                    intent.putExtra("member_id", socialObject.authorId);
                    break;
                case "video":
                    intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("video_url", socialObject.mediaObjects.get(0).videoUrl);
                    break;
            }
            // Any author kind other than the three listed leaves intent null and ends the click
            // here.
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    private void buildSocialObjects() {
        // Without social objects there is nothing to show, so the adapter keeps its previous
        // items.
        if (socialObjectsCursor == null || socialObjectsCursor.getCount() <= 0) return;

        // Rewinds the cursor, because an earlier rebuild may have moved it to the end.
        socialObjectsCursor.moveToPosition(-1);
        ArrayList<SocialObject> socialObjectList = new ArrayList<>();
        while (socialObjectsCursor.moveToNext()) {
            SocialObject socialObject = new SocialObject(socialObjectsCursor);
            // Media is optional: if the media loader has not finished yet, items are built without
            // it and rebuilt when it arrives.
            if (mediaObjectsCursor != null) {
                socialObject.attachMedia(mediaObjectsCursor);
            }
            socialObject.allowLikes = allowLiking;
            socialObjectList.add(socialObject);
        }
        adapter.updateItems(socialObjectList);
    }

    private class SocialObjectLoader extends FeatureResourceLoader {

        public SocialObjectLoader(FeatureActivity featureActivity, Class<? extends Activity> activityClass) {
            super(featureActivity, activityClass);
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Matches the entry itself and every object whose resource_id points to it, limited to
            // approved rows ("1").
            String selection = "approved = ? AND (_id = ? OR resource_id = ?)";

            String[] selectionArgs = new String[]{"1", String.valueOf(entityId), String.valueOf(entityId)};

            // "liked" holds the entity id of the first like that is still active and matches both
            // id and kind, or NULL when there is no such like.
            String[] projection = new String[]{
                    "*",
                    "(SELECT entity_id"
                            + " FROM likes"
                            + " WHERE likes.removed_at IS NULL"
                            + " AND likes.entity_id = social_objects._id"
                            + " AND likes.kind = social_objects.kind"
                            + " LIMIT 1) AS liked"
            };

            // Sorting by resource_id first groups the entry apart from its children, and
            // created_at DESC then puts the newest of each group first.
            return new CursorLoader(getContext(),
                    SocialObjectProvider.getContentUri(gathering.getId()),
                    projection, selection, selectionArgs, "resource_id, created_at DESC");
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
            // The cursor is stored even when it is empty, so a later media result does not rebuild
            // from an older social cursor.
            socialObjectsCursor = cursor;

            if (cursor == null || cursor.getCount() <= 0) return;
            buildSocialObjects();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        }
    }

    private class MediaObjectLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            String selection = "social_object_id = ?";

            // Only media belonging directly to entityId is loaded, not media of its child objects.
            String[] selectionArgs = {String.valueOf(entityId)};

            String[] projection = {"*"};

            return new CursorLoader(getContext(),
                    MediaObjectProvider.getContentUri(gathering.getId()),
                    projection, selection, selectionArgs, "social_object_id DESC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // Stored before the empty check for the same reason, so the next social rebuild sees
            // the latest media result.
            mediaObjectsCursor = cursor;

            if (cursor == null || cursor.getCount() <= 0) return;
            buildSocialObjects();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    }
}
