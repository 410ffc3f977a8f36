package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.loaders.SurveyListLoader;
import com.zenmebex.android.data.providers.SurveyProvider;

/**
 * Lists the gathering's surveys, checked when answered for the intent's event_id or meeting_id (or
 * for neither when none is given); a row opens SurveyActivity.
 */
public class SurveyListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SurveyListFragment()).commit();
        }
    }

    /**
     * The list itself, whose loader manager runs the SurveyListLoader.
     */
    public static class SurveyListFragment extends SupportListFragment {
        private SurveyListLoader loader;
        private long eventId;
        private long meetingId;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            eventId = getActivity().getIntent().getLongExtra("event_id", 0);
            meetingId = getActivity().getIntent().getLongExtra("meeting_id", 0);
            loader = new SurveyListLoader(getActivity(), getGathering(), SurveyProvider.getContentUri(getGathering().getId()), eventId, meetingId);
            setListAdapter(loader.getAdapter());
            getLoaderManager().initLoader(generateLoaderId(), null, loader);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            loader.onSurveyClicked(id, eventId, meetingId);
        }
    }
}
