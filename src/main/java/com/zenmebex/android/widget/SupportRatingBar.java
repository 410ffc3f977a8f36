package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A RatingBar styled by one of the theme's rating bar style attributes.
 */
public class SupportRatingBar extends RatingBar {

    /**
     * defStyleAttr names the theme attribute whose style applies; 0 applies none.
     */
    public SupportRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
