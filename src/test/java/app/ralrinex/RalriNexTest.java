/*
 * Tests the RalriNex campaign dialog through its config builder and one show call per simulated
 * launch, telling a show apart by whether Robolectric's latest dialog changed. The builder must
 * reject each blank or null text, while the target package and the interval may be null or zero. A
 * campaign due every third launch shows on launches one and four, stays away after its
 * don't-show-again button until a forced config clears that, and stays away, even forced, while
 * its target package is installed.
 */
package app.ralrinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RalriNexTest {

    /**
     * Each test gets its own set-up activity, so the launch counting in one test starts from a
     * fresh instance.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** icon, main image, title, description, redirect, CTA, cancel, don't-show texts. */
    private static RalriNexConfig.Builder builder(String... f) {
        // Icon, title and redirect (f[0], f[2], f[4]) go to the constructor and the rest to
        // setters, so the order of f follows the javadoc above, not the constructor.
        return new RalriNexConfig.Builder(f[0], f[2], f[4]).setMainImageUrl(f[1]).setDescription(f[3])
                .setCtaText(f[5]).setCancelText(f[6]).setDontShowText(f[7]);
    }

    private static RalriNexConfig.Builder campaign() {
        return builder("file:/i.png", "file:/m.png", "Title", "Text", "https://example.org", "Go", "Later", "Never");
    }

    /** One launch's show, as StartActivity calls it once the images loaded: the dialog it showed, or null. */
    private AlertDialog launch(RalriNexConfig config) {
        Dialog before = ShadowDialog.getLatestDialog();
        new RalriNexDialog(config).show(activity);
        Dialog after = ShadowDialog.getLatestDialog();
        // Comparing against the dialog seen before the call separates a fresh show from a dialog
        // an earlier launch left behind.
        return after == before ? null : (AlertDialog) after;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void builderRejectsEachMissingTextButNotPackageOrInterval() {
        String[] ok = {"file:/i.png", "file:/m.png", "Title", "Text", "https://example.org", "Go", "Later", "Never"};
        for (int i = 0; i < ok.length; i++) {
            // Each of the eight fields is tried both empty and null, sixteen builds, and every one
            // must throw IllegalArgumentException.
            for (String blank : new String[] {"", null}) {
                String[] f = ok.clone();
                f[i] = blank;
                try {
                    builder(f).build();
                    fail("field " + i + " = \"" + blank + "\" accepted");
                } catch (IllegalArgumentException expected) {
                }
            }
        }
        // The same valid texts still build with a null target package and an interval of zero.
        assertNotNull(builder(ok).setTargetPackage(null).setShowEvery(0).build());
    }

    @Test
    public void dueEveryNthLaunchUntilDontShowAgainWhichForceOverrides() {
        RalriNexConfig everyThird = campaign().setShowEvery(3).build();
        boolean[] shown = new boolean[4];
        for (int i = 0; i < 4; i++) {
            AlertDialog d = launch(everyThird);
            shown[i] = d != null;
            if (d != null) click(d, Dialog.BUTTON_NEGATIVE); // cancel closes it
        }
        // With an interval of 3, the first launch shows, the next two are skipped and the fourth
        // shows again.
        assertArrayEquals(new boolean[] {true, false, false, true}, shown);

        RalriNexConfig everyLaunch = campaign().build();
        click(launch(everyLaunch), Dialog.BUTTON_NEUTRAL); // don't show again
        assertNull(launch(everyLaunch));
        AlertDialog forced = launch(campaign().setShowAlways(true).setShowEvery(0).build());
        // The forced campaign, even with an interval of 0, shows but hides its don't-show-again
        // button.
        assertEquals(View.GONE, forced.getButton(Dialog.BUTTON_NEUTRAL).getVisibility());
        click(forced, Dialog.BUTTON_NEGATIVE);
        assertNotNull(launch(everyLaunch)); // forcing undid "don't show again"
    }

    @Test
    public void installedTargetPackageKeepsItAwayEvenWhenForced() {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        // Registers the package with Robolectric's package manager so the dialog finds it
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertNull(launch(campaign().setTargetPackage("org.example.other").setShowAlways(true).build()));
        // A target package that is not installed does not block the show.
        assertNotNull(launch(campaign().setTargetPackage("org.example.absent").build()));
    }
}
