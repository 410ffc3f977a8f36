package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Base of the custom field views: the field's label above the value views a subclass adds, with
 * the options of the field's schema.
 */
public abstract class CustomFieldView extends LinearLayout {
    public static final float VALUE_FONT_SIZE = 16f;

    /**
     * Told the field's whole value after each change.
     */
    public interface OnChangeListener {
        void onChanged(JsonElement value);
    }

    protected final BasicFeature.CustomField schema;
    protected final boolean readOnly;
    protected final String label;
    protected OnChangeListener onChangeListener;
    private TextView labelView;

    public CustomFieldView(Context context, BasicFeature.CustomField schema, Boolean readOnly) {
        super(context);
        setOrientation(VERTICAL);
        // 12 dp below each field separates it from the next one.
        setPadding(0, 0, 0, UI.dpToPx(context, 12));
        this.schema = schema;
        this.readOnly = readOnly;
        this.label = schema.label;
    }

    /**
     * Adds the label; subclasses add their value views after it.
     */
    public void createSubViews() {
        labelView = new TextView(getContext());
        labelView.setText(label);
        addView(labelView);
    }

    /**
     * Needs createSubViews to have run first, because labelView is null until then.
     */
    public void applyTheme(ColorMap colorMap) {
        UI.setTextColor(colorMap, labelView, ColorMap.TextColor.TERTIARY);
    }

    public abstract void setValue(JsonElement value);

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public Integer getFieldID() {
        return schema.id;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * An option that is present but not a primitive throws rather than falling back to
     * defaultValue.
     */
    boolean getBooleanOption(String key, boolean defaultValue) {
        JsonElement option = getOption(key);
        return option == null ? defaultValue : option.getAsBoolean();
    }

    /**
     * Null when the schema has no such option.
     */
    JsonArray getArrayOption(String key) {
        JsonElement option = getOption(key);
        return option == null ? null : option.getAsJsonArray();
    }

    /**
     * 0 when the schema has no such option.
     */
    int getIntOption(String key) {
        // An option of 0 and a missing option both give 0.
        JsonElement option = getOption(key);
        return option == null ? 0 : option.getAsInt();
    }

    /**
     * An explicit JSON null counts as present, not missing, so the getAs calls above throw on it.
     */
    private JsonElement getOption(String key) {
        return schema.options == null ? null : schema.options.get(key);
    }
}
