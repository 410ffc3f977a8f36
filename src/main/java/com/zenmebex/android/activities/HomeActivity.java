package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.widget.PanelActivityFeedView;
import com.zenmebex.android.widget.PanelView;
import com.zenmebex.android.widget.PhonePanel;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen: the gathering's panels stacked vertically, a menu entry per feature screen, and
 * live updates while shown.
 */
public class HomeActivity extends Activity {
    // Feature type -> the screen that shows a feature of that type.
    static final Map<String, Class<? extends android.app.Activity>> FEATURE_SCREENS = new HashMap<>();

    static {
        FEATURE_SCREENS.put("videos", VideoListActivity.class);
        FEATURE_SCREENS.put("info", InfoListActivity.class);
        FEATURE_SCREENS.put("surveys", SurveyListActivity.class);
        FEATURE_SCREENS.put("profile", ProfileActivity.class);
        FEATURE_SCREENS.put("social", SocialListActivity.class);
    }

    SocialWebSocketManager socketManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The panels add their fragments anew on each creation, so saved ones are not restored
        // (they would show twice).
        super.onCreate(null);
        ColorMap colors = getGatheringDesign().getColors();
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(colors.getColor("bg"));
        setContentView(container);

        for (PhonePanel panel : getGDApplication().getActiveGathering().getConfiguration().getPanels()) {
            PanelView panelView = "activity_feed".equals(panel.type)
                    ? new PanelActivityFeedView(this, panel, container, colors)
                    : new PanelView(this, panel, container, colors);
            // Attached before the panel's fragment transaction runs, which looks up its container.
            container.addView(panelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (BasicFeature feature : getGDApplication().getActiveGathering().getConfiguration().getFeatures().values()) {
            Class<? extends android.app.Activity> screen = FEATURE_SCREENS.get(feature.getType());
            if (screen != null) {
                Intent intent = new Intent(this, screen).putExtra("feature_id", feature.getId());
                if (screen == SocialListActivity.class) {
                    intent.putExtra("feature_type", feature.getType());
                }
                menu.add(feature.getName()).setIntent(intent);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getIntent() != null) {
            startActivity(item.getIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (socketManager == null) {
            socketManager = new SocialWebSocketManager(this);
        } else {
            socketManager.bindSocketEvents();
        }
    }

    @Override
    protected void onPause() {
        socketManager.unbindSocketEvents();
        super.onPause();
    }
}
