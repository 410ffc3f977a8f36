package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GroupList;
import com.zenmebex.android.data.configuration.VideosFeature;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the term groups of the intent's videos feature (the first videos feature when no
 * feature_id is given) as checkboxes, checked as in the SELECTED_TERMS extra, and returns the
 * checked term ids by group id in the same extra.
 */
public class TermFilterActivity extends Activity {
    public static final String SELECTED_TERMS = "selected_terms";

    /**
     * Told the checked term ids of each group that has any, keyed by group id.
     */
    public interface ITermFilterListener {
        void onFilterChanged(Map<Long, List<Long>> filterTerms);
    }

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_filter);
        ColorMap colors = getGatheringDesign().getColors();
        Map<Long, List<Long>> selected = (Map<Long, List<Long>>) getIntent().getSerializableExtra(SELECTED_TERMS);
        ViewGroup groupsView = findViewById(R.id.term_groups);
        for (GroupList.Group group : getGroups(getIntent().getLongExtra("feature_id", 0))) {
            TextView header = new TextView(this);
            header.setText(group.name);
            UI.setTextColor(colors, header, ColorMap.TextColor.PRIMARY);
            groupsView.addView(header);
            List<Long> checked = selected == null ? null : selected.get(group.id);
            for (GroupList.Term term : group.terms) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(term.name);
                checkBox.setButtonTintList(UI.compoundDrawableColorStateList(colors));
                checkBox.setChecked(checked != null && checked.contains(term.id));
                checkBox.setTag(new long[]{group.id, term.id});
                checkBoxes.add(checkBox);
                groupsView.addView(checkBox);
            }
        }
        findViewById(R.id.apply_button).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SELECTED_TERMS, getCheckedTerms()));
            finish();
        });
    }

    private GroupList getGroups(long featureId) {
        for (BasicFeature feature : getGDApplication().getActiveGathering().getConfiguration().getFeatures().values()) {
            if (feature instanceof VideosFeature && (featureId <= 0 || feature.getId() == featureId)
                    && ((VideosFeature) feature).getGroups() != null) {
                return ((VideosFeature) feature).getGroups();
            }
        }
        return new GroupList();
    }

    private HashMap<Long, ArrayList<Long>> getCheckedTerms() {
        HashMap<Long, ArrayList<Long>> checkedTerms = new HashMap<>();
        for (CheckBox checkBox : checkBoxes) {
            long[] groupAndTerm = (long[]) checkBox.getTag();
            if (checkBox.isChecked()) {
                if (!checkedTerms.containsKey(groupAndTerm[0])) {
                    checkedTerms.put(groupAndTerm[0], new ArrayList<>());
                }
                checkedTerms.get(groupAndTerm[0]).add(groupAndTerm[1]);
            }
        }
        return checkedTerms;
    }
}
