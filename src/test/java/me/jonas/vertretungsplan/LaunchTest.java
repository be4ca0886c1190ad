/*
 * Checks what SplashScreen does at launch for each login state: with no login it opens
 * LoginActivity and finishes; logged in it downloads the plan of the stored grade and opens
 * MainActivity; an old login flag in the separate preferences file is carried over once; and an
 * offline device or a closed, failing or silent server leaves MainActivity in offline mode on the
 * stored plan. Started activities are followed with launchStarted and downloads waited for with
 * settle.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void notLoggedInOpensLoginAndFinishesSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Finishing happens already during setup, before any looper run.
        assertTrue(splash.isFinishing());
        assertTrue(launchStarted() instanceof LoginActivity);
    }

    @Test
    public void loggedInDownloadsPlanOfGradeAndOpensMain() throws Exception {
        preferences().edit().putBoolean(SplashScreen.LOGINSTATUS, true).putString(SplashScreen.CLASS, "6b").commit();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Read before settle, while the download is still pending, so the loading text is still
        // shown.
        assertEquals("Lade Vertretungsplan...", ((TextView) splash.get().findViewById(R.id.loaderText)).getText().toString());
        settle();
        String stored = stored();
        // The stored file holds 6b rows and no 5a rows, so the plan is filtered to the grade
        // before it is written.
        assertTrue(stored.contains("\"grade\":\"6b\"") && !stored.contains("\"grade\":\"5a\""));
        assertTrue(launchStarted() instanceof MainActivity);
    }

    @Test
    public void oldLoginFlagIsCarriedOverOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the old preferences file holds the flag; the default preferences start without it.
        app.getSharedPreferences(SplashScreen.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SplashScreen.LOGINSTATUS, true).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        settle();
        assertTrue(preferences().getBoolean(SplashScreen.LOGINSTATUS, false));
        // The SWITCHED marker in the old file records that the carry-over was done.
        assertTrue(app.getSharedPreferences(SplashScreen.PREFERENCES, Context.MODE_PRIVATE).getBoolean("SWITCHED", false));
        assertTrue(launchStarted() instanceof MainActivity);

        // Once carried over, the old flag no longer counts: a logout stays a logout.
        preferences().edit().putBoolean(SplashScreen.LOGINSTATUS, false).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(launchStarted() instanceof LoginActivity);
    }

    @Test
    public void offlineOrClosedOpensMainInOfflineModeOnStoredPlan() throws Exception {
        // The first, online start stores a plan for the offline start to fall back on.
        startLoggedIn();
        setOnline(false);
        Activity main = startLoggedIn();
        assertTrue(main instanceof MainActivity);
        assertTrue(screen(main.getWindow().getDecorView()).contains("Offline-Modus"));
        assertTrue(screen(main.getWindow().getDecorView()).contains("Mo., 14.12.2026"));

        setOnline(true);
        setPlan(sample().replace("\"closed\": false", "\"closed\": true"));
        // Offline mode is a static flag that outlives the previous start, so it is cleared by hand
        // before each case that must set it again.
        ReplacementManager.setOfflineMode(false);
        main = startLoggedIn();
        assertTrue(ReplacementManager.isOfflineMode());
        assertTrue(screen(main.getWindow().getDecorView()).contains("Mo., 14.12.2026"));
        // Nothing else was started after MainActivity.
        assertNull(launchStarted());

        // An HTTP error status, then a server that takes the connection but never answers.
        setPlan("{");
        ReplacementManager.setOfflineMode(false);
        assertTrue(startLoggedIn() instanceof MainActivity);
        assertTrue(ReplacementManager.isOfflineMode());
        // The port is held open but never answers, so this start has to give up by itself within
        // settle's limit and still reach MainActivity.
        withSilentServer(() -> {
            ReplacementManager.setOfflineMode(false);
            assertTrue(startLoggedIn() instanceof MainActivity);
            assertTrue(ReplacementManager.isOfflineMode());
        });
    }
}
