/*
 * Sends app and game events to several analytics libraries: Google Analytics through one tracker,
 * Firebase Analytics, Crashlytics Answers custom events, and AppsFlyer. The library clients are
 * static fields. The first constructor call creates them, and all later instances share them. Each
 * instance keeps only the application context, which it uses to resolve category, action and
 * screen names from string resources. Public track methods build these strings and pass them to
 * small private helpers, one per library. A handler must be constructed before any method runs,
 * because the static clients stay null until then.
 */
package de.bradelia.quiz.game.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import ru.millionair.quiz.game.R;

public class AnalyticsHandler {
    private static final String logTag = "AnalyticsHandler";
    /**
     * Shared by all instances; it stays null until the first constructor call, so logging before
     * that throws NullPointerException.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     *  Kanaele zum Teilen
     */
    public enum ShareMethod {
        /**
         * trackShare sends the constant's name, such as "WhatsApp", to every library.
         */
        Facebook, GlobalShare, Twitter, WhatsApp, Viber, VK
    }

    private static GoogleAnalytics googleAnalytics;
    /**
     * Every Google Analytics hit in this class goes through this one tracker, which is created
     * once for the property id in resources.
     */
    private static Tracker tracker;

    /**
     * Application context taken from the constructor argument; it is used only to look up string
     * resources and to pass to AppsFlyer.
     */
    private Context appContext;

    /**
     * Initialisiert Firebase Analytics und den Google-Analytics-Tracker
     * @param context Nutzungskontext
     */
    @SuppressWarnings("deprecation")
    public AnalyticsHandler(Context context) {


        appContext = context.getApplicationContext();

        // The null checks make initialisation run once per process. Later instances reuse the
        // existing clients, even if they get a different context.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
            // Hits are stored locally and dispatched every 60 seconds.
            googleAnalytics.setLocalDispatchPeriod(60);
        }
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(context.getString(R.string.analytics_property_id));
            tracker.a(true);
            tracker.c(true);
            tracker.b(true);
        }
    }

    /**
     * Lokales Tracking-Event: lokale Push-Nachricht gesetzt
     */
    public void sendLocalPushSetEvent() {
        // The set and start push events share one category and differ only in action. The same
        // pair is also sent to Answers as a custom attribute on the event named by fab_event_push.
        String category = appContext.getString(R.string.ga_category_local_push);
        String action = appContext.getString(R.string.ga_action_set_local_push);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());

        Answers.getInstance().logCustom(new CustomEvent(appContext.getString(R.string.fab_event_push)).putCustomAttribute(category, action));
    }

    /**
     * Lokales Tracking-Event: Start ueber eine lokale Push-Nachricht
     */
    public void sendLocalPushStartEvent() {
        String category = appContext.getString(R.string.ga_category_local_push);
        String action = appContext.getString(R.string.ga_action_push_start);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());

        Answers.getInstance().logCustom(new CustomEvent(appContext.getString(R.string.fab_event_push)).putCustomAttribute(category, action));
    }

    /**
     * Start eines neuen Spiels
     */
    public void trackNewGame() {
        sendGameStartEvent();
        logNewGame();
    }
    /**
     * The question number goes into the label as text, while trackQuitGame sends it as the numeric
     * event value.
     */
    public void trackDropOut(int questionNum) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        tracker.send(builder.setCategory(appContext.getString(R.string.ga_category_game_event)).setAction(appContext.getString(R.string.ga_action_drop_out)).
                setLabel(Integer.toString(questionNum)).build());
    }
    /**
     *  Aufgeben des Spiels
     * @param questionNum Eben die Nummer der aktuellen Frage
     * @param prize in unserer Waehrung
     */
    public void trackQuitGame(int questionNum, String prize) {
        // Google Analytics receives only the question number. Firebase receives both the stage and
        // the prize text.
        sendQuitGameEvent(questionNum);
        logQuitGame(questionNum, prize);
    }

    /**
     * Screen-View des Startbildschirms
     */
    public void trackStartScreen() {
        String screenName = appContext.getString(R.string.ga_start_screen);
        sendScreenView(screenName);
    }

    /**
     * Screen-View des Spielbildschirms
     */
    public void trackGameScreen() {
        String screenName = appContext.getString(R.string.ga_game_screen);
        sendScreenView(screenName);
    }

    /**
     * Screen-View an Google Analytics
     * @param screenName Name des Bildschirms
     */
    private void sendScreenView(String screenName) {
        // The screen name stays set on the shared tracker, so hits sent later carry it until
        // another screen view replaces it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Statistik zur Messung der Bewertungsdialoge
    public void trackRateMe(int rate) {

        // rate is expected to be a DialogInterface button constant: positive maps to rate now,
        // negative to no, and neutral to later. Any other value still sends both events, but with
        // a category only, no action and no Option attribute.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        String category = appContext.getString(R.string.ga_category_rate_me);
        CustomEvent fabricEvent = new CustomEvent(category);
        builder.setCategory(category);
        String action;
        if (rate == DialogInterface.BUTTON_POSITIVE) {
            action = appContext.getString(R.string.ga_action_rate_now);
            builder.setAction(action);
            fabricEvent.putCustomAttribute("Option", action);
        } else if (rate == DialogInterface.BUTTON_NEGATIVE) {
            action = appContext.getString(R.string.ga_action_no);
            builder.setAction(action);
            fabricEvent.putCustomAttribute("Option", action);
        } else if (rate == DialogInterface.BUTTON_NEUTRAL) {
            action = appContext.getString(R.string.ga_action_later);
            builder.setAction(action);
            fabricEvent.putCustomAttribute("Option", action);
        }
        tracker.send(builder.build());
        Answers.getInstance().logCustom(fabricEvent);
    }

    public void trackShare(ShareMethod shareMethod, String prize) {
        // The same name string from the enum goes to Answers as the share method, to Google
        // Analytics as the action, and to Firebase as the content type.
        logShareAnswers(shareMethod.toString());
        sendShareEvent(shareMethod.toString());
        logShare(shareMethod.toString(), prize);
    }

    /**
     * The four RalriNex track methods share the cross-ad category and differ only in action. Each
     * sends the pair to Answers, Google Analytics and Firebase.
     */
    public void trackRalriNexShown() {
        String category = appContext.getString(R.string.ga_category_cross_ad);
        String action = appContext.getString(R.string.ga_action_cross_ad_shown);

        logRalriNexFabric(category, action);
        logRalriNexGa(category, action);
        logRalriNexFirebase(category, action);
    }

    public void trackRalriNexClicked() {
        String category = appContext.getString(R.string.ga_category_cross_ad);
        String action = appContext.getString(R.string.ga_action_cross_ad_clicked);

        logRalriNexFabric(category, action);
        logRalriNexGa(category, action);
        logRalriNexFirebase(category, action);
    }

    public void trackRalriNexCanceled() {
        String category = appContext.getString(R.string.ga_category_cross_ad);
        String action = appContext.getString(R.string.ga_action_cross_ad_canceled);

        logRalriNexFabric(category, action);
        logRalriNexGa(category, action);
        logRalriNexFirebase(category, action);
    }

    public void trackRalriNexDontShow() {
        String category = appContext.getString(R.string.ga_category_cross_ad);
        String action = appContext.getString(R.string.ga_action_cross_ad_dont_show);

        logRalriNexFabric(category, action);
        logRalriNexGa(category, action);
        logRalriNexFirebase(category, action);
    }
    public void trackLevelUp(int level) {
        Bundle bundle = new Bundle();
        bundle.putLong("level", level);
        // Uses Firebase's predefined level-up event, with the level widened to a long parameter.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    public void trackRewardedVideoShown() {
        // A null bundle logs the event with no parameters.
        firebaseAnalytics.logEvent("rewarded_video_panel_shown", null);
    }

    public void trackRewardedVideoClicked() {
        firebaseAnalytics.logEvent("rewarded_video_btn_clicked", null);
    }

    /**
     * Spielende an Firebase
     * @param prize zum Spielergebnis
     */
    public void trackGameOver(String prize) {
        Bundle params = new Bundle();
        params.putString("money_won", prize);
        firebaseAnalytics.logEvent("game_over", params);
    }

    /**
     * Conversion-Daten von AppsFlyer als Custom-Event
     * @param conversionData Schluessel und Werte der Conversion
     */
    public void trackAppsFlyerConversion(Map<String, String> conversionData) {
        // Every key and value of the conversion map becomes one custom attribute of an event named
        // AFConversion. An empty map logs the event with no attributes.
        CustomEvent event = new CustomEvent("AFConversion");

        for (String key : conversionData.keySet()) {
            String data = conversionData.get(key);
            event.putCustomAttribute(key, data);
        }

        logFabricEvent(event);
        Answers.getInstance().logCustom(event);
    }

    /**
     * Anzeige einer Werbung an AppsFlyer
     * @param adUnit Werbetyp
     */
    public void trackAdView(String adUnit) {
        trackAppsFlyerEvent("af_ad_view", adUnit);
    }

    /**
     * Klick auf eine Werbung an AppsFlyer
     * @param adUnit Werbetyp
     */
    public void trackAdClick(String adUnit) {
        trackAppsFlyerEvent("af_ad_click", adUnit);
    }

    /**
     *  Werbe-Event an AppsFlyer
     * @param eventName Name des Events
     * @param adType Werbetyp
     */
    private void trackAppsFlyerEvent(String eventName, String adType) {
        // Each ad view or click goes to AppsFlyer with the ad type and the currency code from
        // getCurrency.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_adrev_ad_type", adType);
        eventValue.put("af_currency", getCurrency());
        AppsFlyerLib.getInstance().trackEvent(appContext, eventName, eventValue);
    }

    private void sendGameStartEvent() {
        tracker.send(new HitBuilders.EventBuilder().setCategory(appContext.getString(R.string.ga_category_game_event)).setAction(appContext.getString(R.string.ga_action_game_start)).build());
    }
    private void logNewGame() {
        firebaseAnalytics.logEvent("start_new_game", null);
    }

    /**
     * Aufgeben des Spiels an Google Analytics
     * @param questionNum Fragennummer beim Ausstieg
     */
    private void sendQuitGameEvent(int questionNum) {
        // The question number is sent as the event's numeric value rather than as a label.
        tracker.send(new HitBuilders.EventBuilder().setCategory(appContext.getString(R.string.ga_category_game_event)).
                setAction(appContext.getString(R.string.ga_action_quit_game)).setValue(questionNum).build());
    }

    /**
     * Aufgeben des Spiels an Firebase
     * @param questionNum Fragennummer
     * @param prize Gewinn beim Ausstieg
     */
    private void logQuitGame(int questionNum, String prize) {
        Bundle params = new Bundle();
        params.putInt("stage", questionNum);
        params.putString("money_won", prize);
        firebaseAnalytics.logEvent("quit_game", params);
    }

    private void logShareAnswers(String shareMethod) {
        Answers.getInstance().logShare(new ShareEvent().putMethod(shareMethod));
    }

    private void sendShareEvent(String shareMethod) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        // The ga_action_share string is used as the category here, and the share method name is
        // the action.
        builder.setCategory(appContext.getString(R.string.ga_action_share));
        builder.setAction(shareMethod);
        tracker.send(builder.build());
    }

    /**
     * Teilen an Firebase
     * @param shareMethod Kanal des Teilens
     * @param value geteilter Inhalt
     */
    private void logShare(String shareMethod, String value) {
        Bundle params = new Bundle();
        params.putString("content_type", shareMethod);
        // The prize text is sent as the item id.
        params.putString("item_id", value);
        firebaseAnalytics.logEvent("share", params);
    }

    private void logRalriNexGa(String category, String action) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        tracker.send(builder.build());
    }

    private void logRalriNexFabric(String category, String action) {
        CustomEvent fabricEvent = new CustomEvent(category);
        fabricEvent.putCustomAttribute("Option", action);
        Answers.getInstance().logCustom(fabricEvent);
    }

    @SuppressLint("LogNotTimber")
    private void logFabricEvent(CustomEvent event) {
    }

    private void logRalriNexFirebase(String category, String action) {
        // Event-Name aus Kategorie und Aktion, klein geschrieben
        String event = category + '_' + action;
        event = event.toLowerCase();
        firebaseAnalytics.logEvent(event, null);
    }

    /**
     *  Waehrung passend zur Sprachvariante
     * @return Waehrungskuerzel
     */
    private String getCurrency() {
        // Both comparisons are between fixed string literals: the first is false and the second is
        // true, so this method returns "RUB".
        String currency = "unknown";
        if ("ru".equals("de")) {
            currency = "EUR";
        } else if ("ru".equals("ru")) {
            currency = "RUB";
        }
        return currency;
    }

}
