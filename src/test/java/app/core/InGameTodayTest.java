/*
 * Checks that SettingsHandler's played-today mark, set at the very start of a UTC day, still holds
 * one millisecond before the next UTC midnight and lapses exactly at it.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core") // SettingsHandler then reads the clock SystemClock sets
public class InGameTodayTest {

    @Test
    public void playedTodayLastsUntilUtcMidnight() {
        // Twenty thousand whole days after the epoch, 1,728,000,000,000 ms, so midnight lies
        // exactly on a UTC day boundary and midnight - day is the start of the previous UTC day.
        long day = 86_400_000L, midnight = day * 20_000;
        SettingsHandler settings = new SettingsHandler(RuntimeEnvironment.getApplication());
        SystemClock.setCurrentTimeMillis(midnight - day); // played at 00:00 of the day before
        settings.markInGameToday();
        SystemClock.setCurrentTimeMillis(midnight - 1);
        assertTrue(settings.isInGameToday());
        SystemClock.setCurrentTimeMillis(midnight);
        assertFalse(settings.isInGameToday());
    }
}
