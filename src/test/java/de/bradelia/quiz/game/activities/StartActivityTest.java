/*
 * Drives StartActivity in Robolectric as repeated launcher taps and checks what it does around the
 * start. It covers the first start (database, sync alarm, loading prompt), the ad and dialog chain
 * that follows, the new-questions panel, the consent dialog and an early close. Within one test,
 * every launch shares the default preferences, the database, the log and static state, so later
 * launches see what earlier ones wrote. That is why expected log counts grow from launch to
 * launch. waitFor lets background threads finish in real time, while idle advances the paused
 * main-looper clock.
 */
package de.bradelia.quiz.game.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.SettingsHandler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.bradelia.quiz.game.Play;

import datasync.Sync;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.millionair.quiz.game.R;
import ru.millionair.quiz.game.StandInSetup;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The activity's state is checked through these default preferences, for example the keys it
     * writes once a sync has finished.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Before each test the rule resets the static switches and starts the server, pointing the
     * app's server settings at it; after the test it stops the server. Tests can change the
     * server's answers through standIn.server.
     */
    @Rule
    public final StandInSetup standIn = new StandInSetup();
    /**
     * The controller of the latest StartActivity. launch() closes it before starting another; the
     * first test assigns it directly so that it can stop after create().
     */
    private ActivityController<StartActivity> current;

    /** No AppRate holding another test's context (it is static). */
    @Before
    @After
    public void resetRateDialog() throws Exception {
        // Reads the private static field by name through reflection; if AppRate has no field
        // called singleton, this throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field rate = AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        rate.set(null, null);
    }

    /** The launcher's intent, as a user's tap on the icon; the previous launch is closed first. */
    private StartActivity launch() {
        // Only one StartActivity is alive at a time. Preferences and the database outlive it, so
        // launch counts and flags carry over to the next launch.
        if (current != null) current.pause().stop().destroy();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, as a real launch would.
        current = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        return current.get();
    }

    /** Runs the main looper in real time (network and image threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 500 rounds of about 20 ms each, roughly ten seconds. idle() runs
        // only what is already due on the main looper, and the sleep lets other threads post their
        // results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timed-out wait fails here with a message instead of letting the test go on in a state
        // it didn't reach.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // Moves the paused looper clock forward and runs whatever becomes due. idle(0) runs only
        // tasks that are due now, such as the result of a button click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, so a hidden one is mapped to null.
        // This lets assertNull(shown()) mean that nothing is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    private static long logged(String tag, String text) {
        // Counts every log entry of the tag whose message contains the text, across all launches
        // made so far in the test.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static String text(Dialog d, int id) {
        // Assumes the id names a TextView inside the dialog; any other view gives a
        // ClassCastException.
        return ((TextView) d.findViewById(id)).getText().toString();
    }


    /** A campaign on the remote-config stand-in, its images PNG files loaded through file: URLs. */
    private Map<String, String> campaign() throws Exception {
        // A real 8×8 PNG in the cache directory, so image loading works from a file: URL without
        // network access.
        File png = new File(app.getCacheDir(), "cross.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, String> c = new HashMap<>();
        // Icon and main image share one file, so both image views should receive a drawable.
        c.put("cross_ad_icon_url", png.toURI().toString());
        c.put("cross_ad_main_img_url", png.toURI().toString());
        c.put("cross_ad_title", "Другая игра");
        c.put("cross_ad_description", "Сыграйте и в неё");
        c.put("cross_ad_redirect_link", "https://example.org/other");
        c.put("cross_ad_cta", "Играть");
        c.put("cross_ad_cancel", "Позже");
        c.put("cross_ad_dont_show_again", "Не показывать");
        c.put("cross_ad_interval", "1");
        c.put("cross_ad_force_show", "false");
        c.put("cross_ad_package_name", "org.example.other");
        return c;
    }

    @Test
    public void firstLaunchCreatesDatabaseSchedulesSyncFetchesAndShowsLoadingThenPrompt() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create() here, so the state right after onCreate can be checked before start and
        // resume.
        current = Robolectric.buildActivity(StartActivity.class, launcher).create();
        TextView prompt = current.get().findViewById(R.id.tap_to_start_txt_id);
        ImageView logo = current.get().findViewById(R.id.logo_start_id);
        assertEquals(app.getString(R.string.loading_data), prompt.getText().toString());
        assertNotNull(logo.getColorFilter());
        // The sync alarm is already scheduled during onCreate, before the activity starts.
        assertNotNull(Sync.alarms().peekNextScheduledAlarm());
        assertTrue(app.getDatabasePath("questions_v8.db").exists());

        current.start().resume().visible();
        // Both keys must be present: the panel flag and the last-query time that the sync writes
        // when it ends.
        waitFor(() -> prefs.getBoolean("SettingsHandler_showPanel", false) && prefs.contains("SettingsUpdater_lq"));
        assertEquals(41, Sync.rows()); // 36 shipped + 5 new from the server
        assertEquals("2017-05-27 14:00:00", new SettingsHandler(app).getLastServerQuery());
        // The start-ad delay comes from the fetched settings; the panel test idles exactly this
        // 2000 ms.
        assertEquals(2000, new SettingsHandler(app).getStartAdDelay());
        assertEquals(app.getString(R.string.tap_to_start), prompt.getText().toString());
        // The colour filter set on the logo while loading is cleared once the data is ready.
        assertNull(logo.getColorFilter());
    }

    @Test
    public void startAdChainShowsInterstitialThenRateDialogOrCrossPromotion() throws Exception {
        // An empty question list means the sync brings no new questions, so no panel comes before
        // the dialogs.
        standIn.server.setQuestions("{\"questions\":[]}");
        FirebaseRemoteConfig.publish(campaign());
        StartActivity first = launch();
        // Waits for the sync too, so the next launch doesn't overlap a running one.
        waitFor(() -> shown() != null && prefs.contains("SettingsUpdater_lq"));
        assertEquals(1, logged("StartActivity", "onInterstitialShown"));
        Dialog cross = shown();
        assertEquals("Другая игра", text(cross, R.id.text_title));
        assertEquals("Сыграйте и в неё", text(cross, R.id.text_description));
        assertNotNull(((ImageView) cross.findViewById(R.id.image_main)).getDrawable());
        assertNotNull(((ImageView) cross.findViewById(R.id.image_icon)).getDrawable());
        ((android.support.v7.app.AlertDialog) cross).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/other", view.getDataString());
        assertFalse(cross.isShowing());

        launch(); // second launch: the rate dialog instead of the cross-promotion
        android.app.AlertDialog rate = (android.app.AlertDialog) shown();
        assertNotNull(rate);
        // The negative button is tracked as action=no, and that answer is what makes the
        // cross-promotion return on the next launch.
        rate.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1, logged("Tracker", "action=no"));

        launch(); // rate dialog declined for good: the cross-promotion again, "don't show again"
        waitFor(() -> shown() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) shown()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle(0);

        launch();
        // Three such log lines over this test's four launches mean the fourth launch has reached
        // the point where a dialog would appear.
        waitFor(() -> logged("StartActivity", "onRalriNexLoaded") == 3);
        assertNull(shown());
    }

    @Test
    public void campaignWithMissingFieldShowsNoDialog() throws Exception {
        Map<String, String> c = campaign();
        // With one campaign field missing, the activity logs that the request couldn't be built
        // and shows no dialog.
        c.remove("cross_ad_description");
        FirebaseRemoteConfig.publish(c);
        launch();
        waitFor(() -> logged("StartActivity", "Couldn't create cross ad request!") == 1);
        assertNull(shown());
    }

    @Test
    public void newQuestionsPanelAfterSyncShowsOnceThenStartAdChain() throws Exception {
        launch();
        // The first launch only syncs; the panel flag it leaves set makes the second launch open
        // the panel at once.
        waitFor(() -> prefs.getBoolean("SettingsHandler_showPanel", false) && prefs.contains("SettingsUpdater_lq"));

        launch();
        Dialog panel = shown();
        assertEquals(app.getString(R.string.new_questions_loading), text(panel, R.id.progress_textView_id));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.progress_bar_id).getVisibility());
        idle(2000); // the start-ad delay from the settings
        // After the 2000 ms delay the panel changes from loading to available and shows its check
        // mark.
        assertEquals(app.getString(R.string.new_questions_available), text(panel, R.id.progress_textView_id));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.check_mark_image_id).getVisibility());
        assertEquals(1, logged("StartActivity", "onInterstitialShown"));
        // 2000 + 3000 ms: by now the panel has closed on its own and a second interstitial is
        // logged.
        idle(3000);
        assertFalse(panel.isShowing());
        assertEquals(2, logged("StartActivity", "onInterstitialShown"));
        assertTrue(shown() instanceof android.app.AlertDialog); // second launch: the rate dialog

        launch();
        assertEquals(3, logged("StartActivity", "onInterstitialShown"));
        // The third launch opens no panel, because the flag is used up after the panel has been
        // shown once.
        assertFalse(shown() != null && shown().findViewById(R.id.new_questions_fragment_id) != null);
    }

    @Test
    public void tapOnPanelClosesItAndRunsTheChainOnce() throws Exception {
        // Writes the preferences that a finished sync would leave, so the very first launch opens
        // the panel without the server.
        prefs.edit().putBoolean("questions_v8.db", false).putBoolean("SettingsHandler_showPanel", true)
                .putLong("SettingsUpdater_lq", System.currentTimeMillis()).commit();
        launch();
        Dialog panel = shown();
        idle(4000);
        // A tap on the panel closes it early and must start the chain itself.
        panel.findViewById(R.id.new_questions_fragment_id).performClick();
        idle(0);
        assertFalse(panel.isShowing());
        assertEquals(1, logged("StartActivity", "onInterstitialShown"));
        idle(4000); // past the panel's own closing time
        assertNull(shown()); // one chain: AppRate counts one launch, too few for its dialog
    }

    @Test
    public void consentDialogWhenEnabledIsLoadedAndShownOnce() throws Exception {
        // With the remote flag off, the consent manager is never asked.
        launch(); // default: the flag is off, nothing is asked
        waitFor(() -> logged("StartActivity", "onInterstitialLoaded") == 1);
        assertEquals(0, logged("PersonalInfoManager", "shouldShowConsentDialog"));

        // The flag is published before the second launch, so that launch reads it.
        FirebaseRemoteConfig.publish(Collections.singletonMap("mopub_consent_dialog_enabled", "true"));
        launch();
        waitFor(() -> logged("StartActivity", "Show MoPub's consent dialog!") == 1);
        assertEquals(1, logged("PersonalInfoManager", "showConsentDialog"));

        launch();
        waitFor(() -> logged("StartActivity", "onInterstitialLoaded") == 3);
        // Over all three launches the consent dialog is loaded once and shown once; the third
        // launch only shows the interstitial.
        assertEquals(1, logged("StartActivity", "Load MoPub's consent dialog!"));
        assertEquals(1, logged("PersonalInfoManager", "showConsentDialog"));
    }

    @Test
    public void startTapThenCloseBeforeTheLogoSettlesStartsNoGame() {
        StartActivity a = launch();
        Play.run(a, 5000);
        Play.tap(a, null, R.id.start_fragment_id, 0);
        // The activity is destroyed while the logo animation runs, before the tap's effect
        // completes.
        current.pause().stop().destroy();
        idle(500); // past the logo-up animation
        // No activity may be started after the destroy, even once the animation's time has passed.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void databaseIsCreatedOnFirstLaunchOnly() throws Exception {
        launch();
        waitFor(() -> prefs.getBoolean("SettingsHandler_showPanel", false) && prefs.contains("SettingsUpdater_lq"));
        // Deleting the file after the first launch shows whether a later launch creates it again.
        app.deleteDatabase("questions_v8.db");

        launch();
        // The second launch leaves the database absent, so it is created on the first launch only.
        assertFalse(app.getDatabasePath("questions_v8.db").exists());
    }
}
