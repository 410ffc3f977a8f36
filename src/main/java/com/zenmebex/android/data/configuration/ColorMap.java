package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import java.util.HashMap;

/**
 * The design's colours by name ("bg" and one per text colour), as colour strings such as "#FF0000".
 */
public class ColorMap extends HashMap<String, String> {

    public enum TextColor {
        PRIMARY("primary"),
        SECONDARY("secondary"),
        TERTIARY("tertiary"),
        ACTION("action"),
        BODY("body");

        public final String colorName;

        TextColor(String colorName) {
            this.colorName = colorName;
        }
    }

    public int getColor(TextColor color) {
        return getColor(color.colorName);
    }

    public int getColor(String colorName) {
        return Color.parseColor(get(colorName));
    }
}
