package com.zenmebex.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenmebex.android.Application;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LikeProvider;

import java.io.IOException;
import java.net.URI;

import okhttp3.Response;

/**
 * Sends the changes made on this device (dirty like rows) to the gathering's API.
 */
public class UploadManager {

    /**
     * Uploads run one after another off the main thread; a like that fails stays dirty and goes
     * with the next upload.
     */
    public static void scheduleUpload(Context context) {
        // The gathering and resolver are read here on the calling thread, so a gathering switched
        // after this call does not change which likes this upload sends.
        final Gathering gathering = ((Application) context.getApplicationContext()).getActiveGathering();
        final ContentResolver resolver = context.getContentResolver();
        // The serial executor runs one task at a time in queue order, so uploads queued here never
        // overlap.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> uploadLikes(gathering, resolver));
    }

    static void uploadLikes(Gathering gathering, ContentResolver resolver) {
        Uri likesUri = LikeProvider.getContentUri(gathering.getId());
        String[] projection = {"entity_id", "kind", "removed_at", "dirty_at"};

        // Only rows still marked dirty are sent; a null cursor sends nothing.
        try (Cursor cursor = resolver.query(likesUri, projection, "dirty_at IS NOT NULL", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                LikeParams like = new LikeParams(cursor.getLong(0), cursor.getString(1), cursor.getString(2));

                // A refused post or an IOException leaves dirty_at set, so the row goes again with
                // the next upload.
                try (Response response = gathering.getEndpoint().post(URI.create("likes"), GsonRequestBody.createFromObject(like))) {
                    if (response.isSuccessful()) {
                        // Only the change that was sent is cleared; a newer toggle keeps its mark.
                        ContentValues values = new ContentValues(1);
                        values.putNull("dirty_at");
                        // Example: dirty_at T1 is read and sent, then the user toggles again and
                        // writes T2; this update matches no row, so T2 stays.
                        resolver.update(likesUri, values, "entity_id = ? AND kind = ? AND dirty_at = ?",
                                new String[]{String.valueOf(like.entity_id), like.kind, cursor.getString(3)});
                    }
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * The field names are the keys of the posted JSON body, which is why they keep the API's
     * snake_case.
     */
    static class LikeParams {
        long entity_id;
        String kind;
        String removed_at;

        LikeParams(long entityId, String kind, String removedAt) {
            this.entity_id = entityId;
            this.kind = kind;
            this.removed_at = removedAt;
        }
    }
}
