package com.zenmebex.android.widget;

import android.database.Cursor;
import android.view.View;

/**
 * Groups a list's rows into sections; NULL is the manager of a list without sections.
 */
public interface SectionManager {
    /**
     * Both methods do nothing, so a list can call them without checking for null.
     */
    SectionManager NULL = new SectionManager() {
        @Override
        public void updateView(View view, Cursor cursor) {
        }

        @Override
        public void onLoadFinished(Cursor cursor) {
        }
    };

    /**
     * Adjusts a row just bound from the cursor's current position.
     */
    void updateView(View view, Cursor cursor);

    /**
     * Reads the sections of newly loaded rows.
     */
    void onLoadFinished(Cursor cursor);
}
