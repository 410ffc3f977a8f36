package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenmebex.android.Activity;

/**
 * The launcher: opens the home screen and steps out of the back stack.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
