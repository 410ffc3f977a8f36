package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.fragments.SocialFeatureFragment;
import com.zenmebex.android.widget.NewCommentForm;

/**
 * One post with its replies ("photo_id" of the feature "feature_id"), and a comment form on the
 * post's "kind" (a photo when absent) when the feature allows commenting.
 */
public class PhotoActivity extends FeatureActivity {
    NewCommentForm commentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        long photoId = getIntent().getLongExtra("photo_id", 0);
        BasicFeature feature = getFeature();
        // Flags a feature leaves out default to allowed, as in SocialFeature.
        SocialFeature social = feature instanceof SocialFeature ? (SocialFeature) feature : new SocialFeature();

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("entityId", photoId);
            arguments.putLong("featureId", getIntent().getLongExtra("feature_id", 0));
            arguments.putBoolean("allowLiking", social.allowLiking());
            SocialFeatureFragment fragment = new SocialFeatureFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

        View formView = findViewById(R.id.comment_form);
        if (social.allowCommenting()) {
            String kind = getIntent().getStringExtra("kind");
            commentForm = new NewCommentForm(this, formView, (kind == null ? "photo" : kind) + "s", photoId);
        } else {
            formView.setVisibility(View.GONE);
        }
    }
}
