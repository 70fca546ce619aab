package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static datasync.Sync.alarmTime;
import static datasync.Sync.alarms;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.SettingsHandler;

import datasync.UpdateAlarmReceiver;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.millionair.quiz.game.StandInSetup;

@RunWith(RobolectricTestRunner.class)
public class SettingsFetcherTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    @Rule
    public final StandInSetup standIn = new StandInSetup();

    private int alarmHour() {
        return alarmTime().get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void fetchesOnlyWhenSixHoursHavePassed() {
        // Five hours is under the six-hour limit, so the start-ad delay keeps 4000, showing no
        // fetch took place.
        prefs.edit().putLong("SettingsUpdater_lq", System.currentTimeMillis() - 5 * HOUR).commit();
        new SettingsFetcher(app).fetchSettings();
        assertEquals(4000, new SettingsHandler(app).getStartAdDelay());

        prefs.edit().putLong("SettingsUpdater_lq", System.currentTimeMillis() - 7 * HOUR).commit();
        new SettingsFetcher(app).fetchSettings();
        // Seven hours is past the limit, so the server's delay of 2000 is stored.
        assertEquals(2000, new SettingsHandler(app).getStartAdDelay());
        // The last-query time must have been reset to now, within the last hour.
        assertTrue(prefs.getLong("SettingsUpdater_lq", 0) > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void changedPushTimeReschedulesTheAlarm() {
        // the server's push times (19:00, 30 min, daily) already stored: no alarm is touched
        prefs.edit().putInt("SettingsHandler_pushHour", 19).putInt("SettingsHandler_pushLengthInMinutes", 30).commit();
        new SettingsFetcher(app).fetchSettings();
        // No alarm is scheduled at all, so matching push times leave AlarmManager untouched.
        assertNull(alarms().peekNextScheduledAlarm());

        // An hour of 20 now differs from the server's 19, and an lq of 0 makes the next fetch due.
        prefs.edit().putInt("SettingsHandler_pushHour", 20).putLong("SettingsUpdater_lq", 0).commit();
        new UpdateAlarmReceiver().scheduleAlarm(app);
        assertEquals(20, alarmHour());
        new SettingsFetcher(app).fetchSettings();
        assertEquals(19, alarmHour());
        // Still one alarm: the fetch replaced the one scheduled for 20:00 rather than adding
        // another.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
