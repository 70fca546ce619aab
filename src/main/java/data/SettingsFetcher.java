/*
 * Downloads a JSON settings document and copies its fields into the default shared preferences, at
 * most once every six hours. The constructor reads the last fetch time and the settings address
 * from those preferences. fetchSettings checks the interval, then downloads and parses the
 * document. It saves every value together with a new timestamp. When any push timing field differs
 * from what SettingsHandler currently reports, it also reschedules the daily alarm through
 * UpdateAlarmReceiver.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.SettingsHandler;

import datasync.UpdateAlarmReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFetcher {

	/**
	 * Falls back to the built-in address when no address has been saved under its key.
	 */
	private final String settingsUrl;
	/**
	 * Epoch milliseconds of the last successful fetch, reloaded by each constructor; it is 0 when
	 * nothing was stored, so the six-hour check passes at once.
	 */
	private static long lastUpdateTime;
	private SharedPreferences prefs;
	private Context context;
	

	public SettingsFetcher(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		lastUpdateTime = prefs.getLong("SettingsUpdater_lq", 0);
		settingsUrl = prefs.getString("SettingsFetcher_settingsUrl",
				"https://settings-host.example/settings_ru.json");
	}

	public Void fetchSettings() {
		// Logs the seconds left until the next query. With the last fetch two hours ago,
		// (7,200,000 - 21,600,000) / -1000 gives 14,400 seconds; a negative result means a query
		// is already due.
		logMessage("Next Settingsquery: "
				+ ((System.currentTimeMillis()
						- lastUpdateTime
						- 1000 * 60 * 60 * 6 /* Milliseconds*Seconds*Minutes*Hours*/)
						/ -1000) + " Seconds");

		// Six hours is 21,600,000 ms, and the query runs only when strictly more than that has
		// passed.
		if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60 * 6
			/* Milliseconds*Seconds*Minutes*Hours*/)  {
			logMessage("Starting SettingsQuery");

			try {
				URL url = new URL(settingsUrl);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("charset", "utf-8");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));

				String queryResult;
				StringBuilder builder = new StringBuilder();

				while ((queryResult = in.readLine()) != null)
					builder.append(queryResult);
				in.close();

				JSONObject resultJSON = new JSONObject(builder.toString());
				logMessage("new settings recieved, saving values");
				// Every key below is required. A missing key or a wrong type makes JSONObject
				// throw and the catch logs it. Nothing is then saved, so the old timestamp stays
				// and the next call retries.
				String serverIp = resultJSON.getString("serverIP");
				int adCycle = resultJSON.getInt("adCycle");
				int firstAdTrigger = resultJSON.getInt("firstAdTrigger");
				int startAdDelay = resultJSON.getInt("startAdDelay");
				int pushDays = resultJSON.getInt("pushDays");
				int pushHour = resultJSON.getInt("pushHour");
				int pushMinute = resultJSON.getInt("pushMinute");
				int pushLengthInMinutes = resultJSON.getInt("pushLengthInMinutes");
				String pushTitle = resultJSON.getString("pushTitle");
				String shareText = resultJSON.getString("shareText");
				String shareTextNoPrize = resultJSON.getString("shareTextNoPrize");
				String storeLink = resultJSON.getString("storeLink");
				JSONArray hashtagArray = resultJSON.getJSONArray("hashtag");

				StringBuilder hashtagBuilder = new StringBuilder();
				boolean alarmRefreshNecessary = false;

				// Joins the tags with a trailing separator, so ["a","b"] becomes "a;b;" and an
				// empty array becomes an empty string.
				for (int i=0;i < hashtagArray.length();i++) {
					hashtagBuilder.append(hashtagArray.getString(i));
					hashtagBuilder.append(";");
				}

				String hashtags = hashtagBuilder.toString();

				SettingsHandler settingsHandler = new SettingsHandler(context);

				// Compared before anything is written, against the values SettingsHandler reports
				// now. A change in day offset, hour, minute or window length means the scheduled
				// alarm is out of date.
				if (
						pushDays != settingsHandler.getPushDays() ||
						pushHour != settingsHandler.getPushHour() ||
						pushMinute != settingsHandler.getPushMinute() ||
						pushLengthInMinutes != settingsHandler.getPushLengthInMinutes()
				) {
					alarmRefreshNecessary = true;
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("SettingsHandler_serverIP", serverIp);
				editor.putInt("SettingsHandler_adcycle", adCycle);
				editor.putInt("SettingsHandler_firstAdTrigger", firstAdTrigger);
				editor.putInt("SettingsHandler_startAdDelay", startAdDelay);
				editor.putInt("SettingsHandler_pushDays", pushDays);
				editor.putInt("SettingsHandler_pushHour", pushHour);
				editor.putInt("SettingsHandler_pushMinute", pushMinute);
				editor.putInt("SettingsHandler_pushLengthInMinutes", pushLengthInMinutes);
				editor.putString("SettingsHandler_pushTitle", pushTitle);
				editor.putString("SettingsHandler_shareText", shareText);
				editor.putString("SettingsHandler_shareTextNoPrize", shareTextNoPrize);
				editor.putString("SettingsHandler_hashtag", hashtags);
				editor.putString("SettingsHandler_storeLink", storeLink);
				// The fetch time is stored in the same edit as the values, so the six-hour wait
				// starts only after a complete parse.
				editor.putLong("SettingsUpdater_lq", System.currentTimeMillis());
				editor.apply();

				logMessage("ServerIp: " + serverIp);
				logMessage("adCycle: " + adCycle);
				logMessage("firstAdTrigger: " + firstAdTrigger);
				logMessage("startAdDelay: " + startAdDelay);
				logMessage("pushDays: " + pushDays);
				logMessage("pushHour: " + pushHour);
				logMessage("pushMinute: " + pushMinute);
				logMessage("pushLengthInMinutes: " + pushLengthInMinutes);
				logMessage("pushTitle: " + pushTitle);
				logMessage("shareText: " + shareText);
				logMessage("shareTextNoPrize: " + shareTextNoPrize);
				logMessage("hashtags: " + hashtags);
				logMessage("storeLink: " + storeLink);

				if (alarmRefreshNecessary) {
					logMessage("Push Settings changed. resetting Alarm");
					// Passing true replaces an alarm that is already registered instead of
					// returning early.
					new UpdateAlarmReceiver().scheduleAlarm(context, true);
				}

			} catch (Exception e) {
				logMessage("Error: " + e.toString());
			}

			// Drops the references after any attempt, success or failure; SyncJob builds a new
			// fetcher for each run.
			this.prefs = null;
			this.context = null;
			logMessage("Ending SettingsQuery");
		} else {
			logMessage("No Settings Update Necessary");
		}

		return null;
	}

	private void logMessage(String logText) {
	}
}
