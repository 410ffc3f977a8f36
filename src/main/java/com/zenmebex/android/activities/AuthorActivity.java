package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.fragments.SocialUserListFragment;

/**
 * Base of the author screens: lists the posts of the author whose id is the given extra, of the
 * given author kind.
 */
abstract class AuthorActivity extends Activity {
    private final String idExtra;
    private final String userKind;

    AuthorActivity(String idExtra, String userKind) {
        this.idExtra = idExtra;
        this.userKind = userKind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("userId", getIntent().getLongExtra(idExtra, 0));
            arguments.putString("userKind", userKind);
            SocialUserListFragment fragment = new SocialUserListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
