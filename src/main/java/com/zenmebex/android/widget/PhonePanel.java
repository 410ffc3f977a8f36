package com.zenmebex.android.widget;

import com.google.gson.JsonObject;

/**
 * One home-screen panel as configured: its type picks the view, the rest styles it.
 */
public class PhonePanel {
    public String type;
    public String label;
    /**
     * The panel is opaque unless the configuration gives an alpha; PanelView scales this 0..1
     * value to 0..255.
     */
    public float background_alpha = 1f;
    public String background_color;
    public String primary_text_color;
    public JsonObject settings;
}
