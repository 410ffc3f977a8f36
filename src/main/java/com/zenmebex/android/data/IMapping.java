package com.zenmebex.android.data;

import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

/**
 * Ties a JSON record type, and the records nested in it, to the content URIs they are stored under.
 */
public interface IMapping {
    Class<? extends IJsonRecord> getRecordClass();

    Class<? extends IJsonRecord>[] getAssociatedRecordClasses();

    Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering);
}
