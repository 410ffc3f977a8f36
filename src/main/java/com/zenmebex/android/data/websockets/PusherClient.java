package com.zenmebex.android.data.websockets;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.zenmebex.android.data.configuration.AppConfiguration;

/**
 * The live-update connection of one gathering: a Pusher client subscribed to the gathering's
 * channel.
 */
public class PusherClient {
    private final AppConfiguration.PusherSettings settings;
    private final long gatheringId;
    private Pusher pusher;
    private Channel gatheringChannel;

    public PusherClient(AppConfiguration.PusherSettings settings, long gatheringId) {
        this.settings = settings;
        this.gatheringId = gatheringId;
    }

    /**
     * Subscribes on the first call; the client ignores a connect while it is already connected.
     */
    public synchronized void connect() {
        // The client and channel are built only once. Later calls reuse them, so new settings
        // apply only to a new PusherClient.
        if (pusher == null) {
            PusherOptions options = new PusherOptions()
                    .setHost(settings.getHost())
                    .setWsPort(settings.getPort())
                    .setWssPort(settings.getPort())
                    .setEncrypted(settings.isEncrypted());
            pusher = new Pusher(settings.getKey(), options);
            // For example, gathering 42 subscribes to "gathering-42".
            gatheringChannel = pusher.subscribe("gathering-" + gatheringId);
        }
        // This runs on every call, not just the first, so a later call can reconnect the existing
        // client.
        pusher.connect();
    }

    /**
     * Null until connect(); events can be bound before the subscription succeeds.
     */
    public Channel getGatheringChannel() {
        return gatheringChannel;
    }
}
