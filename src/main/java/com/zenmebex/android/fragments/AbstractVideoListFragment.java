/*
 * Base list screen for videos that are read from the video content provider of the current
 * gathering through a loader. onCreate builds a cursor adapter and loader pair that maps three
 * columns onto each row's thumbnail, title and subtitle and colours the text from the gathering
 * design. The loader's query always selects the same columns, optionally narrowed to one feature,
 * and then lets the subclass add its own conditions through the abstract prepareQuery. The loader
 * is started in onActivityCreated with an id from generateLoaderId, and subclasses restart it by
 * that id.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.VideoActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractVideoListFragment extends SupportListFragment {
    protected SectionManager sectionManager = SectionManager.NULL;
    protected SimpleCursorAdapterLoader adapterLoader;
    /**
     * Zero means no feature filter. It is set only when the launching intent carries "feature_id",
     * and it is passed on to the video screen.
     */
    protected long featureId;
    /**
     * Assigned in onActivityCreated. Subclasses must use this same id when restarting, so that the
     * existing adapterLoader receives the new cursor.
     */
    protected int loaderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment may not be attached yet, and then no extras are read.
        Bundle extras = getActivity() != null ? getActivity().getIntent().getExtras() : null;
        if (extras != null && extras.containsKey("feature_id")) {
            featureId = extras.getLong("feature_id", 0);
        }

        adapterLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.video_list_item, VideoProvider.getContentUri(getGathering().getId())) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layout) {
                String[] from = new String[]{
                        "thumbnail_url",
                        "name",
                        "subhead",
                };
                int[] to = new int[]{
                        R.id.thumbnail,
                        R.id.title,
                        R.id.subtitle
                };

                // Only the title and subtitle are tinted. The thumbnail has no text colour.
                Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
                textColors.put(R.id.title, ColorMap.TextColor.PRIMARY);
                textColors.put(R.id.subtitle, ColorMap.TextColor.SECONDARY);

                return new ColoredCursorAdapter(getGatheringDesign().getColors(), textColors, context,
                        layout, from, to) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        super.bindView(view, context, cursor);
                        // Runs after the default binding so that the section manager sees the view
                        // already filled and the cursor positioned on this row.
                        sectionManager.updateView(view, cursor);
                    }
                };
            }

            @Override
            protected SimpleCursorAdapter.ViewBinder createViewBinder() {
                return (view, cursor, columnIndex) -> {
                    // The thumbnail is handled entirely here and returns true, so the adapter does
                    // not try to set its text. A null URL hides the image rather than leaving an
                    // old one in a recycled row.
                    if (view.getId() == R.id.thumbnail) {
                        String imageUrl = cursor.getString(columnIndex);
                        if (imageUrl != null) {
                            ((WebImageView) view).setImageURL(imageUrl, null);
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    // For the text views this only sets visibility and returns false, so the
                    // adapter still fills in the text. An empty subhead, for example, collapses
                    // its row line.
                    view.setVisibility(!TextUtils.isEmpty(cursor.getString(columnIndex)) ? View.VISIBLE : View.GONE);
                    return false;
                };
            }

            @Override
            protected void prepareQuery(Bundle args, List<String> columns, List<String> whereClause, List<String> whereArgs, List<String> orderBy) {
                columns.addAll(
                        Arrays.asList(
                                "videos._id",
                                "thumbnail_url",
                                "videos.name",
                                "subhead"
                        )
                );

                // With featureId 42 the query gains "feature_id = ?" with the argument "42". With
                // 0 it lists all videos.
                if (featureId > 0) {
                    whereClause.add("feature_id = ?");
                    whereArgs.add(String.valueOf(featureId));
                }

                // Calls the fragment's own abstract prepareQuery, not this loader method, so
                // subclass conditions are appended after the base columns and feature filter.
                AbstractVideoListFragment.this.prepareQuery(args, columns, whereClause, whereArgs, orderBy);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The section manager is updated before the adapter swaps in the cursor, so that
                // bindView already works with the new sections.
                sectionManager.onLoadFinished(cursor);
                super.onLoadFinished(loader, cursor);
            }
        };
        // The adapter is attached now, while its cursor arrives later from the loader.
        setListAdapter(adapterLoader.getAdapter());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting both the divider and its height to nothing removes the separators between rows.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderId = generateLoaderId();
        // The fragment arguments become the loader's first args. Later restarts can pass their own
        // bundle.
        getLoaderManager().initLoader(loaderId, getArguments(), adapterLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), VideoActivity.class);
        // The id is the row id the adapter reports for the clicked item. The feature id goes along
        // so that the video screen keeps the same context.
        i.putExtra("video_id", id);
        i.putExtra("feature_id", featureId);
        startActivity(i);
    }

    protected abstract void prepareQuery(Bundle args, List<String> columns, List<String> whereClause, List<String> whereArgs, List<String> orderBy);
}
