package com.zenmebex.android;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.Identification;
import com.zenmebex.android.data.Preferences;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.websockets.PusherClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

/**
 * Loads the bundled configuration (the app settings and the active gathering) once at start-up and
 * holds the visitor's identification and preferences.
 */
public class Application extends android.app.Application {
    public static final String CONFIGURATION_ASSET = "configuration.json";

    private AppConfiguration appConfiguration;
    private Gathering activeGathering;
    private PusherClient pusherClient;
    private Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open(CONFIGURATION_ASSET), "UTF-8")) {
            JsonObject json = ResourceDependency.GSON.fromJson(reader, JsonObject.class);
            appConfiguration = ResourceDependency.GSON.fromJson(json.get("app"), AppConfiguration.class);
            activeGathering = ResourceDependency.GSON.fromJson(json.get("gathering"), Gathering.class);
        } catch (IOException e) {
            throw new IllegalStateException("Missing asset " + CONFIGURATION_ASSET, e);
        }
        // Resource URIs of the gathering are relative; the endpoint resolves them under this base.
        activeGathering.setEndpoint(new Endpoint(
                URI.create(appConfiguration.getApiUrl()).resolve("gatherings/" + activeGathering.getId() + "/")));
        preferences = new Preferences(getSharedPreferences("preferences", Context.MODE_PRIVATE));
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public Gathering getActiveGathering() {
        return activeGathering;
    }

    /**
     * Made on first use, so nothing connects before a screen asks for live updates.
     */
    public PusherClient getPusherClient() {
        if (pusherClient == null) {
            pusherClient = new PusherClient(appConfiguration.getPusher(), activeGathering.getId());
        }
        return pusherClient;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Identification getIdentification() {
        return new Identification(preferences);
    }

    public boolean isAuthenticated() {
        return getIdentification().isAuthenticated();
    }

    public void identify(String login) {
        preferences.edit().putString(Identification.LOGIN, login).apply();
    }

    public void resignIdentification() {
        preferences.edit().remove(Identification.LOGIN).apply();
    }
}
