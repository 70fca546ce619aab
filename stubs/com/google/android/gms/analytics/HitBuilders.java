// Stand-in for the Google Analytics SDK: builders of event and screen-view hits.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        /**
         * Plain key names here; real Google Analytics builders use Measurement Protocol keys like
         * &t, &ec.
         */
        final Map<String, String> hit = new HashMap<>();

        public Map<String, String> build() { return new HashMap<>(hit); }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() { hit.put("type", "event"); }
        public EventBuilder setCategory(String s) { hit.put("category", s); return this; }
        public EventBuilder setAction(String s) { hit.put("action", s); return this; }
        public EventBuilder setLabel(String s) { hit.put("label", s); return this; }
        public EventBuilder setValue(long v) { hit.put("value", Long.toString(v)); return this; }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() { hit.put("type", "screenview"); }
    }
}
