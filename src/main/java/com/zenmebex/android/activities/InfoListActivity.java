package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.loaders.InfoListLoader;
import com.zenmebex.android.data.providers.PageProvider;

/**
 * Lists the gathering's info pages, only those of the intent's feature_id when one is given; a row
 * opens InfoActivity.
 */
public class InfoListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InfoListFragment()).commit();
        }
    }

    /**
     * The list itself, whose loader manager runs the InfoListLoader.
     */
    public static class InfoListFragment extends SupportListFragment {
        private InfoListLoader loader;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            long featureId = getActivity().getIntent().getLongExtra("feature_id", 0);
            loader = new InfoListLoader(getActivity(), getGathering(), PageProvider.getContentUri(getGathering().getId()), featureId);
            setListAdapter(loader.getAdapter());
            getLoaderManager().initLoader(generateLoaderId(), null, loader);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            loader.onInfoClicked(id);
        }
    }
}
