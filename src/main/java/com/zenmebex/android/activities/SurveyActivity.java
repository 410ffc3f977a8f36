package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;

/**
 * The screen of one survey, opened from the survey list with its survey_id.
 */
public class SurveyActivity extends Activity {
}
