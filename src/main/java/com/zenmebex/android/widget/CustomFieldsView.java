/*
 * Builds a vertical form of custom field views from a list of field definitions and keeps each
 * field's current value as a JsonElement keyed by field id. setCustomFields must run first: it
 * creates a text, choice or rating view for each definition and hooks the view's change callback
 * to update the value table and notify the outer listener. setValuesFromJSON then fills known
 * fields from a JSON object whose keys are field ids. In read-only mode it also drops fields that
 * have no value. getValuesAsJSON writes the value table back out in the same id-to-value shape.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.customfields.ChoiceCustomField;
import com.zenmebex.android.widget.customfields.CustomFieldView;
import com.zenmebex.android.widget.customfields.RatingCustomField;
import com.zenmebex.android.widget.customfields.TextEntryCustomField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CustomFieldsView extends LinearLayout {

    /**
     * Field views by id, used to route incoming JSON values to the matching view.
     */
    SparseArray<CustomFieldView> customFieldViews = new SparseArray<> ();
    /**
     * Current values by field id. Hashtable rejects null values, so a cleared value is stored as
     * JsonNull.
     */
    Hashtable<Integer, JsonElement> customFieldValues = new Hashtable<> ();
    ColorMap colorMap;
    Boolean readOnly;
    AttributeSet attrs;
    OnChangeListener onChangeListener;

    public interface OnChangeListener {
        public void onChanged();
    }

    public CustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.attrs = attrs;
        setOrientation(LinearLayout.VERTICAL);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsView);
        // Defaults to editable.
        readOnly = styledAttrs.getBoolean(R.styleable.CustomFieldsView_readOnly, false);

        styledAttrs.recycle();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setValuesFromJSON(String json) {
        // parse into a JsonObject so each value is kept as a JsonElement

        Gson gson = new Gson();

        JsonObject obj = gson.fromJson(json, JsonObject.class);

        if (obj == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> entry: obj.entrySet()) {
            // Keys must be decimal integer strings, because parseInt throws on anything else.
            // Values for ids with no matching view are only logged.
            Integer fieldId = Integer.parseInt(entry.getKey());
            CustomFieldView customFieldView = customFieldViews.get(fieldId);

            if (customFieldView != null) {
                customFieldValues.put(customFieldView.getFieldID(), entry.getValue());
                customFieldView.setValue(entry.getValue());
            } else {
                Log.d("error","set value of custom field id: " + fieldId);
            }
        }

        // finally, remove any empty fields if readOnly
        if (readOnly) {
            // Example: for {"12":"abc","15":[]}, field 15 is removed, and so is any field absent
            // from the JSON. Removed views stay in customFieldViews.
            for (int i = 0; i < customFieldViews.size(); i++) {
                CustomFieldView view = customFieldViews.valueAt(i);

                JsonElement value = customFieldValues.get(view.getFieldID());

                if (value == null || value == JsonNull.INSTANCE) {
                    removeView(view);
                } else {
                    Boolean isEmptyArray = value.isJsonArray() && value.getAsJsonArray().size() == 0;
                    Boolean isEmptyString = value.isJsonPrimitive() && value.getAsString().isEmpty();

                    if (isEmptyArray || isEmptyString) {
                        removeView(view);
                    }
                }
            }
        }

    }

    public String getValuesAsJSON() {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        // serializeNulls keeps JsonNull entries, so a cleared field is written as "id": null
        // rather than dropped.
        return gson.toJson(customFieldValues);
    }

    public void setCustomFields(List<BasicFeature.CustomField> customFields, ColorMap colorMap) {
        this.colorMap = colorMap;
        customFieldViews.clear();
        removeAllViews();


        if (customFields != null) {
            for (BasicFeature.CustomField customField : customFields) {
                CustomFieldView customFieldView = null;

                // Unknown field types produce no view and are skipped.
                switch (customField.field_type) {
                    case "input":
                        customFieldView = new TextEntryCustomField(getContext(), customField, readOnly);
                        break;
                    case "choice":
                        customFieldView = new ChoiceCustomField(getContext(), this.colorMap, customField, readOnly);
                        break;
                    case "rating":
                        customFieldView = new RatingCustomField(getContext(), customField, readOnly);
                        break;
                    default:
                        break;
                }

                if (customFieldView != null) {
                    customFieldView.createSubViews();
                    customFieldView.applyTheme(this.colorMap);
                    customFieldView.setOnChangeListener((JsonElement value) -> {
                        // A null from a field becomes JsonNull, since Hashtable.put throws on
                        // null.
                        customFieldValues.put(customField.id, value != null ? value : JsonNull.INSTANCE);

                        if (onChangeListener != null) {
                            onChangeListener.onChanged();
                        }
                    });

                    customFieldViews.put(customField.id, customFieldView);

                    addView(customFieldView);
                }
            }
        }
    }
}
