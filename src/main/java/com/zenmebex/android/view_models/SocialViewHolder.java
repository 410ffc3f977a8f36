/*
 * Binds one social feed item (a SocialObject with its author, text, first media item, up to three
 * comments and like state) to a RecyclerView row. The constructor looks up the row's child views
 * once and themes them from the activity's gathering design colors. populateView then stores the
 * item and fills the header, body text, comments, media and likes in that order. Each populate
 * method sets every view it touches to visible or gone, so a recycled holder shows nothing left
 * over from an earlier item. Like taps update the stored item and redraw the like area in place,
 * and row taps go to the listener with the adapter position.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SocialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public FrameLayout parentView;
    public LinearLayout headerView;
    public WebImageView authorImageView;
    public TextView authorNameView;
    public TextView createdAtView;
    public WebImageView photoImageView;
    public ImageView videoPlayImageView;
    public TextView textView;
    public LinearLayout commentsView;
    public ViewGroup likeContainer;
    public TextView likeCountView;
    public ImageView likeImageView;
    protected Context context;
    protected ColorMap colorMap;
    /**
     * Item last passed to populateView; updateLikeView reads this field rather than a parameter,
     * so the like area always reflects it.
     */
    protected SocialObject socialObject;
    private RecyclerViewClickListener listener;

    public SocialViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        this.context = itemView.getContext();

        // Without a context the holder gets no listener, colors or child views, and no click
        // listener is attached to the row.
        if (this.context == null) {
            return;
        }

        this.listener = listener;
        // Requires the row's context to be the app's Activity subclass, since the colors come from
        // its gathering design.
        this.colorMap = ((Activity)context).getGatheringDesign().getColors();
        parentView = itemView.findViewById(R.id.parent_view);
        headerView = itemView.findViewById(R.id.header_view);
        authorNameView = itemView.findViewById(R.id.author_name);
        authorImageView = itemView.findViewById(R.id.author_image);
        createdAtView = itemView.findViewById(R.id.created_at);
        likeContainer = itemView.findViewById(R.id.like_container);
        likeImageView = itemView.findViewById(R.id.like_image);
        likeCountView = itemView.findViewById(R.id.like_count);
        textView = itemView.findViewById(R.id.text);
        photoImageView = itemView.findViewById(R.id.photo_image);
        videoPlayImageView = itemView.findViewById(R.id.video_play_image);
        commentsView = itemView.findViewById(R.id.comments);

        // styling
        UI.setTextColor(colorMap, this.authorNameView, TextColor.SECONDARY);
        UI.setTextColor(colorMap, this.createdAtView, TextColor.SECONDARY);
        UI.setTextColor(colorMap, this.likeCountView, TextColor.PRIMARY);
        UI.setTextColor(colorMap, this.textView, TextColor.PRIMARY);

        int iconColor = colorMap.getColor(TextColor.PRIMARY);
        likeImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        int backgroundColor = this.colorMap.getColor("bg");
        parentView.setBackgroundColor(backgroundColor);
        // The header background is the card background passed through UI.offsetColor with a 0.15
        // offset and the background's lightness, so header and body both take their color from the
        // same design value.
        int headerColor = UI.offsetColor(backgroundColor, 0.15f, UI.isLightColor(backgroundColor));
        headerView.setBackgroundColor(headerColor);

        // click listener
        itemView.setOnClickListener(this);

    }

    /**
     * Populates all populate* methods.
     *
     * @see #populateHeaderView(SocialObject)
     * @see #populateBodyText(SocialObject)
     * @see #populateComments(SocialObject)
     * @see #populateMedia(SocialObject)
     * @see #populateLikes(SocialObject)
     *
     * @param socialObject
     *
     */
    public void populateView(@NotNull SocialObject socialObject) {
        // Stored before the populate calls because populateLikes and its tap handler go through
        // updateLikeView, which reads this field.
        this.socialObject = socialObject;
        populateHeaderView(socialObject);
        populateBodyText(socialObject);
        populateComments(socialObject);
        populateMedia(socialObject);
        populateLikes(socialObject);
    }

    /**
     * Populates header based on the available values
     *  - authorImage
     *  - authorName
     *  - title
     *  - createdAt
     *
     * @param socialObject
     *
     */
    public void populateHeaderView(SocialObject socialObject) {
        if (socialObject.authorImageUrl != null) {
            this.authorImageView.setImageURL(socialObject.authorImageUrl);
            this.authorImageView.setVisibility(View.VISIBLE);
        } else {
            this.authorImageView.setVisibility(View.GONE);
        }

        // A null name clears the view, so a recycled holder keeps no earlier item's text.
        if (socialObject.authorName != null) {
            this.authorNameView.setText(socialObject.authorName);
        } else {
            this.authorNameView.setText("");
        }

        // A title, when present, replaces the author name in the same view.
        if (socialObject.title != null) {
            authorNameView.setText(socialObject.title);
        }

        if (socialObject.createdAt != null) {
            createdAtView.setText(socialObject.createdAt);
        } else {
            createdAtView.setText("");
        }

    }

    /**
     * Populates body text
     *
     * @param socialObject
     *
     */
    public void populateBodyText(SocialObject socialObject) {
        if (socialObject.text != null) {
            this.textView.setText(socialObject.text);
            this.textView.setVisibility(View.VISIBLE);
        } else {
            this.textView.setVisibility(View.GONE);
        }
    }

    /**
     * Populates likes count and handles tapping likes
     *
     * @param socialObject
     *
     */
    public void populateLikes(SocialObject socialObject) {

        // Items of kind "comment" never show a like control, even when likes are allowed.
        if (socialObject.allowLikes && !socialObject.kind.equals("comment")) {
            likeContainer.setVisibility(View.VISIBLE);
            likeImageView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);

            // The listener is replaced on every bind, so a recycled row acts only on its current
            // item. updateLikeCount receives the context, and the like view is redrawn right
            // after.
            likeImageView.setOnClickListener((v) -> {
                socialObject.updateLikeCount(context);

                updateLikeView();
            });

            // Draws the initial icon and label for the bound item.
            updateLikeView();

        } else {
            likeContainer.setVisibility(View.GONE);
            likeImageView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        }
    }

    private void updateLikeView() {
        // update like image
        String imageName = socialObject.liked ? "solid_heart" : "heart";
        // The drawable is looked up by name at run time. getIdentifier returns 0 when no such
        // drawable exists, and then the previous image stays.
        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

        if (id > 0) {
            likeImageView.setImageResource(id);
        }

        // update like count and text
        if (socialObject.likeCount != null && socialObject.likeCount > 0) {
            String pluralNoun = context.getResources().getString(R.string.label_like_plural_noun);
            String singularNoun = context.getResources().getString(R.string.label_like_singular_noun);

            String likeCountLabel = String.format("%s %s",
                    socialObject.likeCount, socialObject.likeCount <= 1 ? singularNoun : pluralNoun
            );

            likeCountView.setText(likeCountLabel);
        } else {
            String verb = context.getResources().getString(R.string.label_like_verb);
            likeCountView.setText(verb);
        }
    }

    /**
     * Populates media
     *
     * @param socialObject
     *
     */
    public void populateMedia(SocialObject socialObject) {
        // Only the first media object is shown. The play icon overlays the photo only when that
        // object has both an image URL and a video URL.
        if (socialObject.mediaObjects.size() > 0) {
            MediaObject mediaObject = socialObject.mediaObjects.get(0);

            if (mediaObject.smallImageUrl != null) {
                this.photoImageView.setImageURL(mediaObject.smallImageUrl);
                this.photoImageView.setVisibility(View.VISIBLE);

                if (mediaObject.videoUrl != null) {
                    this.videoPlayImageView.setVisibility(View.VISIBLE);
                } else {
                    this.videoPlayImageView.setVisibility(View.GONE);
                }

            } else {
                this.photoImageView.setVisibility(View.GONE);
                this.videoPlayImageView.setVisibility(View.GONE);
            }
        } else {
            this.photoImageView.setVisibility(View.GONE);
            this.videoPlayImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Populates comments (max 3 of them)
     *
     * @param socialObject
     *
     */
    public void populateComments(SocialObject socialObject) {
        int maxComments = 3;
        // Skipped when the constructor returned early without a colorMap; the comments container
        // is then just hidden.
        if (colorMap != null && socialObject.comments.size() > 0) {
            // Cleared first because each bind builds the comment rows as new TextViews; without
            // this a recycled holder would stack comments from earlier items.
            this.commentsView.removeAllViews();
            ArrayList<SocialObject> commentsToRender = new ArrayList<>(maxComments);
            // only grab first 3 comments
            for (int i = 0; i < maxComments; i++) {
                if (socialObject.comments.size() > i) {
                    commentsToRender.add(socialObject.comments.get(i));
                }
            }

            // construct comments
            for (SocialObject comment: commentsToRender) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The author name plus a trailing space, colored tertiary, is followed by the
                // short text in the primary color, so each comment reads as one styled line.
                SpannableString authorName = new SpannableString(comment.authorName + " ");
                SpannableString text = new SpannableString(comment.shortText);

                authorName.setSpan(
                        new ForegroundColorSpan(colorMap.getColor(TextColor.TERTIARY.colorName)),
                        0,
                        authorName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                text.setSpan(
                        new ForegroundColorSpan(colorMap.getColor(TextColor.PRIMARY.colorName)),
                        0,
                        text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                builder.append(authorName);
                builder.append(text);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // A 4dp bottom margin, converted to pixels, spaces the stacked comment rows.
                int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
                lp.setMargins(0, 0, 0, bottomMargin);

                TextView commentTextView = new TextView(context);
                commentTextView.setLayoutParams(lp);
                commentTextView.setTypeface(null, Typeface.NORMAL);
                commentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                commentTextView.setText(builder, TextView.BufferType.SPANNABLE);

                commentsView.addView(commentTextView);
            }

            commentsView.setVisibility(View.VISIBLE);

        } else {
            commentsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Reports the row view and its current adapter position to the listener given at
        // construction.
        listener.onClick(view, getAdapterPosition());
    }

}
