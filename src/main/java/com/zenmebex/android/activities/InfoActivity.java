package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;

/**
 * The screen of one info, opened from the info list with its info_id.
 */
public class InfoActivity extends Activity {
}
