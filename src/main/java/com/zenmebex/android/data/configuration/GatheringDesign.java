/*
 * Holds the gathering's design as read from JSON, which is only its named colour map.
 */
package com.zenmebex.android.data.configuration;

public class GatheringDesign {
    ColorMap colors;

    public ColorMap getColors() {
        return colors;
    }
}
