package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenmebex.android.Activity;

/**
 * The launcher: opens the home screen, with the language screen over it until a first choice is
 * saved when more than one language is supported, and steps out of the back stack.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        if (getGDApplication().getAppConfiguration().getSupportedLanguages().size() > 1
                && !getGDApplication().getPreferences().getBoolean("language_chosen", false)) {
            startActivity(new Intent(this, LanguageSelectionActivity.class));
        }
        finish();
    }
}
