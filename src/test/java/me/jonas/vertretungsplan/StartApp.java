package me.jonas.vertretungsplan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the host), with the stand-in plan server up: launches
 * SplashScreen as the launcher does, follows each activity that the app starts and prints what
 * the screen it ends on shows. Run with `mvn -q test -Dtest=StartApp`; the plain test run leaves
 * it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        for (Activity next = launchStarted(); next != null; next = launchStarted()) screen = next;
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(screen(screen.getWindow().getDecorView()));
    }
}
