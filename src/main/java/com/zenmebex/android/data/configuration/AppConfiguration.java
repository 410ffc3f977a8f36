/*
 * Holds app-wide settings filled in by Gson. The fields carry the JSON key names such as
 * "supported_languages" and "api_url", and the getters only expose them. A key missing from the
 * JSON leaves its getter returning null, or 0 and false for the pusher port and flag.
 */
package com.zenmebex.android.data.configuration;

import java.util.List;

/**
 * App-wide settings from the bundled configuration: languages, media upload, the API and the
 * live-update service.
 */
public class AppConfiguration {
    List<SupportedLanguage> supported_languages;
    MediaUpload media_upload;
    String api_url;
    PusherSettings pusher;

    public List<SupportedLanguage> getSupportedLanguages() {
        return supported_languages;
    }

    public MediaUpload getMediaUpload() {
        return media_upload;
    }

    public String getApiUrl() {
        return api_url;
    }

    public PusherSettings getPusher() {
        return pusher;
    }

    /**
     * Connection settings for the live-update service: the key, the host, the port and whether to
     * connect encrypted.
     */
    public static class PusherSettings {
        String key;
        String host;
        int port;
        boolean encrypted;

        public String getKey() {
            return key;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public boolean isEncrypted() {
            return encrypted;
        }
    }
}
