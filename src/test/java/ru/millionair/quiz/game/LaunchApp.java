package ru.millionair.quiz.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.bradelia.quiz.game.Play;

import gameserver.StandInGameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a person would, in Robolectric, its host: starts the stand-in game server, points
 * the app's server settings at it, launches the manifest's LAUNCHER activity, runs the main looper and
 * draws frames like a device, and prints what every window shows. -Dtaps=id,id,... touches each view
 * (by id name) of the top window at its centre, follows the activities the app starts, and prints the
 * screen after each tap. -Dlog=true also prints the app's log. Not matched by surefire's includes:
 * run with mvn -q test -Dtest=LaunchApp [-Dtaps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private boolean dialogOnTop;

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        StandInGameServer server = StandInSetup.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        start(intent);
        run(6000);
        print("after start");
        String taps = System.getProperty("taps", "");
        for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
            tap(name.trim());
            run(3000);
            print("after tap on " + name.trim());
        }
        server.stop();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Runs the clock for ms like a device: a frame each 16 ms, starting the activities asked for,
     * destroying finished ones, and moving the window focus between the activity and its dialogs.
     */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View root : windows()) Play.draw(root);
            Thread.sleep(1); // lets the app's network threads reach the local server in real time
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).get().isFinishing()) activities.remove(i).pause().stop().destroy();
            }
            if (dialogOnTop == dialogs().isEmpty()) {
                dialogOnTop = !dialogOnTop;
                activities.get(activities.size() - 1).windowFocusChanged(!dialogOnTop);
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                } else {
                    System.out.println("--- started " + next);
                }
            }
        }
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    /** A finger's touch: down and up at the centre of the view, sent through its window. */
    private void tap(String name) {
        List<Dialog> dialogs = dialogs();
        Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view '" + name + "' in the top window");
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            if (dialog != null) dialog.dispatchTouchEvent(event); else top().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print(String when) {
        Activity activity = top();
        System.out.println("=== " + when + ": " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog d : dialogs()) {
            System.out.println("=== dialog " + d.getClass().getSimpleName());
            print(d.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== last toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static void print(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                && v.getGlobalVisibleRect(new Rect())) {
            String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + "\"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
