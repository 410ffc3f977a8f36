/*
 * Binds the footer row of a social list. On creation it colors the footer label with the
 * gathering's action text color and makes the whole row clickable, passing clicks to the shared
 * listener with the row's adapter position. populateView only makes the row visible.
 */
package com.zenmebex.android.view_models;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.configuration.ColorMap;

public class SocialFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewClickListener listener;

    public SocialFooterViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);

        final Context context = itemView.getContext();
        // Without a context nothing is set up: the listener stays null and the row gets no click
        // handler.
        if (context == null) {
            return;
        }

        this.listener = listener;

        ColorMap colorMap = ((Activity) context).getGatheringDesign().getColors();

        TextView footerLabel = itemView.findViewById(R.id.footer_label);
        footerLabel.setTextColor(colorMap.getColor(ColorMap.TextColor.ACTION));

        itemView.setOnClickListener(this);
    }

    public void populateView() {
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view, getAdapterPosition());
    }

}
