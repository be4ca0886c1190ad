/*
 * Walks the three-page first-start guide as a logged-in user: checks the greeting, types a grade
 * on the second page and sees it reach the preferences at once, then finishes the guide and
 * follows SplashScreen to MainActivity to check that the plan shown is the one of that grade.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {

    @Test
    public void gradeEnteredInGuideIsTheOneWhosePlanOpens() throws Exception {
        preferences().edit().putBoolean(SplashScreen.LOGINSTATUS, true).commit();
        FirstStartActivity guide = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.first_start_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(screen(pager).contains("Willkommen!"));

        pager.setCurrentItem(1);
        // settle runs the main looper, so the page change and the page's fragment view are in
        // place before the grade field is looked up.
        settle();
        ((EditText) guide.findViewById(R.id.first_start_grade)).setText("6b");
        assertEquals("6b", preferences().getString(SplashScreen.CLASS, null));

        pager.setCurrentItem(2);
        settle();
        guide.findViewById(R.id.first_start_finish).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(launchStarted() instanceof SplashScreen);
        // The splash's download ended inside the previous launchStarted, whose settle waited for
        // it, so its start of MainActivity is already recorded.
        Activity main = launchStarted();
        assertTrue(main instanceof MainActivity);
        String shown = screen(main.getWindow().getDecorView());
        // With no grade stored, MainScreenTest shows "entfällt" and no "EVA"; the reverse here
        // shows that the 6b plan was loaded.
        assertTrue(shown.contains("EVA"));
        assertFalse(shown.contains("entfällt"));
    }
}
