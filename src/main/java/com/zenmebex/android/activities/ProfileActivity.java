package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.Activity;
import com.zenmebex.android.fragments.VisitorProfileFragment;

/**
 * The profile screen: hosts the visitor's profile.
 */
public class ProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VisitorProfileFragment())
                    .commit();
        }
    }
}
