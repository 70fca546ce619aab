// Stand-in for the Fabric Answers SDK: a named event with string attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String name;
    private final Map<String, String> attrs = new LinkedHashMap<>();

    public CustomEvent(String name) { this.name = name; }

    public CustomEvent putCustomAttribute(String key, String value) { attrs.put(key, value); return this; }

    @Override public String toString() { return name + attrs; }
}
