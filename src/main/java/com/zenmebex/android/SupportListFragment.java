package com.zenmebex.android;

import android.support.v4.app.ListFragment;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's list fragments: the active gathering, its design, and loader ids that do not
 * clash between list fragments.
 */
public class SupportListFragment extends ListFragment {
    private static final AtomicInteger nextLoaderId = new AtomicInteger(1000);

    public Gathering getGathering() {
        return ((Application) getActivity().getApplication()).getActiveGathering();
    }

    public GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    public int generateLoaderId() {
        return nextLoaderId.incrementAndGet();
    }
}
