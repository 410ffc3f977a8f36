package com.zenmebex.android.data.configuration;

/**
 * A language the gathering is offered in: name is its code (e.g. "en"), label what the visitor
 * reads.
 */
public class SupportedLanguage {
    String name;
    String label;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return label;
    }
}
