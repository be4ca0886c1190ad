/*
 * Checks MainActivity after a logged-in start on the sample plan: the grouped replacement list and
 * its card colours, the card-less style, the details dialog, swipe-to-refresh online, offline and
 * on errors, the news and dates tabs, and the drawer, options menu and back key. The h2000dp
 * qualifier makes the window tall enough for the lists to lay out all their rows, so screen and
 * row find them among the RecyclerView's children.
 */
package me.jonas.vertretungsplan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.io.File;
import java.nio.file.Files;

import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainScreenTest extends AppTestBase {

    private MainActivity main;

    /**
     * All visible texts of the whole window, one per line, so checks can test both content and
     * order.
     */
    private String shown() {
        return screen(main.getWindow().getDecorView());
    }

    /**
     * Only rows the RecyclerView has laid out are children, which the tall screen ensures; the
     * first row containing the text is returned, and a miss fails the test at once.
     */
    private View row(String text) {
        RecyclerView list = ReplacementFragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screen(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Resolves a colour resource, so expected values come from the same resources the app uses.
     */
    private int color(int id) {
        return main.getResources().getColor(id);
    }

    @Test
    public void listShowsDaysGroupedCardsInCategoryColoursAndFooter() throws Exception {
        main = (MainActivity) startLoggedIn();
        String shown = shown();
        // Order is checked by index: the Monday header precedes the cancelled row, and Tuesday has
        // no rows, so its header is directly followed by the empty-day text and the footer.
        assertTrue(shown.indexOf("Mo., 14.12.2026") < shown.indexOf("entfällt"));
        assertTrue(shown.indexOf("Di., 15.12.2026\nKeine Vertretungen für diesen Tag\nAlle Angaben ohne Gewähr") > 0);
        // The EVA row, shown for grade 6b in FirstStartTest, is left out with no grade stored.
        assertFalse(shown.contains("EVA"));
        View cancelled = row("entfällt").findViewById(R.id.frame);
        // With cards on, the category colour sits on layer 1 of the frame's LayerDrawable, a
        // GradientDrawable; r1 is the colour of the cancelled row.
        assertEquals(color(R.color.r1), ((GradientDrawable) ((LayerDrawable) cancelled.getBackground()).getDrawable(1)).getColor().getDefaultColor());
        // Cards also get the default card elevation and white representative text.
        assertEquals(main.getResources().getDimension(R.dimen.cardview_default_elevation), cancelled.getElevation(), 0);
        assertEquals(main.getResources().getColor(android.R.color.white), ((TextView) row("entfällt").findViewById(R.id.item_representative)).getCurrentTextColor());
    }

    @Test
    public void withCardsOffRowsAreFlatWithColourOnIndicator() throws Exception {
        // Set before startLoggedIn, so it is in place when the list is first built.
        preferences().edit().putBoolean("cards_enabled", false).commit();
        main = (MainActivity) startLoggedIn();
        // Without cards only the indicator is coloured: r6 for the teacher swap, and 0, fully
        // transparent, for the plain row of period 5 with Kra.
        assertEquals(color(R.color.r6), ((ColorDrawable) row("Lehrertausch").findViewById(R.id.indicator).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row("5\nKra").findViewById(R.id.indicator).getBackground()).getColor());
    }

    @Test
    public void tappingCardOpensDetailsDialog() throws Exception {
        main = (MainActivity) startLoggedIn();
        // The dialog is shown through the main looper, hence settle before reading the latest
        // dialog.
        row("Raumtausch").performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String details = screen(dialog.getWindow().getDecorView());
        assertTrue(details.startsWith("Vertretung\n"));
        // Labels and values alternate in the order grade, hour, away, representative, room, info.
        assertTrue(details.contains("Klasse\n5a\nStunde\n4\nAbwesend\nSch\nVertretung\nKra\nRaum\nB105\nInfo\nRaumtausch"));
    }

    @Test
    public void swipeDownDownloadsAgainOrKeepsStoredPlanOfflineOrReportsError() throws Exception {
        main = (MainActivity) startLoggedIn();
        SwipeRefreshLayout refresher = main.findViewById(R.id.refresher);
        // The listener is read from the layout's private field so the test can call onRefresh
        // directly, as a swipe would, without simulating touch.
        SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(refresher, "mListener");
        String sample = sample();

        // Both a row and the news text change, so the check covers both the shown list and the
        // stored file.
        setPlan(sample.replace("\"Kra\"", "\"Neu\"").replace("Allgemeines", "Aktuelles"));
        // Set to true first, so the false afterwards shows the refresh turned the spinner off when
        // done.
        refresher.setRefreshing(true);
        swipe.onRefresh();
        settle();
        assertFalse(refresher.isRefreshing());
        assertTrue(shown().contains("Neu") && !shown().contains("Kra"));
        assertTrue(stored().contains("Aktuelles"));

        // Offline, the last stored plan stays on screen under the offline notice.
        setOnline(false);
        swipe.onRefresh();
        settle();
        assertTrue(shown().contains("Offline-Modus") && shown().contains("Neu"));

        setOnline(true);
        // news becomes a string and its array moves under an unused key, so the body parses as
        // JSON but does not have the expected shape, which must end in the generic error toast.
        setPlan(sample.replaceFirst("\"news\": \\[", "\"news\": \"Keine\", \"old\": ["));
        swipe.onRefresh();
        settle();
        assertEquals("Es ist ein Fehler aufgetreten", ShadowToast.getTextOfLatestToast());

        // An empty stored file with no network leaves nothing to show, which gives the connection
        // toast.
        Files.write(new File(main.getFilesDir(), ReplacementManager.FILENAME).toPath(), new byte[0]);
        setOnline(false);
        swipe.onRefresh();
        settle();
        assertEquals("Bitte stelle eine stabile Internetverbindung her", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsTabShowsBothSectionsAndLastUpdate() throws Exception {
        main = (MainActivity) startLoggedIn();
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.news);
        settle();
        // Both sections appear in order, each item with a bullet, followed by the plan's update
        // time and the footer.
        assertTrue(shown().contains("Nachrichten der Schulleitung\nAllgemeines\n• Die Bibliothek bleibt am Mittwoch geschlossen.\n• Bitte die Fundsachen bis Freitag abholen.\n"
                + "Termine\n• Am Donnerstag ist Elternsprechtag.\nLetzte Aktualisierung: 14.12.2026 07:15:00\nAlle Angaben ohne Gewähr"));
    }

    @Test
    public void datesTabShowsDatesOfGradeAndNothingOffline() throws Exception {
        main = (MainActivity) startLoggedIn();
        BottomNavigationView bottomNav = main.findViewById(R.id.bottomNav);
        // Selecting the tab shows the dates list, whose fragment starts a DatesTask on creation;
        // settle waits for it.
        bottomNav.setSelectedItemId(R.id.dates);
        settle();
        assertTrue(shown().contains("18.12.2026\n08:00\nWeihnachtsgottesdienst\n21.01.2027\n10:00\nMathearbeit"));
        // The sample's other date is not shown, since it is not one of this grade.
        assertFalse(shown().contains("Theaterbesuch"));

        // Switching away and back makes the dates tab be selected anew under the changed network
        // state.
        bottomNav.setSelectedItemId(R.id.replacementList);
        setOnline(false);
        bottomNav.setSelectedItemId(R.id.dates);
        settle();
        assertFalse(shown().contains("Mathearbeit"));

        bottomNav.setSelectedItemId(R.id.replacementList);
        setOnline(true);
        withSilentServer(() -> {
            bottomNav.setSelectedItemId(R.id.dates);
            settle();
        });
        // With a silent server the dates stay empty and no toast appears: a failed dates download
        // is not reported.
        assertFalse(shown().contains("Mathearbeit"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerAndOptionsMenuOpenSettingsAndWebsite() throws Exception {
        main = (MainActivity) startLoggedIn();
        NavigationView drawer = main.findViewById(R.id.navView);
        // performIdentifierAction runs the drawer item as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertTrue(launchStarted() instanceof SettingsActivity);
        shadowOf(main).clickMenuItem(R.id.website);
        // Read with getNextStartedActivity, not launchStarted, since the VIEW intent names no
        // activity class of the app to build.
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.plan-screen.example/info_screen/ws_vplan_stud.php?ok=school_screen&to=30&bs=10", website.getDataString());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertTrue(launchStarted() instanceof SettingsActivity);
    }

    @Test
    public void backGoesHomeAndActivityStays() throws Exception {
        main = (MainActivity) startLoggedIn();
        // Back starts the home screen instead of finishing, so the activity stays alive.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
