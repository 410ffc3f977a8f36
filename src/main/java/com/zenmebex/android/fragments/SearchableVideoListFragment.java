/*
 * Video list that the user can narrow by free-text search and by term filters. Both inputs are
 * written into one long-lived bundle, and each change restarts the base class's loader with that
 * bundle. prepareQuery then turns the query and the selected terms into extra WHERE conditions on
 * top of the base columns and feature filter.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.action_providers.ISearchActionObserver;
import com.zenmebex.android.activities.TermFilterActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchableVideoListFragment extends AbstractVideoListFragment implements ISearchActionObserver, TermFilterActivity.ITermFilterListener {

    /**
     * Lives as long as the fragment, so a search keeps the current term filter and a filter change
     * keeps the current search.
     */
    Bundle loaderArgs = new Bundle(2);

    @Override
    public void onSearch(String query) {
        loaderArgs.putString("query", query);
        // Restarting with the same loaderId and adapterLoader makes the list reload through the
        // base class's loader callbacks.
        getLoaderManager().restartLoader(loaderId, loaderArgs, adapterLoader);
    }

    @Override
    public void onFilterChanged(Map<Long, List<Long>> filterTerms) {
        // The cast requires the caller to pass a HashMap, because the bundle stores it as a
        // Serializable.
        loaderArgs.putSerializable("selected_terms", (HashMap<Long, List<Long>>) filterTerms);
        getLoaderManager().restartLoader(loaderId, loaderArgs, adapterLoader);
    }

    @Override
    protected void prepareQuery(Bundle args, List<String> columns, List<String> whereClause, List<String> whereArgs, List<String> orderBy) {

        String query = args.getString("query");
        if (!TextUtils.isEmpty(query)) {
            whereClause.add("(name LIKE ?"
                    + " OR description LIKE ?"
                    + " OR (SELECT COUNT(terms._id) FROM videos_terms"
                    + " JOIN terms ON videos_terms.term_id = terms._id"
                    + " AND videos_terms.video_id = videos._id AND "
                    + "terms.name LIKE ?"
                    + ") > 0)"
                );
            // Name and description match the text anywhere, while term names must start with it.
            // For example, "jaz" gives "%jaz%", "%jaz%" and "jaz%".
            whereArgs.add("%" + query + "%");
            whereArgs.add("%" + query + "%");
            whereArgs.add(query + "%");
        }

        Map<Long, List<Long>> selectedTerms = (Map<Long, List<Long>>) args.getSerializable("selected_terms");

        if (selectedTerms != null && !selectedTerms.isEmpty()) {
            Collection<List<Long>> filteredCategories = selectedTerms.values();

            ArrayList<String> filterQueries = new ArrayList<>(selectedTerms.size());
            for (List<Long> ids : filteredCategories) {
                // Each category becomes its own subquery that matches videos having any of its
                // term ids. The subqueries are then joined with AND, so {1: [4, 5], 2: [9]} keeps
                // videos tagged 4 or 5 and also tagged 9.
                filterQueries.add("videos._id in (SELECT video_id FROM videos_terms fet LEFT OUTER JOIN terms ft ON fet.term_id = ft._id WHERE ft._id in (" + TextUtils.join(",", ids) + ") group by video_id)");
            }
            String categoryFilters = TextUtils.join(" AND ", filterQueries);

            String termFilter = "videos._id IN (SELECT videos._id FROM videos WHERE " + categoryFilters + ")";

            whereClause.add(termFilter);
        }
    }
}
