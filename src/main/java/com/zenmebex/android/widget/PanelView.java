package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

/**
 * One home-screen panel, styled from its configuration; subclasses add the panel's content.
 */
public class PanelView extends LinearLayout {
    protected PhonePanel panel;
    protected ColorMap colorMap;

    /**
     * Leaves panel and colorMap null: getSettingValue then gives null and no background is set.
     */
    public PanelView(Context context) {
        super(context);
    }

    public PanelView(Context context, PhonePanel panel, ViewGroup parent, ColorMap colorMap) {
        super(context);
        this.panel = panel;
        this.colorMap = colorMap;
        // Needs panel and colorMap to be non-null.
        setupBackground(this);
    }

    /**
     * The panel's setting of that name, or null when it has none.
     */
    public JsonElement getSettingValue(String key) {
        return panel == null || panel.settings == null ? null : panel.settings.get(key);
    }

    /**
     * Paints the panel's background colour (the design's "bg" when it has none) at its alpha.
     */
    void setupBackground(View container) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        int color = panel.background_color != null ? Color.parseColor(panel.background_color) : colorMap.getColor("bg");
        // background_alpha runs from 0 to 1; for example 0.5 gives round(127.5) = 128.
        container.setBackgroundColor(UI.setColorAlpha(color, Math.round(panel.background_alpha * 255)));
    }
}
