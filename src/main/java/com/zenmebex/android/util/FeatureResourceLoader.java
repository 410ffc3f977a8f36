/*
 * Base loader callback for a FeatureActivity that shows a single row. Each finished load first
 * clears the views, then hands the cursor, already on its first row, to the subclass. When the
 * result has no rows, it opens the given list activity with the feature's type and finishes the
 * parent.
 */
package com.zenmebex.android.util;

import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.FeatureActivity;

public abstract class FeatureResourceLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    protected FeatureActivity parent;
    Class<? extends Activity> listClass;

    public FeatureResourceLoader(FeatureActivity parent, Class<? extends Activity> listClass) {
        this.parent = parent;
        this.listClass = listClass;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        clearViews();

        if (data.moveToFirst()) {
            onLoadFinishedWithRow(loader, data);
        } else {
            Intent intent = new Intent(parent, listClass);
            intent.putExtra("feature_type", parent.getFeature().getType());
            parent.startActivity(intent);
            parent.finish();
        }
    }

    /**
     * Does nothing here; subclasses override it to reset their views before each new result is
     * shown.
     */
    public void clearViews() {}

    public abstract void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor data);
}
