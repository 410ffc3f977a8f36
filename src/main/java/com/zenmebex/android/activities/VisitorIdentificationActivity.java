/*
 * Shows a login e-mail field and the custom fields of the gathering's "profile" feature. Tapping
 * the identify button trims the e-mail and, if anything is left, clears the gathering's visitor
 * table and inserts one row with the login and the fields' values as JSON. It then tells the
 * application who identified and closes the screen. An empty e-mail only brings up the keyboard on
 * the field, and nothing is stored.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.VisitorProvider;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.CustomFieldsView;

/**
 * Identifies the visitor by login e-mail, with the profile feature's custom fields, and stores
 * the visitor's row.
 */
public class VisitorIdentificationActivity extends Activity {
    private EditText loginView;
    private CustomFieldsView customFieldsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor_identification_activity);
        Gathering gathering = getGDApplication().getActiveGathering();

        loginView = findViewById(R.id.login_email);
        customFieldsView = findViewById(R.id.custom_fields);
        // The "profile" feature must be present in the gathering's configuration, and the fields
        // are styled with the design's colours.
        customFieldsView.setCustomFields(
                gathering.getConfiguration().getFeatures().get("profile").getCustomFields(),
                getGatheringDesign().getColors());
        // The gathering is captured when the screen is created, so the row is written to that
        // gathering's database.
        findViewById(R.id.identify_button).setOnClickListener(view -> identify(gathering));
    }

    private void identify(Gathering gathering) {
        // Trimming makes a login made only of spaces count as empty.
        String login = loginView.getText().toString().trim();
        if (login.isEmpty()) {
            UI.activateKeyboardOnEditText(loginView);
            return;
        }
        // The table holds the one identified visitor, so an earlier visitor's row is replaced.
        Uri uri = VisitorProvider.getContentUri(gathering.getId());
        getContentResolver().delete(uri, null, null);
        ContentValues values = new ContentValues();
        values.put("login", login);
        values.put("custom_fields", customFieldsView.getValuesAsJSON());
        getContentResolver().insert(uri, values);

        getGDApplication().identify(login);
        finish();
    }
}
