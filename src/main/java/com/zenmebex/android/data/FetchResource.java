package com.zenmebex.android.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.websockets.SocialWebSocketManager;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.net.URI;

import okhttp3.Response;

/**
 * Fetches the resources of one kind of user (e.g. "speakers") from the gathering's API into the
 * content providers.
 */
public class FetchResource {
    Activity activity;
    String userKind;

    public FetchResource(Activity activity, String userKind) {
        this.activity = activity;
        this.userKind = userKind;
    }

    /**
     * Stores the social objects the user wrote, with their media objects and comments.
     */
    @SuppressLint("StaticFieldLeak")
    public class FetchUserSocialObjects extends AsyncTask<Void, Void, Void> {
        long userId;

        public FetchUserSocialObjects(long userId) {
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Gathering gathering = activity.getGDApplication().getActiveGathering();
            URI uri = URI.create(gathering.getConfiguration().getResourceUri(userKind, userId) + "/social_objects");

            try (Response response = gathering.getEndpoint().get(uri)) {
                if (!response.isSuccessful()) {
                    return null;
                }
                JsonArray records = ResourceDependency.GSON.fromJson(response.body().charStream(), JsonArray.class);

                // Each record is stored the way a pushed one is; this manager only stores, so its
                // socket listeners are taken off again.
                SocialWebSocketManager store = new SocialWebSocketManager(activity);
                store.unbindSocketEvents();
                for (JsonElement record : records) {
                    store.insertOrReplace(record.toString());
                }
            } catch (IOException e) {
                Log.printStackTrace(e);
            }
            return null;
        }
    }
}
