// Stand-in for Firebase Remote Config: defaults from res/xml, values a test publishes on the "server", fetch and activate.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final String T = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> server = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>(), fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Server side: replaces the published values (an empty map clears them); a fetch brings them. */
    public static void publish(Map<String, String> values) {
        synchronized (server) { server.clear(); server.putAll(values); }
        Log.d(T, "publish " + values);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public synchronized void setDefaults(int xmlResId) {
        defaults.clear();
        String tag = null, key = null, value = null;
        try {
            // If FirebaseApp.initializeApp has not run, this throws, which the catch below logs,
            // leaving no defaults; real Firebase would already throw from
            // FirebaseRemoteConfig.getInstance.
            XmlResourceParser p = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResId);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = p.getName();
                    if ("entry".equals(tag)) key = value = null;
                } else if (e == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = p.getText().trim();
                    else if ("value".equals(tag)) value = p.getText();
                } else if (e == XmlPullParser.END_TAG) {
                    if ("entry".equals(p.getName()) && key != null) defaults.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
            p.close();
        } catch (Exception ex) {
            Log.e(T, "setDefaults failed", ex);
        }
        Log.d(T, "setDefaults " + defaults);
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings s) { settings = s; }

    /**
     * Info carries only the settings, not the last fetch status and time that the real info
     * reports.
     */
    public synchronized FirebaseRemoteConfigInfo getInfo() { return new FirebaseRemoteConfigInfo(settings); }

    /** Always fetches (the cache expiration is only logged). */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (server) {
            synchronized (this) { fetched = new HashMap<>(server); }
        }
        Log.d(T, "fetch " + cacheExpirationSeconds + " -> " + fetched);
        // Gives an already completed task that never fails, unlike the real fetch, which completes
        // later and can fail or be throttled.
        return Tasks.forResult(null);
    }

    /** True when fetched values became current. */
    public synchronized boolean activateFetched() {
        Log.d(T, "activateFetched " + (fetched != null));
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        return Arrays.asList("1", "true", "t", "yes", "y", "on").contains(getString(key).trim().toLowerCase());
    }
}
