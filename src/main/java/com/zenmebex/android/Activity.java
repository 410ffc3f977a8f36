package com.zenmebex.android;

import android.support.v4.app.FragmentActivity;

import com.zenmebex.android.data.configuration.GatheringDesign;

/**
 * Base of the app's screens: gives them the application and the active gathering's design.
 */
public class Activity extends FragmentActivity {

    public Application getGDApplication() {
        return (Application) getApplication();
    }

    public GatheringDesign getGatheringDesign() {
        return getGDApplication().getActiveGathering().getDesign();
    }
}
