/*
 * Reads and writes two cross-ad preferences in the default shared preferences, each keyed by a
 * string resource: whether the cross ad may be shown, defaulting to true, and a launch counter,
 * defaulting to 0.
 */
package de.bradelia.quiz.game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.millionair.quiz.game.R;

public final class RalriNexPrefs {

    public static boolean isShowRalriNex(Context ctx) {
        String key = ctx.getString(R.string.pref_key_show_cross_ad);
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, true);
    }

    public static void setShowRalriNex(Context ctx, boolean show) {
        String key = ctx.getString(R.string.pref_key_show_cross_ad);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putBoolean(key, show);
        // apply stores the value in memory at once and writes it to disk in the background.
        editor.apply();
    }

    public static int getRalriNexLaunchTimes(Context ctx) {
        String key = ctx.getString(R.string.pref_key_cross_ad_launch_times);
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
    }

    public static void setRalriNexLaunchTimes(Context ctx, long times) {
        // Values at or above Integer.MAX_VALUE restart the count at 1 instead of overflowing the
        // int; for example, 7 is stored as 7 and 2147483647 as 1.
        int launchTimes = (times >= Integer.MAX_VALUE) ? 1 : (int) times;
        String key = ctx.getString(R.string.pref_key_cross_ad_launch_times);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putInt(key, launchTimes);
        editor.apply();
    }
}
