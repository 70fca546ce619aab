// Stand-in for the Fabric Answers SDK: share event (obfuscated name ag; a(String) sets the method).
package com.crashlytics.android.answers;

public class ag {
    private String method;

    public ag a(String method) { this.method = method; return this; }

    @Override public String toString() { return "share method=" + method; }
}
