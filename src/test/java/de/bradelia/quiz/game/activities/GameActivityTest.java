/*
 * Plays GameActivity through the Play helpers, which tap views, advance the main looper in 16 ms
 * frames and read the Game held by the game fragment to learn the right answer. Tests cover
 * reaching the game from StartActivity, the fifteen-stage prize ladder, wrong answers with and
 * without a rewarded-video second chance, the three lifelines, the money-tree drawer, quitting,
 * sharing from the game-over dialog and the game interstitial cycle. Dialogs are found by fragment
 * tag and count only while showing.
 */
package de.bradelia.quiz.game.activities;

import static de.bradelia.quiz.game.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.QuestionProvider;

import com.mopub.mobileads.MoPubRewardedVideos;

import data.Question;

import de.bradelia.quiz.game.model.Answer;
import de.bradelia.quiz.game.model.Game;

import gameserver.StandInGameServer;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.millionair.quiz.game.R;
import ru.millionair.quiz.game.StandInSetup;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapToStartOpensTheGameScreen() throws Exception {
        StandInGameServer server = StandInSetup.startServer();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Five seconds of frames let the start screen settle before the tap.
        run(start, 5000);
        tap(start, null, R.id.start_fragment_id, 500);
        GameActivity a = Robolectric.buildActivity(GameActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        server.stop();
        Game g = game(a);
        // The shown question is looked up by id so its text, difficulty and answers can be
        // compared with the screen.
        Question q = new QuestionProvider(a).getQuestionById(g.getQuestionId());
        assertEquals(q.text, shown(a, R.id.question_textView_id));
        // The first question is of difficulty 1.
        assertEquals(1, q.difficulty);
        // answer1 is the correct answer; the set comparison below only checks that all four
        // answers are on the buttons, in any order.
        assertEquals(q.answer1, button(a, right(g)).getText().toString());
        Set<String> texts = new HashSet<>();
        for (Answer x : EnumSet.range(Answer.A, Answer.D)) texts.add(button(a, x).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(q.answer1, q.answer2, q.answer3, q.answer4)), texts);
        // Before any answer the prize shown is that of stage 0.
        assertEquals(prize(a, 0), shown(a, R.id.prize_textView_id));
        // All three lifelines start clickable.
        for (int id : new int[] {R.id.fifty_fifty_button_id, R.id.audience_button_id, R.id.phone_button_id}) {
            assertTrue(a.findViewById(id).isClickable());
        }
    }

    @Test
    public void rightAnswersClimbTheLadderAndFifteenWin() {
        GameActivity a = start();
        Game g = game(a);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout_id);
        for (int stage = 1; stage <= 15; stage++) {
            Answer x = right(g);
            // 950 ms after the tap the stage has already been counted.
            answer(a, x, 950);
            assertEquals(stage, g.getStageLevel());
            // The fifteenth right answer is the win, so the drawer checks stop there and the
            // game-over dialog is checked instead.
            if (stage == 15) break;
            // Right after the answer the button carries a GradientDrawable; 1500 ms later its
            // colour must be 0xFF2E7D32.
            assertTrue(button(a, x).getBackground() instanceof GradientDrawable);
            run(a, 1500);
            assertEquals(0xFF2E7D32, ((GradientDrawable) button(a, x).getBackground()).getColor().getDefaultColor());
            // Each right answer opens the money-tree drawer on the right; tapping it closes it and
            // the next prize and question show.
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            tap(a, null, R.id.navigation_drawer, 500);
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            assertEquals(prize(a, stage), shown(a, R.id.prize_textView_id));
            assertEquals(g.getQuestion(), shown(a, R.id.question_textView_id));
        }
        // After the win the game-over dialog must contain the stage-15 prize and the won header,
        // with confetti shown.
        run(a, 500);
        DialogFragment over = dialog(a, "gameOver");
        String text = text(over.getView());
        assertTrue(text, text.contains(prize(a, 15)) && text.contains(a.getString(R.string.won_header)));
        assertTrue(over.getView().findViewById(R.id.confetti_layout_id).isShown());
    }

    @Test
    public void wrongAnswerWithoutVideoEndsAtTheCheckpoint() {
        // With no rewarded video loading, a wrong answer offers no second chance and goes straight
        // to game over.
        MoPubRewardedVideos.loadFills = false;
        GameActivity a = start();
        climb(a, 1);
        Answer wrong = wrong(game(a));
        answer(a, wrong, 3500);
        // The wrong button turns 0xFFC62828 and the game-over text holds the lost message.
        assertEquals(0xFFC62828, ((GradientDrawable) button(a, wrong).getBackground()).getColor().getDefaultColor());
        String text = text(dialog(a, "gameOver").getView());
        assertTrue(text, text.contains(a.getString(R.string.lost_msg)));
    }

    @Test
    public void secondChanceYesResumesTheSameQuestion() {
        GameActivity a = start();
        Game g = game(a);
        String question = g.getQuestion();
        Answer wrong = wrong(g);
        // 1600 ms after the wrong answer the second-chance dialog is showing.
        answer(a, wrong, 1600);
        tap(a, dialog(a, "second_chance_fragment"), R.id.yes_button_id, 200);
        // The toast and the resumed question are checked only after window focus returns, as it
        // does when the video closes.
        a.onWindowFocusChanged(true);
        assertEquals(a.getString(R.string.rv_watched), ShadowToast.getTextOfLatestToast());
        assertEquals(question, g.getQuestion());
        // The wrong answer is excluded from the same question, and the right one then reaches
        // stage 1.
        assertEquals(Arrays.asList(wrong), question(g).getExcludedAnswers());
        answer(a, right(g), 1000);
        assertEquals(1, g.getStageLevel());
    }

    @Test
    public void secondChanceNoOrAnEarlyClosedVideoEndTheGame() {
        // First round: "no"; second: "yes" with a video that does not complete. Both must end in
        // game over, only the second with the aborted toast.
        for (boolean no : new boolean[] {true, false}) {
            MoPubRewardedVideos.videoCompletes = false;
            GameActivity a = start();
            answer(a, wrong(game(a)), 1600);
            tap(a, dialog(a, "second_chance_fragment"), no ? R.id.no_button_id : R.id.yes_button_id, 200);
            a.onWindowFocusChanged(true);
            run(a, 1600);
            assertEquals(no ? null : a.getString(R.string.rv_aborted), ShadowToast.getTextOfLatestToast());
            assertNotNull(dialog(a, "gameOver"));
            // Clearing toasts keeps the first round's state from reaching the second round's
            // check.
            ShadowToast.reset();
        }
    }

    @Test
    public void lifelinesWorkOnce() {
        GameActivity a = start();
        Game g = game(a);
        Answer right = right(g);
        // Fifty-fifty hides exactly two answer buttons, never the right one.
        tap(a, null, R.id.fifty_fifty_button_id, 1000);
        int hidden = 0;
        for (Answer x : EnumSet.range(Answer.A, Answer.D)) hidden += button(a, x).isShown() ? 0 : 1;
        assertEquals(2, hidden);
        assertTrue(button(a, right).isShown());
        tap(a, null, R.id.audience_button_id, 1500);
        DialogFragment audience = dialog(a, "audience_fragment");
        // Each bar reads like "40%"; all shares must sum to 100, the right answer must hold the
        // top share, and hidden answers get 0.
        int sum = 0, top = 0, rightShare = 0;
        int[] bars = {R.id.audience_bar_a_text_id, R.id.audience_bar_b_text_id, R.id.audience_bar_c_text_id, R.id.audience_bar_d_text_id};
        for (int i = 0; i < 4; i++) {
            TextView bar = audience.getView().findViewById(bars[i]);
            // getGlobalVisibleRect returns true only for a bar actually on screen.
            assertTrue(bar.getGlobalVisibleRect(new Rect()));
            int share = Integer.parseInt(bar.getText().toString().replace("%", ""));
            sum += share;
            top = Math.max(top, share);
            if (i == right.ordinal()) rightShare = share;
            if (!button(a, Answer.values()[i]).isShown()) assertEquals(0, share);
        }
        assertEquals(100, sum);
        assertEquals(top, rightShare);
        // Id 0 taps the centre of the dialog's own view, which must close it.
        tap(a, audience, 0, 100);
        assertNull(dialog(a, "audience_fragment"));
        tap(a, null, R.id.phone_button_id, 500);
        DialogFragment phone = dialog(a, "phone_fragment");
        assertNotNull(((ImageView) phone.getView().findViewById(R.id.phone_celeb_image_id)).getDrawable());
        String said = text(phone.getView());
        // The phone dialog's text contains the right letter, a colon and the option text in upper
        // case.
        assertTrue(said, said.contains(right + ": " + g.getOptionText(right).toUpperCase()));
        tap(a, phone, 0, 100);
        assertNull(dialog(a, "phone_fragment"));
        // Each used lifeline is no longer clickable, and tapping it again opens no dialog.
        for (int id : new int[] {R.id.fifty_fifty_button_id, R.id.audience_button_id, R.id.phone_button_id}) {
            assertFalse(a.findViewById(id).isClickable());
            tap(a, null, id, 500);
        }
        assertNull(dialog(a, "audience_fragment"));
        assertNull(dialog(a, "phone_fragment"));
        // Only fifty-fifty's two exclusions remain; the other lifelines added none.
        assertEquals(2, question(g).getExcludedAnswers().size());
    }

    @Test
    public void edgeButtonOpensTheMoneyTree() {
        GameActivity a = start();
        climb(a, 1);
        // The edge button opens the drawer, whose text must list every stage next to its prize.
        tap(a, null, R.id.nav_drawer_edge_id, 500);
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout_id)).isDrawerOpen(Gravity.RIGHT));
        String tree = text(a.findViewById(R.id.navigation_drawer));
        for (int stage = 1; stage <= 15; stage++) {
            // text() ends each text with "|", so the stage number must be immediately followed by
            // its prize.
            assertTrue(tree, tree.contains(stage + "|" + prize(a, stage) + "|"));
        }
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.navigation_drawer)).getChildAt(0);
        assertTrue(row.getChildAt(0).isShown());
    }

    /**
     * Sends a back key press, down then up, to the dialog if given, otherwise to the activity.
     */
    private static void back(android.app.Dialog d, Activity a) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) d.dispatchKeyEvent(e); else a.dispatchKeyEvent(e);
        }
    }

    @Test
    public void quitButtonAndBackAskAndEndWithTheCurrentPrize() {
        GameActivity a = start();
        // Back without a dialog opens the quit dialog with the current prize, stage 0.
        back(null, a);
        run(a, 300);
        DialogFragment quit = dialog(a, "quit_fragment");
        assertTrue(text(quit.getView()).contains(a.getString(R.string.leave_text, prize(a, 0))));
        // "No" closes it and the game goes on.
        tap(a, quit, R.id.no_button_id, 300);
        assertNull(dialog(a, "quit_fragment"));
        assertFalse(a.isFinishing());
        tap(a, null, R.id.quit_button_id, 300);
        // The quit button asks the same question; "yes" ends with the stage-0 prize passed to the
        // game-over dialog.
        tap(a, dialog(a, "quit_fragment"), R.id.yes_button_id, 1600);
        assertEquals(prize(a, 0), dialog(a, "gameOver").getArguments().getString("prize"));
    }

    @Test
    public void gameOverSharesAndFinishes() {
        GameActivity a = start();
        climb(a, 1);
        // After one right answer, quitting counts as a win with the stage-1 prize.
        tap(a, null, R.id.quit_button_id, 300);
        tap(a, dialog(a, "quit_fragment"), R.id.yes_button_id, 1600);
        DialogFragment over = dialog(a, "gameOver");
        String text = text(over.getView());
        assertTrue(text, text.contains(a.getString(R.string.won_header)) && text.contains(prize(a, 1)));
        // With none of the share apps installed, the three app share buttons are hidden.
        for (int id : new int[] {R.id.share_button_01, R.id.share_button_02, R.id.share_button_03}) {
            assertFalse(over.getView().findViewById(id).isShown());
        }
        // The global share button starts a chooser whose wrapped intent carries the share text
        // with the prize and the store link.
        tap(a, over, R.id.global_share_button, 100);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(R.string.default_share_text, prize(a, 1)) + "\n" + a.getString(R.string.app_store_link),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Tapping the game-over dialog's view finishes the activity.
        tap(a, over, 0, 100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareButtonsOfInstalledAppsSendToThem() {
        MoPubRewardedVideos.loadFills = false;
        // Installed in this order; share buttons 01 to 03 must target them in the same order.
        String[] apps = {"com.viber.voip", "com.whatsapp", "com.vkontakte.android"};
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GameActivity a = start();
        answer(a, wrong(game(a)), 3500);
        DialogFragment over = dialog(a, "gameOver");
        int[] buttons = {R.id.share_button_01, R.id.share_button_02, R.id.share_button_03};
        for (int i = 0; i < 3; i++) {
            tap(a, over, buttons[i], 100);
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            // A lost game shares the no-prize text.
            assertEquals(a.getString(R.string.default_share_text_no_prize) + "\n" + a.getString(R.string.app_store_link),
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void gameInterstitialShowsEveryAdCycleGamesFromTheFirstTrigger() {
        // Ad cycle 3 with first trigger 1: of four games, the interstitial must show after games 1
        // and 4, giving "14".
        MoPubRewardedVideos.loadFills = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SettingsHandler_adcycle", 3).putInt("SettingsHandler_firstAdTrigger", 1).commit();
        StringBuilder shown = new StringBuilder();
        for (int n = 1; n <= 4; n++) {
            GameActivity a = start();
            answer(a, wrong(game(a)), 3500);
            // Logs are cleared after the answer, so only the interstitial shown on closing this
            // game is counted.
            ShadowLog.clear();
            DialogFragment over = dialog(a, "gameOver");
            // Even games close by tapping the dialog and odd ones by back, so both ways of closing
            // count toward the cycle.
            if (n % 2 == 0) tap(a, over, 0, 200); else back(over.getDialog(), a);
            run(a, 200);
            assertTrue(a.isFinishing());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPubInterstitial")) {
                if (item.msg.startsWith("show standin-game-interstitial")) shown.append(n);
            }
        }
        assertEquals("14", shown.toString());
    }
}
