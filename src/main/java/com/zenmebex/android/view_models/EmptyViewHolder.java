/*
 * Wraps a row view for a RecyclerView with no binding or click handling of its own.
 */
package com.zenmebex.android.view_models;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

}
