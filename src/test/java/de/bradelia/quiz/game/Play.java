package de.bradelia.quiz.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mopub.mobileads.MoPubRewardedVideos;

import data.Question;
import de.bradelia.quiz.game.activities.GameActivity;
import de.bradelia.quiz.game.model.Answer;
import de.bradelia.quiz.game.model.Game;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import org.robolectric.Robolectric;

import ru.millionair.quiz.game.R;
import ru.millionair.quiz.game.StandInSetup;

/** Drives the game screen in Robolectric like a device: frames drawn, the right answer read from the Game. */
public final class Play {
    public static final int[] BUTTONS = {R.id.btn_answer_a, R.id.btn_answer_b, R.id.btn_answer_c, R.id.btn_answer_d};

    /** Resets the stand-ins' static switches and the static ad counter that outlive a test. */
    public static void reset() {
        StandInSetup.resetSwitches();
        ((Set<?>) get(MoPubRewardedVideos.class, null, "loaded")).clear();
        try {
            Field f = GameActivity.class.getDeclaredField("adCounter");
            f.setAccessible(true);
            f.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static GameActivity start() {
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        run(a, 100);
        return a;
    }

    static Object get(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Game game(FragmentActivity a) {
        return (Game) get(de.bradelia.quiz.game.fragments.GameActivityFragment.class,
                a.getSupportFragmentManager().findFragmentById(R.id.fragment_game_id), "game");
    }

    public static Question question(Game g) {
        return (Question) get(Game.class, g, "currentQuestion");
    }

    public static Answer right(Game g) {
        return question(g).getCorrectAnswer();
    }

    public static Answer wrong(Game g) {
        return right(g) == Answer.A ? Answer.B : Answer.A;
    }

    public static Button button(Activity a, Answer x) {
        return a.findViewById(BUTTONS[x.ordinal()]);
    }

    /** Runs the clock for ms, a frame each 16 ms, drawing the activity and its shown dialogs. */
    public static void run(FragmentActivity a, long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw(a.getWindow().getDecorView());
            for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    draw(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
    }

    /** Draws the window like a frame on a device, so layout-driven callbacks run. */
    public static void draw(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The shown dialog fragment of that tag, or null. */
    public static DialogFragment dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /** A finger's tap at the centre of the view of that id (0: the dialog's view), through the window of d or a. */
    public static void tap(FragmentActivity a, DialogFragment d, int id, long ms) {
        View v = d == null ? a.findViewById(id) : id == 0 ? d.getView() : d.getView().findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            if (d == null) a.dispatchTouchEvent(e); else d.getDialog().dispatchTouchEvent(e);
        }
        run(a, ms);
    }

    /** Every shown text below v, joined by "|". */
    public static String text(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    public static String prize(Context c, int stage) {
        return c.getString(c.getResources().getIdentifier(String.format("prize_at_stage%02d", stage), "string",
                c.getPackageName()), c.getString(R.string.local_currency_symbol));
    }

    /** Answers right n times, each time closing the money-tree drawer that opens. */
    public static void climb(FragmentActivity a, int n) {
        for (int i = 0; i < n; i++) {
            answer(a, right(game(a)), 2500);
            tap(a, null, R.id.navigation_drawer, 500);
        }
    }

    /** Answers through the button and waits for the select animation and the result. */
    public static void answer(FragmentActivity a, Answer x, long ms) {
        tap(a, null, BUTTONS[x.ordinal()], ms);
    }
}
