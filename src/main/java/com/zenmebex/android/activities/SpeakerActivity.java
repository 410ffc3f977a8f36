package com.zenmebex.android.activities;

/**
 * The posts of one speaker ("speaker_id").
 */
public class SpeakerActivity extends AuthorActivity {

    public SpeakerActivity() {
        super("speaker_id", "speakers");
    }
}
