/*
 * Launch screen activity that, on creation, starts crash reporting, install attribution, remote
 * configuration and the ad SDKs. It then either forwards a push-notification launch straight into
 * GameActivity or prepares the start screen. Remote configuration is set up before the ads so that
 * the MoPub initialization callback can read the consent flag, and createRalriNex can later read
 * the cross-ad values. A tap prompt from StartFragment, or a showInterstitial request, shows the
 * interstitial if it is ready; otherwise, and again after an interstitial is dismissed, the rate
 * dialog is tried, then a cross-ad dialog built from remote values.
 */
package de.bradelia.quiz.game.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import app.core.SettingsHandler;
import app.ralrinex.RalriNexConfig;
import app.ralrinex.RalriNexDialog;

import data.QuestionDatabase;
import data.QuestionUpdater;
import data.SettingsFetcher;

import datasync.UpdateAlarmReceiver;

import de.bradelia.quiz.game.fragments.NewQuestionFragment;
import de.bradelia.quiz.game.fragments.StartFragment;
import de.bradelia.quiz.game.callbacks.InterstitialController;
import de.bradelia.quiz.game.tracking.AnalyticsHandler;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.millionair.quiz.game.R;

@SuppressLint("LogNotTimber")
public class StartActivity extends AppCompatActivity
        implements
        RalriNexDialog.RalriNexListener,
        MoPubInterstitial.InterstitialAdListener,
        InterstitialController,
        StartFragment.StartFragmentListener {

    /**
     * Log tag shared by every Log call in this activity, taken from the class's simple name.
     */
    private final String tag = StartActivity.class.getSimpleName();
    private AnalyticsHandler analytics;
    private StartFragment startFragment;

    /**
     * Created only inside the MoPub initialization callback, so it stays null until that finishes;
     * onTapPromptReady checks for null before using it.
     */
    private MoPubInterstitial interstitial;
    /**
     * Holds the most recently created cross-ad dialog; onImagesLoaded shows whatever this field
     * refers to, so each new creation replaces the previous reference.
     */
    private RalriNexDialog ralriNex;

    /**
     * Assigned by initFirebase in onCreate before initAds runs, so the SDK callback and
     * createRalriNex can read from it.
     */
    private FirebaseRemoteConfig remoteConfig;

    // flagging interstitial receiving
    private boolean interstitialAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_start);
        // Crash reporting is started before the SDK setup below, so failures during that setup are
        // captured.
        Fabric.with(this, new Crashlytics());

        analytics = new AnalyticsHandler(this);

        // Reports an app open each time this activity is created, not once per install.
        new MoPubConversionTracker(this).reportAppOpen();

        initAppsFlyer();
        // Must run before initAds, because the MoPub initialization callback reads remoteConfig,
        // which initFirebase assigns.
        initFirebase();

        // A push launch carries a question ID under "pushintent", and -1 marks a normal launch.
        // For example, an extra of 42 opens GameActivity with questionID 42 and skips loading the
        // launch interstitial.
        int questionIntent = getIntent().getIntExtra("pushintent", -1);
        boolean loadInterstitialOnLaunch = questionIntent == -1;
        initAds(loadInterstitialOnLaunch);


        // When SettingsHandler reports the database-create flag, the question database is rebuilt
        // from scratch: the old file is deleted, a fresh QuestionDatabase is constructed,
        // questions are fetched and the update alarm is scheduled.
        if (new SettingsHandler(getApplicationContext()).consumeDatabaseCreateFlag()) {
            getApplicationContext().deleteDatabase("questions.db");

            new QuestionDatabase(getApplicationContext());

            // Fetching runs on a plain background thread so network and database work stays off
            // the main thread; nothing waits for it, so the start screen can appear before
            // questions arrive.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new QuestionUpdater(getApplicationContext()).fetchQuestions();
                }
            });

            thread.start();

            new UpdateAlarmReceiver().scheduleAlarm(getApplicationContext());
        }

        // Taken from the layout rather than created here; it is used in the normal-launch branch
        // and in the interstitial load callback.
        startFragment = (StartFragment) getSupportFragmentManager().findFragmentById(R.id.start_fragment_id);

        // Push launch: GameActivity is started on top of this activity, and the settings fetch,
        // panel and tap prompt below are skipped.
        if (questionIntent != -1) {
            Intent gameIntent = new Intent(this, GameActivity.class);
            gameIntent.putExtra("questionID", questionIntent);
            startActivity(gameIntent);
        } else {

            // Settings are fetched in the background on normal launches only; the panel check
            // below does not wait for this fetch.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new SettingsFetcher(getApplicationContext()).fetchSettings();
                }
            });
            thread.start();

            // On a normal launch, either the new-questions panel is shown or the ad tap prompt
            // starts, never both.
            if (new SettingsHandler(getApplicationContext()).consumeShowPanel()) {
                showNewQuestionsFragment();
            } else {
                startFragment.beginTapToShowAdLoad();
            }
        }

        // Tracked for both push and normal launches.
        analytics.trackStartScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to MoPub in each of onResume, onPause and onStop, matching the activity
        // lifecycle.
        MoPub.onResume(this);

        SettingsHandler settingsHandler = new SettingsHandler(getApplicationContext());
        // Runs on every resume, not only on creation, so returning to the app also marks today.
        settingsHandler.markInGameToday();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }

    @Override
    public void onTapPromptReady() {
        // Cleared before anything else, so a load that completes after this prompt no longer
        // accelerates it.
        interstitialAllowed = false;

        // An interstitial that is still loading or failed to load falls through to the rate
        // dialog, then to the cross ad. For example, while MoPub has not finished initializing,
        // interstitial is null and showRateDialog is tried.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
        } else if (!showRateDialog()) {
            // rate dialog not shown, so try the cross ad
            ralriNex = createRalriNex();
            // createRalriNex returns null when the remote values cannot build a config, and then
            // nothing further is shown.
            if (ralriNex != null) {
                ralriNex.setListener(this);
                // The dialog is shown only later, from onImagesLoaded, once loadImages reports
                // success.
                ralriNex.loadImages();
            }
        }
    }

    @Override
    public void onStartRequested() {
        // Starts a fresh game without the questionID extra, unlike the push-launch path.
        startActivity(new Intent(StartActivity.this, GameActivity.class));
    }

    /**
     * Initialize all ad networks via mediation service.<br>
     *
     * @param loadInterstitialOnLaunch "false" - when app loaded from Push notification.
     */
    private void initAds(final boolean loadInterstitialOnLaunch) {
        // AdMob and AppLovin are initialized directly, before MoPub, whose mediation uses the
        // adapter classes listed below.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        AppLovinSdk.initializeSdk(this);

        // Fully qualified adapter class names handed to withNetworksToInit for initialization
        // together with MoPub.
        final List<String> mediatedNetworks = new ArrayList<>();
        mediatedNetworks.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.FacebookRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.AppLovinRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.UnityRewardedVideo");

        // The start interstitial ad unit ID is used both to initialize the SDK and to create the
        // interstitial in the callback.
        SdkConfiguration.Builder builder = new SdkConfiguration
                .Builder(getString(R.string.mopub_start_interstitial_ad_unit_id))
                .withNetworksToInit(mediatedNetworks);

        MoPub.initializeSdk(this, builder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // The flag comes from remote config, which falls back to default_params until
                // fetched values are activated.
                boolean isConsentDialogEnabled = remoteConfig.getBoolean("mopub_consent_dialog_enabled");
                if (isConsentDialogEnabled) {
                    final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                    // The consent dialog is loaded only when MoPub reports it should be shown, and
                    // shown only once loading succeeds. A load failure is just logged, and the
                    // interstitial setup below still runs.
                    if (personalInformationManager != null && personalInformationManager.shouldShowConsentDialog()) {
                        Log.d(tag, "Load MoPub's consent dialog!");
                        personalInformationManager.loadConsentDialog(new ConsentDialogListener() {
                            @Override
                            public void onConsentDialogLoaded() {
                                Log.d(tag, "Show MoPub's consent dialog!");
                                personalInformationManager.showConsentDialog();
                            }

                            @Override
                            public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                                Log.d(tag, "onConsentDialogLoadFailed!");
                            }
                        });
                    }
                }

                // initialize Interstitial Ads after MoPub SDK initialization
                String adUnitId = getResources().getString(R.string.mopub_start_interstitial_ad_unit_id);
                // Created here rather than in onCreate, after the SDK has finished initializing;
                // until then interstitial stays null.
                interstitial = new MoPubInterstitial(StartActivity.this, adUnitId);
                interstitial.setInterstitialAdListener(StartActivity.this);
                // On push launches the interstitial is created but not loaded, so onTapPromptReady
                // will not find it ready.
                if (loadInterstitialOnLaunch) interstitial.load();
            }
        });
    }

    /*
    START MOPUB INTERSTITIAL INTERFACE
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d(tag, "onInterstitialLoaded");
        // A load speeds up the start fragment's prompt only while no prompt has fired yet;
        // startFragment is checked because findFragmentById may return null.
        if (interstitialAllowed && startFragment != null) {
            startFragment.acceleratePrompting();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Failure is only logged; since isReady then stays false, a later tap prompt takes the
        // rate dialog or cross-ad path.
        Log.d(tag, "onInterstitialFailed");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d(tag, "onInterstitialShown");
        analytics.trackAdView("interstitial");
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d(tag, "onInterstitialClicked");
        analytics.trackAdClick("interstitial");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d(tag, "onInterstitialDismissed");
        // After the user closes the interstitial, the same fallback runs as in onTapPromptReady:
        // the rate dialog first, and the cross ad if it is not shown.
        if (!showRateDialog()) {
            // rate dialog not shown, so try the cross ad
            ralriNex = createRalriNex();
            if (ralriNex != null) {
                ralriNex.setListener(this);
                ralriNex.loadImages();
            }
        }
    }

    /*
    START INTERSTITIAL CONTROLLER INTERFACE
     */
    @Override
    public void showInterstitial() {
        onTapPromptReady(); // shows the interstitial if ready, otherwise the rate dialog or a cross ad
    }

    /*
    START CROSS AD LISTENER INTERFACE
     */
    @Override
    public void onImagesLoaded() {
        Log.d(tag, "onRalriNexLoaded");
        // ralriNex holds the dialog created most recently, whose images just finished loading.
        ralriNex.show(this);
    }

    @Override
    public void onImagesFailed() {
        Log.d(tag, "onRalriNexFailed");
    }

    @Override
    public void onDialogShown() {
        Log.d(tag, "onRalriNexShown");
        analytics.trackRalriNexShown();
    }

    @Override
    public void onCtaClicked() {
        Log.d(tag, "onRalriNexClicked");
        analytics.trackRalriNexClicked();
    }

    @Override
    public void onCancelClicked() {
        Log.d(tag, "onRalriNexCanceled");
        analytics.trackRalriNexCanceled();
    }

    @Override
    public void onDontShowAgain() {
        Log.d(tag, "onRalriNexDontShow");
        analytics.trackRalriNexDontShow();
    }

    /**
     * AppsFlyer conversion tracking
     */
    private void initAppsFlyer() {
        // Each callback forwards a map to analytics. When the library supplies null or an error
        // message, a one-entry map keyed by the callback name is built, so a failure message
        // "timeout" becomes {onInstallConversionFailure=timeout}.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                if (conversionData == null) {
                    conversionData = new HashMap<>();
                    conversionData.put("onInstallConversionDataLoaded", "no_data");
                }
                analytics.trackAppsFlyerConversion(conversionData);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Map<String, String> conversionData = new HashMap<>();
                conversionData.put("onInstallConversionFailure", errorMessage);
                analytics.trackAppsFlyerConversion(conversionData);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                if (conversionData == null) {
                    conversionData = new HashMap<>();
                    conversionData.put("onAppOpenAttribution", "no_data");
                }
                analytics.trackAppsFlyerConversion(conversionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Map<String, String> conversionData = new HashMap<>();
                conversionData.put("onAttributionFailure", errorMessage);
                analytics.trackAppsFlyerConversion(conversionData);
            }
        };

        // The listener is registered at init, before startTracking begins tracking for the
        // application.
        AppsFlyerLib.getInstance().init(getString(R.string.apps_flyer_dev_key),
                conversionListener, getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(this.getApplication());
    }

    /**
     * Initialize Firebase & Remote Config
     */
    private void initFirebase() {
        // initializeApp is called explicitly before getInstance, so remoteConfig can be obtained
        // during onCreate.
        FirebaseApp.initializeApp(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults from default_params answer every getString and getBoolean read until fetched
        // values are activated.
        remoteConfig.setDefaults(R.xml.default_params);

        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        // Developer mode is turned off here, so fetchRemoteConfig takes the one-hour cache
        // expiration rather than 0.
        remoteConfig.setConfigSettings(configSettings);

        fetchRemoteConfig();
    }

    /**
     * Fetch configs from Firebase
     */
    private void fetchRemoteConfig() {
        // In seconds: fetched values younger than 3600 (one hour) are reused instead of being
        // requested again.
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Passing this activity ties the completion listener to the activity's lifecycle.
        remoteConfig
                .fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activated values apply only to later reads, such as the next
                            // createRalriNex call; reads made earlier used the defaults.
                            remoteConfig.activateFetched();
                        } else {
                            Log.e(tag, "Failed to fetch remote configs!");
                        }
                    }
                });
    }

    /**
     * Builds a cross-ad dialog from remote config keys and returns null when the config cannot be
     * built.
     */
    private RalriNexDialog createRalriNex() {
        RalriNexConfig ralriNexConfig = null;
        try {
            // cross_ad_interval is stored as a string and parsed. A non-numeric value throws
            // NumberFormatException, a subclass of IllegalArgumentException, so it lands in the
            // catch below along with the builder's own argument errors.
            ralriNexConfig = new RalriNexConfig.Builder(
                    remoteConfig.getString("cross_ad_icon_url"),
                    remoteConfig.getString("cross_ad_title"),
                    remoteConfig.getString("cross_ad_redirect_link"))
                    .setMainImageUrl(remoteConfig.getString("cross_ad_main_img_url"))
                    .setDescription(remoteConfig.getString("cross_ad_description"))
                    .setCtaText(remoteConfig.getString("cross_ad_cta"))
                    .setCancelText(remoteConfig.getString("cross_ad_cancel"))
                    .setDontShowText(remoteConfig.getString("cross_ad_dont_show_again"))
                    .setShowAlways(remoteConfig.getBoolean("cross_ad_force_show"))
                    .setShowEvery(Integer.parseInt(remoteConfig.getString("cross_ad_interval")))
                    .setTargetPackage(remoteConfig.getString("cross_ad_package_name"))
                    .build();
        } catch (IllegalArgumentException ex) {
            Log.e(tag, "Couldn't create cross ad request!", ex);
        }

        // A config still null after the catch yields no dialog, which callers check for.
        return ralriNexConfig != null ? new RalriNexDialog(ralriNexConfig) : null;
    }

    /**
     * Sets up the Rate Me dialog and shows it if its conditions are met
     *
     * @return true if dialog is shown
     */
    private boolean showRateDialog() {
        // The message resource is formatted with the store name as its argument.
        StoreType store = StoreType.GOOGLEPLAY;
        String storeName = getString(R.string.app_store_name);

        String message = String.format(getString(R.string.my_rate_dialog_message), storeName);

        // The thresholds set here (0 install days, 2 launches, 2-day remind interval) are what
        // showRateDialogIfMeetsConditions checks against after monitor runs.
        AppRate.with(this)
                .setTitle(getString(R.string.my_rate_dialog_title))
                .setMessage(message)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setStoreType(store)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int rating) {
                        // The rating passed to the button listener is forwarded to analytics
                        // unchanged.
                        analytics.trackRateMe(rating);
                    }
                })
                .monitor();

        // Returns whether the dialog was actually shown; on false, callers fall back to the cross
        // ad.
        return AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Shows the new-questions panel under the tag "new_questions_fragment", replacing any earlier
     * instance with that tag.
     */
    private void showNewQuestionsFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A previous instance under the same tag is removed in the same transaction, so two panels
        // are never stacked.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("new_questions_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        NewQuestionFragment newQuestionFragment = NewQuestionFragment.newInstance();
        // Made non-cancelable before showing, so the user cannot dismiss the panel by pressing
        // back or tapping outside it.
        newQuestionFragment.setCancelable(false);
        newQuestionFragment.show(ft, "new_questions_fragment");

    }

}
