/*
 * Builds question JSON in the server's shape, runs one SyncJob work item by calling the service
 * directly instead of through JobScheduler, and reads back what the app stored: question row
 * count, the recorded alarm and preferences.
 */
package datasync;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import data.QuestionDatabase;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Shared by the sync tests: questions as the server sends them, SyncJob's work, what the app stored. */
public final class Sync {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The question text is "Q" plus the id, e.g. q(7, ...) gives "Q7", which tests compare through
     * getQuestionById; answers are always a to d and difficulty is always 3.
     */
    public static String q(int id, String timestamp, int pushflag) {
        return "{\"id\":" + id + ",\"question\":\"Q" + id + "\",\"answer1\":\"a\",\"answer2\":\"b\",\"answer3\":\"c\","
                + "\"answer4\":\"d\",\"difficulty\":3,\"timestamp\":\"" + timestamp + "\",\"pushflag\":" + pushflag + "}";
    }

    public static String questions(String... q) {
        return "{\"questions\":[" + String.join(",", q) + "]}";
    }

    /** What the job service does with each work item the alarm enqueued. */
    public static void runJob() {
        // Creates the service and calls onHandleWork with an intent aimed at UpdateAlarmReceiver,
        // so a test runs the job synchronously.
        Robolectric.buildService(SyncJob.class).create().get().onHandleWork(new Intent(app(), UpdateAlarmReceiver.class));
        // Idling afterwards runs whatever the job posted to the main thread before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int rows() {
        // try-with-resources closes the cursor; count(*) always yields exactly one row.
        try (Cursor c = new QuestionDatabase(app()).getReadableDatabase().rawQuery("SELECT count(*) FROM questions", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** Calendar of the alarm's trigger time. */
    public static Calendar alarmTime() {
        Calendar c = Calendar.getInstance();
        // Callers must have scheduled an alarm first, since peekNextScheduledAlarm gives null when
        // there is none.
        c.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        return c;
    }

    /**
     * Writes into the same default shared preferences the app reads its push settings from.
     */
    public static void put(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(key, value).commit();
    }
}
