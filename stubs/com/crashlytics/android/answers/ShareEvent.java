// Stand-in for the Fabric Answers SDK: share event with its share method.
package com.crashlytics.android.answers;

public class ShareEvent {
    private String method;

    public ShareEvent putMethod(String method) { this.method = method; return this; }

    @Override public String toString() { return "share method=" + method; }
}
