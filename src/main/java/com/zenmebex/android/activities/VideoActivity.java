package com.zenmebex.android.activities;

import com.zenmebex.android.Activity;

/**
 * The screen of one video, opened from the video list with its video_id.
 */
public class VideoActivity extends Activity {
}
