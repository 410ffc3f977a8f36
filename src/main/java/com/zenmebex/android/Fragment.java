package com.zenmebex.android;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;

/**
 * Base of the app's fragments: gives them the application, its configuration and the design.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    public AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    public GatheringDesign getGatheringDesign() {
        return getGDApplication().getActiveGathering().getDesign();
    }
}
