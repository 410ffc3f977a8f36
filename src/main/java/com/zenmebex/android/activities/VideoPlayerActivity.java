/*
 * Builds a VideoView in code as the whole screen, attaches playback controls to it, and starts
 * playing the URI parsed from the "video_url" intent extra as soon as the activity is created.
 */
package com.zenmebex.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenmebex.android.Activity;

/**
 * Plays the video at the "video_url" extra full screen.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }
}
