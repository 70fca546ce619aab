// Stand-in for the Google Analytics SDK: builders of event and screen-view hits (obfuscated names).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        final Map<String, String> hit = new HashMap<>();

        /** build */
        public Map<String, String> a() { return new HashMap<>(hit); }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() { hit.put("type", "event"); }
        /** category */
        public EventBuilder a(String s) { hit.put("category", s); return this; }
        /** action */
        public EventBuilder b(String s) { hit.put("action", s); return this; }
        /** label */
        public EventBuilder c(String s) { hit.put("label", s); return this; }
        /** value */
        public EventBuilder a(long v) { hit.put("value", Long.toString(v)); return this; }
    }

    /** Screen-view builder. */
    public static class d_3 extends HitBuilder {
        public d_3() { hit.put("type", "screenview"); }
    }
}
