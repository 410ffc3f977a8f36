package com.zenmebex.android.data.configuration;

import com.zenmebex.android.api.Endpoint;

/**
 * The gathering the app shows: its id, design and configured features and panels.
 */
public class Gathering {
    long id;
    GatheringDesign design;
    GatheringConfiguration configuration;
    transient Endpoint endpoint;

    public long getId() {
        return id;
    }

    public GatheringDesign getDesign() {
        return design;
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }
}
