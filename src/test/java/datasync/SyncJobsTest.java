package datasync;

import static datasync.Sync.alarmTime;
import static datasync.Sync.alarms;
import static datasync.Sync.app;
import static datasync.Sync.put;
import static datasync.Sync.q;
import static datasync.Sync.questions;
import static datasync.Sync.rows;
import static datasync.Sync.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import app.core.SettingsHandler;
import data.QuestionDatabase;
import de.bradelia.quiz.game.activities.GameActivity;
import de.bradelia.quiz.game.activities.StartActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import ru.millionair.quiz.game.R;
import ru.millionair.quiz.game.StandInSetup;

/** The background-sync jobs: alarm, SyncJob, push notification, push start, boot, broken answers. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /** Text of the stand-in server's push-flagged question 1003. */
    private static final String PUSHED = "Кто написал роман «Война и мир»?";
    @Rule
    public final StandInSetup standIn = new StandInSetup();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    @Config(instrumentedPackages = "datasync") // the receiver then reads the clock SystemClock sets
    public void alarmIsSetForPushTimeAndKeptWithoutForce() {
        // The clock is set to 12:34:59.999 on 10 March 2030 in the default time zone; with
        // pushDays 2 and 07:30, the trigger must fall in the 60-second window starting 12 March
        // 07:30, matching the one-minute push length.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2030, Calendar.MARCH, 10, 12, 34, 59).getTimeInMillis() + 999);
        put("SettingsHandler_pushDays", 2);
        put("SettingsHandler_pushHour", 7);
        put("SettingsHandler_pushMinute", 30);
        put("SettingsHandler_pushLengthInMinutes", 1);
        new UpdateAlarmReceiver().scheduleAlarm(app());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        long from = new GregorianCalendar(2030, Calendar.MARCH, 12, 7, 30).getTimeInMillis();
        assertTrue(alarm.triggerAtTime >= from && alarm.triggerAtTime < from + 60_000);
        // Wakeup type, repeating once a day.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Scheduling also enables BootReceiver so a reboot can schedule the alarm again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), BootReceiver.class)));

        put("SettingsHandler_pushHour", 9);
        new UpdateAlarmReceiver().scheduleAlarm(app());
        // A second scheduleAlarm with a new hour of 9 keeps the existing alarm: still one, with
        // the same trigger time.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmRunsSyncJobWhichStoresNewQuestionsAndReschedules() throws Exception {
        new UpdateAlarmReceiver().scheduleAlarm(app());
        // Before any fetch the push hour is 20.
        assertEquals(20, alarmTime().get(Calendar.HOUR_OF_DAY));
        // Firing the alarm's PendingIntent runs UpdateAlarmReceiver, which after idling leaves job
        // 123 pending for SyncJob.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(SyncJob.class.getName(),
                app().getSystemService(JobScheduler.class).getPendingJob(123).getService().getClassName());

        runJob();
        // The job's fetch stored the server's settings and moved the alarm from 20:00 to 19:00.
        assertEquals(19, alarmTime().get(Calendar.HOUR_OF_DAY)); // the server's pushHour
        assertEquals(PUSHED, new QuestionDatabase(app()).getQuestionById(1003).text);
        SettingsHandler settings = new SettingsHandler(app());
        // The last query is the newest timestamp the server sent.
        assertEquals("2017-05-27 14:00:00", settings.getLastServerQuery());
        // Storing new questions sets the show-panel flag.
        assertTrue(settings.consumeShowPanel());
    }

    @Test
    public void flaggedQuestionIsPushedOnItsChannel() {
        runJob();
        // Exactly one notification: the server's single push-flagged question.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("push_question", n.getChannelId());
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("push_question"));
        assertEquals("Вопрос дня", shadowOf(n).getContentTitle());
        assertEquals(PUSHED, shadowOf(n).getContentText());
    }

    @Test
    public void noPushWithoutFlaggedQuestionOrWhenPlayedToday() {
        // The first job's only question has pushflag 0; the second is flagged but comes after the
        // game was played today, so both are stored and neither triggers a notification.
        standIn.server.setQuestions(questions(q(2001, "2020-01-01 00:00:00", 0)));
        runJob();
        new SettingsHandler(app()).markInGameToday();
        standIn.server.setQuestions(questions(q(2002, "2020-01-02 00:00:00", 1)));
        runJob();
        assertEquals(2002, new QuestionDatabase(app()).getQuestionById(2002).id);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tappingPushOpensTheGameOnThatQuestion() throws Exception {
        runJob();
        // The notification's content intent starts StartActivity, which once set up and idled
        // starts GameActivity; that game must show the pushed question.
        notifications().get(0).contentIntent.send();
        idle();
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, start).setup();
        idle();
        Activity game = Robolectric.buildActivity(GameActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(PUSHED, ((TextView) game.findViewById(R.id.question_textView_id)).getText().toString());
    }

    @Test
    public void bootSchedulesTheAlarmAgain() {
        new UpdateAlarmReceiver().scheduleAlarm(app());
        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        // Cancelling both the alarm and the PendingIntent makes sure the alarm checked afterwards
        // is a new one.
        app().getSystemService(AlarmManager.class).cancel(operation); // a reboot clears alarms and their intents
        operation.cancel();
        // The boot broadcast reaches BootReceiver only because the earlier scheduleAlarm enabled
        // it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(UpdateAlarmReceiver.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void brokenAnswerOrNoServerChangesNothing() {
        int before = rows();
        // Each broken case runs the job and must leave everything as before.
        standIn.server.setQuestionsBody("zz"); // not hex
        assertNothingStored(before);
        standIn.server.setQuestionsBody("00112233445566778899aabbccddeeff"); // another key's block
        assertNothingStored(before);
        standIn.server.setQuestionsBody(null); // a flagged question, then one without its fields
        // The whole answer is rejected, including the valid flagged question 2001, so nothing is
        // stored or pushed.
        standIn.server.setQuestions(questions(q(2001, "2020-01-01 00:00:00", 1), "{\"id\":2002,\"timestamp\":\"2020-01-02 00:00:00\"}"));
        assertNothingStored(before);
        // With the server stopped the fetch cannot connect at all.
        standIn.server.stop();
        assertNothingStored(before);
    }

    private void assertNothingStored(int rows) {
        runJob();
        SettingsHandler settings = new SettingsHandler(app());
        assertEquals(rows, rows());
        // The last query must stay at 2016-10-18 23:47:00, the value these tests hold before any
        // successful sync.
        assertEquals("2016-10-18 23:47:00", settings.getLastServerQuery());
        assertFalse(settings.consumeShowPanel());
        assertTrue(notifications().isEmpty());
    }
}
