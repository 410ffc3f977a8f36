/*
 * Holds the app's shared Gson. Its one registered deserializer reads every BasicFeature as the
 * subclass that the JSON's "type" field names.
 */
package com.zenmebex.android.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.GamingFeature;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.configuration.VideosFeature;

/**
 * The Gson that reads the configuration and the API's records; a feature is read as the class its
 * "type" names.
 */
public class ResourceDependency {
    /**
     * A Gson without the adapter; the fallback to BasicFeature itself would otherwise re-enter the
     * adapter endlessly.
     */
    private static final Gson PLAIN = new Gson();

    public static Gson GSON = new GsonBuilder()
            .registerTypeAdapter(BasicFeature.class, (JsonDeserializer<BasicFeature>) (json, type, context) -> {
                JsonElement featureType = json.getAsJsonObject().get("type");
                // A missing "type" becomes null, which falls through to BasicFeature.
                return PLAIN.fromJson(json, featureClass(featureType == null ? null : featureType.getAsString()));
            })
            .create();

    /**
     * For example, "videos" gives VideosFeature, while an unknown type or null gives BasicFeature.
     */
    static Class<? extends BasicFeature> featureClass(String type) {
        if ("social".equals(type)) return SocialFeature.class;
        if ("videos".equals(type)) return VideosFeature.class;
        if ("gaming".equals(type)) return GamingFeature.class;
        return BasicFeature.class;
    }
}
