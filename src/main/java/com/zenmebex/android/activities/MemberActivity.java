package com.zenmebex.android.activities;

/**
 * The posts of one member ("member_id").
 */
public class MemberActivity extends AuthorActivity {

    public MemberActivity() {
        super("member_id", "members");
    }
}
