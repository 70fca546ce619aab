package datasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by UpdateAlarmReceiver.scheduleAlarm; schedules the sync alarm again after a reboot,
 * since alarms do not survive one.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new UpdateAlarmReceiver().scheduleAlarm(context);
	}
}
