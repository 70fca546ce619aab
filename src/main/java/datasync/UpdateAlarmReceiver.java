/*
 * Receives the repeating update alarm and hands each broadcast to SyncJob. It also schedules that
 * alarm from the push settings and enables BootReceiver.
 */
package datasync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.crashlytics.android.Crashlytics;

import app.core.SettingsHandler;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Random;

/**
 * {@link BroadcastReceiver} fuer Datenquellen-Update
 * 
 */
public class UpdateAlarmReceiver extends WakefulBroadcastReceiver {

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		Fabric.with(pContext, new Crashlytics());
		SyncJob.enqueueWork(pContext, pIntent);
	}

	public void scheduleAlarm(Context pContext) {
		scheduleAlarm(pContext, false);
	}

	public void scheduleAlarm(Context pContext, boolean pForceRefresh) {
		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so a
		// non-null result means an alarm was already set up.
		boolean alarmUp = (PendingIntent.getBroadcast(pContext, 0,
				new Intent(pContext, UpdateAlarmReceiver.class),
				PendingIntent.FLAG_NO_CREATE) != null);

		// Without a forced refresh an existing alarm is kept, so repeated calls do not move its
		// time.
		if (!pForceRefresh && alarmUp) {
			return;
		}

		alarmManager = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);

		Intent alarmReceiverIntent = new Intent(pContext, UpdateAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(pContext, 0, alarmReceiverIntent, 0);

		Calendar alarmCalendar = Calendar.getInstance();
		alarmCalendar.setTimeInMillis(System.currentTimeMillis());

		SettingsHandler settingsHandler = new SettingsHandler(pContext);

		alarmCalendar.add(Calendar.DATE, settingsHandler.getPushDays());
		alarmCalendar.set(Calendar.HOUR_OF_DAY, settingsHandler.getPushHour());
		alarmCalendar.set(Calendar.MINUTE, settingsHandler.getPushMinute());
		// Picks a random second inside the push window, and Calendar rolls any overflow into
		// minutes. A 30-minute window gives 0 to 1799, so 1500 lands 25 minutes after the set
		// minute. The window length must be positive, since Random.nextInt rejects zero.
		alarmCalendar.set(Calendar.SECOND, new Random().nextInt(60 * settingsHandler.getPushLengthInMinutes()));

		// -> Task starten
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

		//schalte BootReceiver ein
		ComponentName receiver = new ComponentName(pContext, BootReceiver.class);
		PackageManager pm = pContext.getPackageManager();
		pm.setComponentEnabledSetting(
				receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP
		);
	}
}
