package com.zenmebex.android.data;

import android.view.View;

/**
 * Receives a click on a list row, with the row's adapter position.
 */
public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
