// Stand-in for the Google Analytics SDK: logs settings, the screen name and each hit sent.
package com.google.android.gms.analytics;

import android.util.Log;
import java.util.Map;

public class Tracker {
    private static final String T = "Tracker";
    private String screen;

    /** a/b/c(boolean): tracking settings, only logged. */
    public void a(boolean on) { Log.d(T, "setting a=" + on); }
    public void b(boolean on) { Log.d(T, "setting b=" + on); }
    public void c(boolean on) { Log.d(T, "setting c=" + on); }

    public void setScreenName(String screenName) { screen = screenName; Log.d(T, "screen " + screenName); }

    public void send(Map<String, String> hit) { Log.d(T, "send " + hit + " screen=" + screen); }
}
