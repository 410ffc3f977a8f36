/*
 * A profile field shown as a label string resource above the column's value, both coloured from
 * the gathering's ColorMap. FieldDescriptor calls createView and then decides whether to add the
 * result to its group.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

/**
 * A field shown as its label above the column's text.
 */
public class TextFieldDescriptor extends FieldDescriptor {
    /**
     * A string resource id, passed as is to TextView.setText.
     */
    private final int labelId;

    public TextFieldDescriptor(String columnName, int groupId, int labelId) {
        super(columnName, groupId);
        this.labelId = labelId;
    }

    @Override
    View createView(Context context, ColorMap colorMap, ViewGroup group, String value) {
        // Not attached here: the base class adds the view only when it is kept, and an empty value
        // is dropped unless includeEmpty.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_text_field, group, false);
        TextView label = view.findViewById(R.id.label);
        TextView text = view.findViewById(R.id.value);
        label.setText(labelId);
        // A null value leaves the text empty, and the base isEmpty rule then drops the view.
        text.setText(value);
        // The label takes the tertiary colour and the value the body colour, which sets them apart
        // visually.
        UI.setTextColor(colorMap, label, ColorMap.TextColor.TERTIARY);
        UI.setTextColor(colorMap, text, ColorMap.TextColor.BODY);
        return view;
    }
}
