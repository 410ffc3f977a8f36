package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.CustomFieldsView;

import java.util.List;

/**
 * A column holding a feature's custom field values as JSON, shown read-only in a CustomFieldsView
 * that drops the empty fields.
 */
public class CustomFieldsDescriptor extends FieldDescriptor {
    /**
     * Held by reference and handed to every view this descriptor creates.
     */
    private final List<BasicFeature.CustomField> customFields;

    public CustomFieldsDescriptor(String columnName, int groupId, List<BasicFeature.CustomField> customFields) {
        super(columnName, groupId);
        this.customFields = customFields;
    }

    @Override
    View createView(Context context, ColorMap colorMap, ViewGroup group, String value) {
        // The layout sets readOnly, which the view only reads from its attributes.
        CustomFieldsView view = (CustomFieldsView) LayoutInflater.from(context)
                .inflate(R.layout.profile_custom_fields, group, false);
        // The fields are given before the JSON values are set on the view.
        view.setCustomFields(customFields, colorMap);
        view.setValuesFromJSON(value);
        return view;
    }

    /**
     * Also empty when every field was dropped for having no value.
     */
    @Override
    boolean isEmpty(View view, String value) {
        // A null or "" value counts as empty without looking at the view. Otherwise the view that
        // createView built decides, through its remaining children.
        return TextUtils.isEmpty(value) || ((ViewGroup) view).getChildCount() == 0;
    }
}
