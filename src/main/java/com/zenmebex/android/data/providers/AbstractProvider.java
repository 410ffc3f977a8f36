/*
 * A base ContentProvider that gives each gathering its own database file. The files are cached for
 * the whole process and built from the "schema.sql" asset on first open. Every URI carries the
 * gathering id after its "gatherings" segment. Subclasses supply the URI matcher and the primary
 * table: code 1 means the whole table, and code 2 adds a row id taken from the last segment.
 * Query, update and delete go straight to that table, while inserts pass through overridable
 * insert, replace and bulkInsert hooks. Writes that change rows call notifyChange so cursors from
 * query reload.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Base provider over one database per gathering, created from the schema asset. Subclasses match
 * "gatherings/#/table" (1) and "gatherings/#/table/#" (2) and work on their primary table.
 */
public abstract class AbstractProvider extends ContentProvider {
    private static final String SCHEMA_ASSET = "schema.sql";
    /**
     * The row id is bound as an extra selection argument rather than written into the SQL.
     */
    private static final String ID_CONDITION = BaseColumns._ID + " = ?";

    /** Open databases by file path, shared by every provider of the process. */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();

    abstract UriMatcher getUriMatcher();

    abstract String getPrimaryTableName();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The gathering's database, opened once and cached; a new file gets every table of the schema.
     */
    SQLiteDatabase getDatabase(long gatheringId) {
        // One file per gathering: gathering 42 uses "gathering_42.db" in the app's database
        // directory.
        File file = getContext().getDatabasePath("gathering_" + gatheringId + ".db");
        // The lock covers the lookup, the open and the schema creation, so concurrent callers for
        // one gathering share one database and the schema runs only once.
        synchronized (DATABASES) {
            SQLiteDatabase database = DATABASES.get(file.getPath());
            if (database == null) {
                // The database directory may not exist yet, and the open needs it.
                file.getParentFile().mkdirs();
                database = SQLiteDatabase.openOrCreateDatabase(file, "", null);
                // A new file reports user version 0, and createSchema sets it to 1, so reopening
                // an existing file skips the schema.
                if (database.getVersion() == 0) {
                    createSchema(database);
                }
                DATABASES.put(file.getPath(), database);
            }
            return database;
        }
    }

    private void createSchema(SQLiteDatabase database) {
        String schema;
        try (InputStream in = getContext().getAssets().open(SCHEMA_ASSET);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The "\\A" delimiter makes next() return the whole asset as one string; an empty
            // asset makes next() throw.
            schema = scanner.next();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCHEMA_ASSET, e);
        }
        database.beginTransaction();
        try {
            // Statements are split at every ";", so no statement may contain a semicolon inside
            // itself, such as in a trigger body or a literal. Blank pieces, like the one after the
            // final ";", are skipped.
            for (String statement : schema.split(";")) {
                if (!statement.trim().isEmpty()) {
                    database.execSQL(statement);
                }
            }
            // The version is set inside the transaction, so a failing statement leaves both tables
            // and version unset. Nothing is cached then, so the next call tries again.
            database.setVersion(1);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The id in the path segment after "gatherings".
     */
    long getGatheringId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For "gatherings/42/visitors/7" this gives 42. Without a "gatherings" segment, indexOf
        // gives -1, so segment 0 is parsed instead.
        return Long.parseLong(segments.get(segments.indexOf("gatherings") + 1));
    }

    ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // Code 2 narrows the caller's selection to one row: "login = ?" on ".../visitors/7"
        // becomes "(login = ?) AND _id = ?", with arguments ending in "7".
        if (match == 2) {
            selection = and(selection, ID_CONDITION);
            selectionArgs = withId(selectionArgs, uri);
        }
        Cursor cursor = getDatabase(getGatheringId(uri)).query(getPrimaryTableName(), projection, selection, selectionArgs, null, null, sortOrder);
        // Loaders watching this cursor reload when a write notifies the URI.
        cursor.setNotificationUri(getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (getUriMatcher().match(uri)) {
            case 1:
                // For table "visitors" this gives "vnd.android.cursor.dir/vnd.visitors". An
                // unmatched URI yields null instead of throwing.
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + getPrimaryTableName();
            case 2:
                return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + getPrimaryTableName();
            default:
                return null;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        // Unlike query, this skips match(), so any code reaches the insert hook, whose default
        // rejects everything but 1.
        long id = insert(match, uri, values);
        // A failed insert returns -1, so only a stored row is notified and returned as a URI;
        // otherwise the result is null.
        if (id > 0) {
            return notifyInserted(match, uri, id);
        }
        return null;
    }

    /**
     * Inserts one row into the primary table and returns its row id (-1 when it fails).
     */
    long insert(int match, Uri uri, ContentValues values) {
        switch (match) {
            case 1:
                // Only the table URI takes inserts, because the row id is assigned here; a row URI
                // throws.
                return getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, values);
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * Like insert, but a row with the same key is replaced.
     */
    long replace(int match, Uri uri, ContentValues values) {
        switch (match) {
            case 1:
                // Works like INSERT OR REPLACE: a row that conflicts on a unique key is deleted
                // and the new one is inserted.
                return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * Notifies the change and returns the URI of the new row.
     */
    Uri notifyInserted(int match, Uri uri, long id) {
        notifyChange(match, uri);
        // The table URI with the id appended, so ".../visitors" and id 7 give ".../visitors/7",
        // the form that code 2 matches.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int match = getUriMatcher().match(uri);
        int count = bulkInsert(match, uri, values);
        if (count > 0) {
            // Observers get one notification for the whole batch rather than one per row.
            notifyChange(match, uri);
        }
        return count;
    }

    /**
     * Inserts every row through insert(int, Uri, ContentValues) in one transaction; returns the
     * number of rows written.
     */
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        // getDatabase returns the cached instance, so the insert hook's own getDatabase call uses
        // this same database and runs inside this transaction.
        SQLiteDatabase database = getDatabase(getGatheringId(uri));
        database.beginTransaction();
        try {
            int count = 0;
            for (ContentValues value : values) {
                // A row that fails is simply not counted and the rest go on. An exception ends the
                // transaction without marking it successful, which rolls back every row.
                if (insert(match, uri, value) > 0) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == 2) {
            selection = and(selection, ID_CONDITION);
            selectionArgs = withId(selectionArgs, uri);
        }
        int count = getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == 2) {
            selection = and(selection, ID_CONDITION);
            selectionArgs = withId(selectionArgs, uri);
        }
        int count = getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), selection, selectionArgs);
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    /**
     * Tells observers of the URI (and loaders of its rows) that it changed.
     */
    void notifyChange(int match, Uri uri) {
        // Cursors from query registered this URI, so they reload. The match code is unused here
        // and is passed only for overrides.
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Keeps rows with unsent local changes (dirty_at set) out of the selection.
     */
    String addDirtyAtCondition(String selection) {
        // For example, "kind = ?" becomes "(kind = ?) AND dirty_at IS NULL".
        return and(selection, "dirty_at IS NULL");
    }

    private int match(Uri uri) {
        int match = getUriMatcher().match(uri);
        // Query, update and delete accept only the two codes and reject anything else before
        // opening a database.
        if (match != 1 && match != 2) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return match;
    }

    private static String and(String selection, String condition) {
        // The parentheses keep an OR in the caller's selection from escaping the added condition.
        // A null or empty selection becomes just the condition.
        return TextUtils.isEmpty(selection) ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] withId(String[] selectionArgs, Uri uri) {
        // Null arguments become an empty array. The copy grows by one slot for the last path
        // segment, which matches "_id = ?" being appended last, and the caller's array is left
        // unchanged.
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        args = Arrays.copyOf(args, args.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }
}
