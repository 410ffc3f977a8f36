package com.zenmebex.android.util;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by column name.
 */
public class CursorHelper {
    private final Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Null when the column holds NULL; the column must be in the cursor's projection.
     */
    public String getString(String columnName) {
        // This reads wherever the cursor points, so the caller must move it onto a row first.
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }
}
