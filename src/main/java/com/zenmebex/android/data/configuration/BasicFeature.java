package com.zenmebex.android.data.configuration;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One configured feature; its type picks the subclass it is read as (see ResourceDependency).
 */
public class BasicFeature {
    long id;
    String type;
    String name;
    List<CustomField> custom_fields;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<CustomField> getCustomFields() {
        return custom_fields;
    }

    /**
     * A field the visitor fills in: field_type is "input", "choice" or "rating", and options hold
     * its settings (e.g. "choices", "multiple", "max").
     */
    public static class CustomField {
        public int id;
        public String field_type;
        public String label;
        public JsonObject options;
    }
}
