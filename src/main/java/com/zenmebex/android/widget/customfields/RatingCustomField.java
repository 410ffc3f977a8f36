/*
 * Shows a numeric custom field as a star rating bar whose star count comes from the "max" option.
 * Any rating change goes to onChangeListener as a JSON number, and setValue loads a stored rating
 * into the bar.
 */
package com.zenmebex.android.widget.customfields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.SupportRatingBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

@SuppressLint("ViewConstructor")
public class RatingCustomField extends CustomFieldView {
    RatingBar bar;

    public RatingCustomField(Context context, BasicFeature.CustomField schema, Boolean readonly) {
        super(context, schema, readonly);
    }

    @Override
    public void createSubViews() {
        super.createSubViews();
        // The style attribute differs by mode: small stars when read-only, indicator style
        // otherwise.
        bar = new SupportRatingBar(getContext(), null, readOnly ? R.attr.ratingBarStyleSmall : R.attr.ratingBarStyleIndicator);
        bar.setIsIndicator(isReadOnly());
        bar.setNumStars(getIntOption("max"));
        // A step of 1 limits ratings to whole stars.
        bar.setStepSize(1f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        params.topMargin = UI.dpToPx(getContext(), 2f);
        bar.setLayoutParams(params);
        addView(bar);
        // fromUser is not checked, so a rating applied through setValue is reported too.
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (onChangeListener != null) {
                onChangeListener.onChanged(new JsonPrimitive(rating));
            }
        });
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        Drawable drawable = bar.getProgressDrawable();
        // Tints the bar's progress drawable with the body text color.
        DrawableCompat.setTint(drawable, colorMap.getColor(ColorMap.TextColor.BODY.colorName));
    }

    @Override
    public void setValue(JsonElement value) {
        if(!value.isJsonNull()) {
            float rating = value.getAsFloat();
            // Zero or negative values leave the bar as it was, e.g. a bar showing 3 stays at 3
            // after setValue(0).
            if (rating > 0) {
                bar.setRating(rating);
            }
        }
    }
}
