/*
 * Reads app settings from the default shared preferences, each under its own key with a built-in
 * or string-resource fallback when unset. The info panel flag and the database-created marker are
 * one-shot: each returns true once and then stores false. The last-server-query timestamp is read
 * by the updater to build its request and advanced by QuestionDatabase after an update, and
 * resetting it restores a fixed default. Day tracking stores the start of the current UTC day in
 * milliseconds.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.millionair.quiz.game.R;

public class SettingsHandler {

	private SharedPreferences prefs;
	private Context context;
	
	public SettingsHandler(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}
	
	public String getServerIp() {
		return prefs.getString("SettingsHandler_serverIP", "http://203.0.113.10/~user/");
	}
	
	public int getAdCycle() {
		return prefs.getInt("SettingsHandler_adcycle", 5);
	}
	
	public int getFirstAdTrigger() {
		return prefs.getInt("SettingsHandler_firstAdTrigger", 0);
	}
	
	public int getStartAdDelay() {
		return prefs.getInt("SettingsHandler_startAdDelay", 4000);
	}
	
	public int getPushHour() {
		return prefs.getInt("SettingsHandler_pushHour", 20);
	}
	
	public int getPushMinute() {
		return prefs.getInt("SettingsHandler_pushMinute", 0);
	}
	
	public int getPushLengthInMinutes() {
		return prefs.getInt("SettingsHandler_pushLengthInMinutes", 11);
	}
	
	public int getPushDays() {
		return prefs.getInt("SettingsHandler_pushDays", 1);
	}
	
	public String getPushTitle() {
		return prefs.getString("SettingsHandler_pushTitle",
				context.getString(R.string.default_push_title));
	}

	public String getShareText() {
		return prefs.getString("SettingsHandler_shareText",
				context.getString(R.string.default_share_text));
	}

	public String getShareTextNoPrize() {
		return prefs.getString("SettingsHandler_shareTextNoPrize",
				context.getString(R.string.default_share_text_no_prize));
	}

	public String getStoreLink() {
		return prefs.getString("SettingsHandler_storeLink",
				context.getString(R.string.app_store_link));
	}
	
	/**
	 * Splits on semicolons, so a stored "a;b" gives two tags; an unset key returns null rather
	 * than an empty array.
	 */
	public String[] getHashtags() {
		String tags = prefs.getString("SettingsHandler_hashtag", null);
		if(tags!=null) return tags.split(";");
		return null;
	}

	/**
	 * Returns true only on the first call after enablePanel set the flag, because it writes false
	 * back; later calls return false until enablePanel runs again.
	 */
	public boolean consumeShowPanel()
	{
		boolean showPanel = prefs.getBoolean("SettingsHandler_showPanel", false);
		if(showPanel)
		{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("SettingsHandler_showPanel", false);
			edit.apply();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * QuestionDatabase compares this string lexicographically with question timestamps, so the
	 * ordering holds only while both use the same fixed-width date-time layout.
	 */
	public String getLastServerQuery()
	{
		return prefs.getString("SettingsHandler_lastServerQuery2", "2016-10-18 23:47:00");
	}

	public void setLastServerQuery(String timestamp)
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("SettingsHandler_lastServerQuery2",timestamp);
		edit.apply();
	}

	public void resetLastServerQuery()
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("SettingsHandler_lastServerQuery2","2016-10-18 23:47:00");
		edit.apply();
	}

	public void enablePanel()
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("SettingsHandler_showPanel",true);
		edit.apply();
	}

	public boolean isInGameToday()
	{
		long current = System.currentTimeMillis();
		//The number of milliseconds in a day
		long oneDay = 86400000;
		long hasBeenInGameToday = prefs.getLong("SettingsHandler_hasBeenInGameToday",0);

		// Subtracting the remainder rounds down to a multiple of 86400000 ms, which is the start
		// of the current UTC day, so a value stored by markInGameToday matches until the next UTC
		// midnight.
		long today = current-current%oneDay;
		if(hasBeenInGameToday == today)
			return true;
		else
			return false;
	}

	public void markInGameToday()
	{
		long current = System.currentTimeMillis();
		//The number of milliseconds in a day
		long oneDay = 86400000;
		long hasBeenInGameToday = current-current%oneDay;

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong("SettingsHandler_hasBeenInGameToday",hasBeenInGameToday);
		edit.apply();
	}

    /**
     * Defaults to true, so the first call on a fresh preference store returns true and stores
     * false; every later call returns false.
     */
    public boolean consumeDatabaseCreateFlag() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean created=pref.getBoolean("questions_v8.db", true);
		if(created)
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("questions_v8.db", false);
			edit.apply();
		}
		return created;
    }
}
