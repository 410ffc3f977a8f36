package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list view of cursor rows; its nested adapter is the one the list loaders bind their rows with.
 */
public class StaticHeaderListView extends ListView {

    /**
     * This (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public StaticHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cursor adapter of this list's rows.
     */
    public static class SimpleCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {

        /**
         * The support library's flag-less constructor turns on automatic requery of the cursor;
         * the flags constructor below leaves that choice to the caller.
         */
        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }
    }
}
