package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

import java.util.Map;

/**
 * A record parsed from JSON that can be written to a content provider as one row.
 */
public interface IJsonRecord {
    ContentValues toContentValues(Resources res, Gathering gathering);

    /**
     * Nested records by their class, or null. Raw, so implementations may narrow the generic types.
     */
    Map getAssociatedRecords();
}
