package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.fragments.SocialPanelListFragment;

/**
 * All posts of a social feature, paged as the list scrolls.
 */
public class SocialListActivity extends FeatureActivity {
    static final int PAGE_SIZE = 10;

    /**
     * The "feature_id" feature or, when the intent names none, the first of type "feature_type".
     */
    @Override
    public BasicFeature getFeature() {
        BasicFeature feature = super.getFeature();
        if (feature == null) {
            String type = getIntent().getStringExtra("feature_type");
            for (BasicFeature candidate : getGDApplication().getActiveGathering().getConfiguration().getFeatures().values()) {
                if (candidate.getType().equals(type)) {
                    return candidate;
                }
            }
        }
        return feature;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        BasicFeature feature = getFeature();
        setTitle(feature.getName());

        if (savedInstanceState == null) {
            SocialFeature social = (SocialFeature) feature;
            // A feed lists the features it gathers; any other feature lists its own posts.
            String[] featureIds = social.featureIds() != null ? social.featureIds()
                    : new String[]{String.valueOf(feature.getId())};
            Bundle arguments = new Bundle();
            arguments.putLong("featureId", feature.getId());
            arguments.putStringArray("featureIds", featureIds);
            arguments.putInt("limit", PAGE_SIZE);
            arguments.putBoolean("allowLiking", social.allowLiking());
            SocialPanelListFragment fragment = new SocialPanelListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
