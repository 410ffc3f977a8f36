package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.BasicFeature;

/**
 * Base of the screens that show a feature's content; the feature is named by the "feature_id"
 * extra.
 */
public class FeatureActivity extends Activity {

    /**
     * The configured feature whose id is the intent's "feature_id", or null when none has it.
     */
    public BasicFeature getFeature() {
        long featureId = getIntent().getLongExtra("feature_id", 0);
        for (BasicFeature feature : getGDApplication().getActiveGathering().getConfiguration().getFeatures().values()) {
            if (feature.getId() == featureId) {
                return feature;
            }
        }
        return null;
    }
}
