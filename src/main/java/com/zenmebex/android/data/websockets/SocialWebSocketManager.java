/*
 * Keeps the local social-object store in step with live events on the active gathering's push
 * channel. The constructor connects the shared client and registers one listener per event name,
 * and each listener hands the raw JSON payload to insertOrReplace. insertOrReplace parses the
 * payload into a record and writes it, plus any records nested inside it, through the content
 * resolver. The same listener instances are kept in a map so that unbindSocketEvents can detach
 * exactly what was attached.
 */
package com.zenmebex.android.data.websockets;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.SocialObjectMapping;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialWebSocketManager {

    PusherClient pusherClient;
    Activity activity;

    //<event_name, socket_event_bind_listener>
    HashMap<String, SubscriptionEventListener> socketBindings;


    public SocialWebSocketManager(Activity activity) {
        socketBindings = new HashMap<>();
        this.activity = activity;
        pusherClient = activity.getGDApplication().getPusherClient();
        // The client is connected before binding so that the gathering channel can be looked up
        // straight afterwards.
        pusherClient.connect();
        bindSocketEvents();
    }

    public void bindSocketEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        // With no channel, nothing is added to socketBindings, so a later unbindSocketEvents call
        // also finds nothing to remove.
        if (channel == null) {
            return;
        }

        // All six events, approvals and removals alike, go to the same handler, so the event name
        // never changes how the payload is stored.
        socketBindings.put("approved-comment", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });
        socketBindings.put("approved-photo", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });
        socketBindings.put("approved-post", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });
        socketBindings.put("remove-comment", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });
        socketBindings.put("remove-photo", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });
        socketBindings.put("remove-post", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                insertOrReplace(data);
            }
        });

        //now bind the created listeners.
        for (Map.Entry<String, SubscriptionEventListener> entry : socketBindings.entrySet()) {
            // Registration happens only after the map is complete, so every key in socketBindings
            // is bound exactly once per call.
            channel.bind(entry.getKey(), entry.getValue());
        }
    }

    public void unbindSocketEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        if (channel == null) {
            return;
        }

        //unbind all the created socket listeners
        for (Map.Entry<String, SubscriptionEventListener> entry : socketBindings.entrySet()) {
            // Removing the listeners does not clear socketBindings, so calling bindSocketEvents
            // again overwrites the same six keys with new listener instances.
            channel.unbind(entry.getKey(), entry.getValue());
        }
    }


    public void insertOrReplace(String data){
        // Without an activity there is no resolver, resources or gathering to write with, so the
        // event is dropped.
        if(activity == null){
            return;
        }

        IMapping mapping = new SocialObjectMapping();

        Reader reader = new StringReader(data);
        JsonReader jsonReader = new JsonReader(reader);
        // The mapping decides which record class the JSON is read into, and that class's
        // toContentValues then shapes the stored row.
        IJsonRecord record = ResourceDependency.GSON.fromJson(jsonReader, mapping.getRecordClass());

        Gathering gathering = activity.getGDApplication().getActiveGathering();
        ContentValues updateValues = record.toContentValues(activity.getResources() ,gathering);
        ContentResolver cr = activity.getContentResolver();
        // The main record goes to the social-object table scoped by the active gathering's id.
        cr.insert(SocialObjectProvider.getContentUri(gathering.getId()), updateValues);

        Map<Class, List<IJsonRecord>> associatedRecordMap = record.getAssociatedRecords();
        // Insert any associated objects
        if (associatedRecordMap != null) {

            for (Map.Entry<Class, List<IJsonRecord>> pair : associatedRecordMap.entrySet()) {
                // Each class of associated record has its own content URI, which the mapping
                // resolves for this gathering.
                Uri assocContentUri = mapping.getContentUri(pair.getKey(), gathering );
                List<IJsonRecord> recordList = pair.getValue();

                // Every record in the group is converted first and then inserted one row at a
                // time, so a list of three comments produces three separate insert calls on the
                // same URI.
                ContentValues[] values = new ContentValues[recordList.size()];
                for(int i = 0; i < recordList.size(); i++){
                    IJsonRecord associatedRecord = recordList.get(i);
                    values[i] = associatedRecord.toContentValues(activity.getResources(), gathering);
                }

                for(ContentValues v: values){
                    cr.insert(assocContentUri, v);
                }
            }
        }
    }
}
