package com.zenmebex.android.data.mappings;

import java.util.Map;

/**
 * A JSON record with an id and no nested records.
 */
public abstract class EntityJsonRecord implements IJsonRecord {
    Long id;

    @Override
    public Map getAssociatedRecords() {
        return null;
    }
}
