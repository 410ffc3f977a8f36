/*
 * Home-screen panel that hosts the activity feed. It inflates a container layout and adds a
 * SocialPanelListFragment into it, configured from the gathering's activity_feed feature and the
 * panel's own settings. The panel's own background is transparent; its background color, alpha,
 * label and text color go to the fragment in its arguments instead.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.fragments.SocialPanelListFragment;

import java.util.HashMap;

public class PanelActivityFeedView extends PanelView {
    public PanelActivityFeedView(Context context) {
        super(context);
    }

    public PanelActivityFeedView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
        super(context, panel, parent, colorMap);

        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup container  = (ViewGroup) inflater.inflate(R.layout.panel_activity_feed_view, parent, false);

        addView(container);

        // The context must be a HomeActivity, whose fragment manager hosts the list. The gathering
        // must configure activity_feed as a SocialFeature.
        HomeActivity activity = (HomeActivity)context;
        Gathering gathering = activity.getGDApplication().getActiveGathering();
        SocialFeature feature = (SocialFeature)gathering.getConfiguration().getFeatures().get("activity_feed");
        Boolean allowLiking = feature.allowLiking();
        String[] featureIds = feature.featureIds();
        // Defaults to 10 items when the panel has no displayLimit setting.
        Integer displayLimit = getSettingValue("displayLimit") != null ? getSettingValue("displayLimit").getAsInt() : 10;

        HashMap<String, String> payload = new HashMap<>();

        payload.put("background_alpha", String.valueOf(panel.background_alpha));
        payload.put("allow_creating", String.valueOf(feature.allowCreating()));

        // Optional values are added only when non-empty, so an empty label or color is sent the
        // same as none.
        if (panel.label != null && !panel.label.isEmpty()) {
            payload.put("label", panel.label);
        }

        if (panel.background_color != null && !panel.background_color.isEmpty()) {
            payload.put("background_color", panel.background_color);
        }

        if (panel.primary_text_color != null && !panel.primary_text_color.isEmpty()) {
            payload.put("primary_text_color", panel.primary_text_color);
        }

        SocialPanelListFragment fragment = new SocialPanelListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("limit", displayLimit);
        bundle.putStringArray("featureIds", featureIds);
        bundle.putBoolean("allowLiking", allowLiking);
        bundle.putSerializable("hashMap", payload);
        fragment.setArguments(bundle);

        // Added into the inflated layout's social_list_fragment container.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.social_list_fragment, fragment, null).commit();
    }

    @Override
    void setupBackground(View container) {
        // Overrides the panel's background setup so the panel itself stays transparent.
        setBackgroundColor(Color.TRANSPARENT);
    }

}
