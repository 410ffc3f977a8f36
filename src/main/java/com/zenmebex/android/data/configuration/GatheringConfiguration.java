package com.zenmebex.android.data.configuration;

import com.zenmebex.android.widget.PhonePanel;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The gathering's features, keyed by name, and the panels of its home screen.
 */
public class GatheringConfiguration {
    Map<String, BasicFeature> features;
    List<PhonePanel> panels;

    public Map<String, BasicFeature> getFeatures() {
        return features;
    }

    public List<PhonePanel> getPanels() {
        return panels;
    }

    /**
     * Relative to the gathering's API endpoint, e.g. "photos/5".
     */
    public URI getResourceUri(String resourceName, Long resourceId) {
        return URI.create(resourceName + "/" + resourceId);
    }
}
