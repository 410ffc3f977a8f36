package com.zenmebex.android.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.Preferences;
import com.zenmebex.android.data.configuration.SupportedLanguage;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lets the visitor pick among the supported languages and saves the choice.
 */
public class LanguageSelectionActivity extends Activity {
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_selection_activity);
        LinearLayout languagesView = findViewById(R.id.languages);

        String saved = getGDApplication().getPreferences().getString("selected_languages");
        List<String> selected = saved == null ? Collections.emptyList() : Arrays.asList(saved.split(", "));
        for (SupportedLanguage language : getGDApplication().getAppConfiguration().getSupportedLanguages()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(language.toString());
            checkBox.setTag(language.getName());
            checkBox.setChecked(selected.contains(language.getName()));
            checkBoxes.add(checkBox);
            languagesView.addView(checkBox);
        }
        findViewById(R.id.save_button).setOnClickListener(view -> save());
    }

    /**
     * Stores the checked names in supported-language order, joined by ", ".
     */
    private void save() {
        List<Object> names = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                names.add(checkBox.getTag());
            }
        }
        Preferences preferences = getGDApplication().getPreferences();
        preferences.edit()
                .putString("selected_languages", Joiner.on(", ").join(names))
                .putBoolean("language_chosen", true)
                .apply();
        finish();
    }
}
