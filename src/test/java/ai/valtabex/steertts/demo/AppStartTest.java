/*
 * Drives the launcher activity under Robolectric: each test resets process-wide state, builds
 * MainActivity from the manifest's launch intent, then finds and taps views by their visible text
 * or content description. Robolectric only records the activities an activity starts, so the
 * helper next() takes each recorded intent and builds that activity by hand. The "onboarded" flag
 * in the "ui" preferences decides whether the first-run tour starts over the tabs.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubs.net.StandIns;

/** The launcher's jobs: tabs, the settings button, the first-run tour, the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        StandIns.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The "tab" extra on the launch intent picks the tab shown first; here the voices tab's text
     * shows and the default tab's does not.
     */
    @Test public void launcherWithVoicesExtraShowsVoicesTab() {
        onboarded();
        Intent launch = launcher();
        launch.putExtra("tab", "voices");
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(shows(main, "Choose a voice"));
        assertFalse(shows(main, "Voice games"));
        // The tour has been seen: nothing starts over the tabs.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * Walks from the tabs through Settings to the privacy screen, each hop taking the intent the
     * previous activity started.
     */
    @Test public void tabsAndSettingsButtonOpenTheirScreens() {
        onboarded();
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        assertTrue(shows(main, "Voice games"));
        tap(main, "Assistant");
        assertTrue(shows(main, "Speaks up when"));
        assertFalse(shows(main, "Voice games"));

        tap(main, "Settings");
        Activity settings = next(main, SettingsActivity.class);
        assertTrue(shows(settings, "Your data"));
        tap(settings, "Your data");
        Activity privacy = next(settings, PrivacyActivity.class);
        assertTrue(shows(privacy, "Your data stays on your phone"));
    }

    /**
     * With no onboarded flag the launcher starts the tour, and finishing the tour records that it
     * is done and sends an intent back to MainActivity.
     */
    @Test public void firstRunTourEndsOnAssistantTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        Activity tour = next(main.get(), OnboardingActivity.class);
        assertTrue(shows(tour, "Meet Steer"));
        tap(tour, "\u25B6  Hear it");
        assertTrue(Announcer.get(app).speaking());
        // Stops the speech the play button started so it does not run on through the rest of the
        // test.
        Announcer.get(app).stop();

        // Two Next taps reach the page whose button ends the tour.
        tap(tour, "Next");
        tap(tour, "Next");
        tap(tour, "Set up the assistant");
        assertTrue(tour.isFinishing());
        assertTrue(OnboardingActivity.done(app));
        Intent back = Shadows.shadowOf(tour).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP + SINGLE_TOP: the MainActivity under the tour takes the intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Takes the waiting main activity through onNewIntent and back to resumed, as happens when
        // that intent lands on it; the assistant tab must then be the one shown.
        main.pause().stop().newIntent(back).restart().resume();
        assertTrue(shows(main.get(), "Speaks up when"));
        assertFalse(shows(main.get(), "Voice games"));
    }

    /** The launcher intent, as the manifest declares it. */
    private Intent launcher() {
        // Checks that the manifest's launcher resolves to MainActivity, so every test starts where
        // a user would.
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(i);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * commit() finishes the write before returning, so the activity built next sees the flag.
     */
    private void onboarded() {
        app.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
    }

    /** Starts the activity the given one asked for, after checking which it is. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // Each call takes the next recorded intent off the queue; null means nothing was started.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // Built from the recorded intent itself, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    private static boolean shows(Activity a, String text) {
        // find() skips views that are not visible, so text on a hidden tab counts as not shown.
        return CommandsTest.find(a.getWindow().getDecorView(), text) != null;
    }

    /** Taps the visible view with that text or description, or the row around it that takes taps. */
    private static void tap(Activity a, String label) {
        View v = CommandsTest.find(a.getWindow().getDecorView(), label);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(label, v);
        v.performClick();
        // Runs the work the click posted to the main thread before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }
}
