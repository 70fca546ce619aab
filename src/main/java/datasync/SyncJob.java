/*
 * Background work run for each update alarm. It refreshes remote settings, optionally rebuilds the
 * question database, fetches questions and posts a notification for the first question marked for
 * push. No notification is posted when SettingsHandler reports the user already played today.
 * Tapping the notification opens StartActivity with the question id, on a back stack built from
 * that activity's declared parents.
 */
package datasync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import app.core.SettingsHandler;

import data.Question;
import data.QuestionDatabase;
import data.QuestionUpdater;
import data.SettingsFetcher;

import de.bradelia.quiz.game.activities.StartActivity;
import de.bradelia.quiz.game.tracking.AnalyticsHandler;

import java.util.ArrayList;

import ru.millionair.quiz.game.R;

public class SyncJob extends JobIntentService {


	/**
	 * Static helper to enqueue work
	 */
	public static void enqueueWork(Context context, Intent intent) {
		// JobIntentService needs one fixed job id for all work enqueued for this class, and 123 is
		// that id.
		enqueueWork(context, SyncJob.class, 123, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {

		// Runs on the worker thread and returns without network access when its six-hour interval
		// has not passed.
		SettingsFetcher settingsFetcher = new SettingsFetcher(getApplicationContext());
		settingsFetcher.fetchSettings();

		// When the flag is reported, the database file is deleted and a new QuestionDatabase is
		// constructed before any questions are fetched.
		if (new SettingsHandler(getApplicationContext()).consumeDatabaseCreateFlag()) {
			getApplicationContext().deleteDatabase("questions.db");
			new QuestionDatabase(getApplicationContext());
		}

		QuestionUpdater questionUpdater = new QuestionUpdater(getApplicationContext());
		Question question = null;
		ArrayList<Question> questions = questionUpdater.fetchQuestions();
		// Picks the first question with a positive pushFlag; if none qualifies, question stays
		// null and nothing is posted.
		for (Question q : questions) {
			if (q.pushFlag > 0) {
				question = q;
				break;
			}
		}

		SettingsHandler settingsHandler = new SettingsHandler(getApplicationContext());
		if (question != null && !settingsHandler.isInGameToday()) {
			new AnalyticsHandler(getApplicationContext()).sendLocalPushSetEvent();
			showNotification(settingsHandler.getPushTitle(), question.text, question.id);
		}

	}

	private void showNotification(String title, String text, int questionId) {

		// Android 8.0 and later drop notifications whose channel does not exist, so the channel is
		// created first; creating an existing channel again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, "push_question")
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle(title)
						.setContentText(text)
						.setAutoCancel(true)
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


		Intent resultIntent = new Intent(this, StartActivity.class);

		resultIntent.putExtra("pushintent", questionId);

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(StartActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT with the fixed request code 0 reuses one pending intent and replaces
		// its extras, so a tap delivers the most recent question id.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNotificationManager != null) {
			// Because the notification id is fixed, each new push replaces the previous one
			// instead of stacking.
			mNotificationManager.notify(666676, mBuilder.build());
		}

	}

	private void createNotificationChannel() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			CharSequence name = getString(R.string.notification_channel_name);
			String description = getString(R.string.notification_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// This channel id must match the one given to the builder in showNotification.
			NotificationChannel channel = new NotificationChannel("push_question", name, importance);

			channel.setDescription(description);
			channel.enableLights(true);
			channel.setShowBadge(true);
			channel.setLightColor(Color.RED);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
			notificationManager.createNotificationChannel(channel);
		}
	}

}
