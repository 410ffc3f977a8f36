/*
 * A SimpleCursorAdapter that, for each row it binds, first paints the text views named in the map
 * with their design colour and then lets the base class fill in the cursor's columns. It starts
 * with no cursor, so rows appear only once a cursor is swapped in.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

import java.util.Map;

/**
 * A cursor adapter that gives the mapped text views of each row their design colour before binding.
 */
public class ColoredCursorAdapter extends SimpleCursorAdapter {
    private final ColorMap colors;
    private final Map<Integer, ColorMap.TextColor> textColors;

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, Context context, int layout, String[] from, int[] to) {
        super(context, layout, null, from, to, 0);
        this.colors = colors;
        this.textColors = textColors;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Colours are set before super.bindView, so a view binder that sets a colour while binding
        // overrides the design colour.
        UI.setTextColors(colors, view, textColors);
        super.bindView(view, context, cursor);
    }
}
