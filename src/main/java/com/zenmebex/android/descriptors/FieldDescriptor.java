package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;

/**
 * One profile field: the column it reads, the group view it is shown in and the view that shows
 * its value.
 */
public abstract class FieldDescriptor {
    private final String columnName;
    private final int groupId;

    /**
     * groupId is the id of a ViewGroup inside the container passed to addAndBindView.
     */
    FieldDescriptor(String columnName, int groupId) {
        this.columnName = columnName;
        this.groupId = groupId;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Adds the field's view, bound to the row's value, to its group (found by id in container). A
     * missing row or an empty value adds nothing unless includeEmpty.
     */
    public void addAndBindView(Context context, GatheringDesign design, ViewGroup container,
                               CursorHelper row, boolean includeEmpty) {
        // If groupId is not under container, group is null and addView throws.
        ViewGroup group = container.findViewById(groupId);
        String value = row == null ? null : row.getString(columnName);
        // The view is built even when it may be dropped, because isEmpty can inspect it.
        View view = createView(context, design.getColors(), group, value);
        if (includeEmpty || !isEmpty(view, value)) {
            group.addView(view);
        }
    }

    abstract View createView(Context context, ColorMap colorMap, ViewGroup group, String value);

    /**
     * By default only a null or "" value is empty; a blank string such as " " is still shown.
     */
    boolean isEmpty(View view, String value) {
        return TextUtils.isEmpty(value);
    }
}
