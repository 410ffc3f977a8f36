package com.zenmebex.android.activities;

/**
 * The posts of one attendee ("attendee_id").
 */
public class AttendeeActivity extends AuthorActivity {

    public AttendeeActivity() {
        super("attendee_id", "attendees");
    }
}
