/*
 * Binds the header row of an activity feed: a label, a colored header and footer band, a slope
 * icon and a compose button. Colors come from the gathering design unless the payload map given to
 * populateView overrides them. Taps on the compose button go to the shared click listener with the
 * row's adapter position.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.HashMap;

public class ActivityFeedHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewClickListener listener;
    private ColorMap colorMap;

    // View
    private VectorMasterView slopeIconView;
    private VectorMasterView composeIconView;
    private LinearLayout headerView;
    private TextView headerLabel;
    private View footerView;

    public ActivityFeedHeaderViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);

        final Context context = itemView.getContext();
        // Without a context the constructor returns early, leaving the listener, color map and
        // views unset.
        if (context == null) {
            return;
        }

        this.listener = listener;
        colorMap = ((Activity) context).getGatheringDesign().getColors();
        slopeIconView = itemView.findViewById(R.id.slope_icon);
        composeIconView = itemView.findViewById(R.id.compose_button);

        headerView = itemView.findViewById(R.id.header_view);
        headerLabel = itemView.findViewById(R.id.header_label);
        footerView = itemView.findViewById(R.id.footer_view);

        final int primaryTextColor = colorMap.getColor(ColorMap.TextColor.PRIMARY);

        context.getResources().getDrawable(R.drawable.ab_icon_add).mutate()
                .setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);

        // Only the compose button is made clickable; its taps reach the listener through onClick.
        composeIconView.setOnClickListener(this);
    }

    /**
     * Each key is optional and falls back to a default: the design's "bg" color, its primary text
     * color, no label, full opacity and no compose button. Colors must be strings Color.parseColor
     * accepts, or it throws IllegalArgumentException; a background_alpha that is not a number
     * makes Float.valueOf throw NumberFormatException. allow_creating is true only for "true" in
     * any letter case, so "TRUE" shows the button and "yes" hides it.
     */
    public void populateView(HashMap<String, String> payload) {
        int backgroundColor = colorMap.getColor("bg");
        int labelColor = colorMap.getColor(ColorMap.TextColor.PRIMARY);
        String headerText = null;
        Float backgroundAlpha = 1.0f;
        boolean allowPost = false;

        if (payload.containsKey("label")) {
            headerText = payload.get("label");
        }

        if (payload.containsKey("background_color")) {
            backgroundColor = Color.parseColor(payload.get("background_color"));
        }

        if (payload.containsKey("primary_text_color")) {
            labelColor = Color.parseColor(payload.get("primary_text_color"));
        }

        if (payload.containsKey("background_alpha")) {
            backgroundAlpha = Float.valueOf(payload.get("background_alpha"));
        }

        if (payload.containsKey("allow_creating")) {
            allowPost = Boolean.parseBoolean(payload.get("allow_creating"));
        }

        headerView.setBackgroundColor(backgroundColor);
        // The same color and alpha go to both the header and footer bands so they match.
        headerView.setAlpha(backgroundAlpha);

        footerView.setBackgroundColor(backgroundColor);
        footerView.setAlpha(backgroundAlpha);

        headerLabel.setTextColor(labelColor);
        headerLabel.setText(headerText);

        // Recolors named paths inside the vector icons: the slope triangle takes both the
        // background color and the alpha.
        PathModel slopePath = slopeIconView.getPathModelByName("triangle");
        slopePath.setFillColor(backgroundColor);
        slopePath.setFillAlpha(backgroundAlpha);

        // The compose circle takes the background color but not the alpha; the plus sign uses the
        // label color.
        PathModel composeCircle = composeIconView.getPathModelByName("circle");
        composeCircle.setFillColor(backgroundColor);

        PathModel composePlus = composeIconView.getPathModelByName("plus");
        composePlus.setFillColor(labelColor);

        composeIconView.setVisibility(allowPost ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being changed, and
        // the listener receives that value as it is.
        listener.onClick(view, getAdapterPosition());
    }

}
