package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries a content URI with the terms subclasses add in prepareQuery and feeds the rows to the
 * cursor adapter they create.
 */
public abstract class SimpleCursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    protected Context context;
    private final int layout;
    private final Uri contentUri;
    private SimpleCursorAdapter adapter;

    public SimpleCursorAdapterLoader(Context context, int layout, Uri contentUri) {
        this.context = context;
        this.layout = layout;
        this.contentUri = contentUri;
    }

    /**
     * Called once, with the layout given to the constructor.
     */
    protected abstract SimpleCursorAdapter createAdapter(Context context, int layout);

    protected abstract SimpleCursorAdapter.ViewBinder createViewBinder();

    /**
     * Adds the projection, the selections (joined with AND), their arguments and the sort terms;
     * the lists start empty and args is the loader's bundle as given.
     */
    protected abstract void prepareQuery(Bundle args, List<String> columns, List<String> where, List<String> whereArgs, List<String> sort);

    public SimpleCursorAdapter getAdapter() {
        if (adapter == null) {
            adapter = createAdapter(context, layout);
            adapter.setViewBinder(createViewBinder());
        }
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<String> columns = new ArrayList<>();
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        List<String> sort = new ArrayList<>();
        prepareQuery(args, columns, where, whereArgs, sort);
        return new CursorLoader(context, contentUri, columns.toArray(new String[0]),
                where.isEmpty() ? null : TextUtils.join(" AND ", where),
                whereArgs.toArray(new String[0]),
                sort.isEmpty() ? null : TextUtils.join(", ", sort));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        getAdapter().swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getAdapter().swapCursor(null);
    }
}
