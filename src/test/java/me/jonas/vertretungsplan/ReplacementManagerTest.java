/*
 * Checks that ReplacementManager reads back what it wrote, using its static state. store() fills
 * an InformationDataSet with three replacements, two news blocks and a last-update time, writes it
 * and loads the file again. The first test compares every field, null and order with what was
 * stored. The second overwrites the file with JSON of another shape and checks three things: the
 * earlier plan stays loaded, a toast asks for a connection, and the activity finishes. Both tests
 * call store() first because the getters read whatever loadData last set.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplacementManagerTest {

    /**
     * The activity's files directory holds the plan file, which the second test overwrites by name
     * through FILENAME.
     */
    private final Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * init must come before writeData, and loadData follows so that the getters return the plan as
     * parsed from the file, not the object built here.
     */
    private void store() throws Exception {
        ReplacementManager.init(activity);
        InformationDataSet dataSet = new InformationDataSet();
        // The second entry uses the six-argument constructor, and its addable reads back as null
        // in the expected string.
        dataSet.setReplacements(new ArrayList<>(Arrays.asList(
                new Replacement("5a", "1", "Mül", "entfällt", "A101", "", ""),
                new Replacement(null, "2", null, "Kra", "B204", "Lehrertausch"),
                new Replacement("6b", "3", "Sch", "EVA", "C003", "", "Mo., 14.12.2026"))));
        dataSet.setNews(dataSet.new News("Allgemeines", new String[]{"eins", "zwei"}, "Termine", new String[0]));
        // The time is parsed with the manager's own pattern so that the later assertion can format
        // it back to the identical string.
        dataSet.setLastUpdate(new SimpleDateFormat(ReplacementManager.LAST_UPDATE_PARSE_PATTERN, Locale.GERMANY).parse("14.12.2026 07:15:00"));
        ReplacementManager.writeData(dataSet);
        ReplacementManager.loadData();
    }

    @Test
    public void storedPlanReadsBackWithNullsInFileOrder() throws Exception {
        store();
        assertEquals("[Replacement{grade='5a', hour='1', away='Mül', representative='entfällt', room='A101', info='', addable=''}, "
                + "Replacement{grade='null', hour='2', away='null', representative='Kra', room='B204', info='Lehrertausch', addable='null'}, "
                + "Replacement{grade='6b', hour='3', away='Sch', representative='EVA', room='C003', info='', addable='Mo., 14.12.2026'}]",
                ReplacementManager.getReplacements().toString());
        // toString prints 'null' both for a real null and for the text "null", so this checks that
        // the grade really is null.
        assertNull(ReplacementManager.getReplacements().get(1).getGrade());
        InformationDataSet.News news = ReplacementManager.dataSet.getNews();
        assertEquals("Allgemeines", news.first);
        assertArrayEquals(new String[]{"eins", "zwei"}, news.firstNews);
        assertEquals("Termine", news.second);
        assertEquals(0, news.secondNews.length);
        assertEquals("14.12.2026 07:15:00", new SimpleDateFormat(ReplacementManager.LAST_UPDATE_PARSE_PATTERN, Locale.GERMANY).format(ReplacementManager.getLastUpdate()));
    }

    @Test
    public void fileOfAnotherLayoutKeepsEarlierPlanAndClosesScreen() throws Exception {
        store();
        // Valid JSON but not the plan's layout: the first row's grade is an array instead of a
        // string.
        Files.write(new File(activity.getFilesDir(), ReplacementManager.FILENAME).toPath(), "[[{\"grade\": []}]]".getBytes(StandardCharsets.UTF_8));
        ReplacementManager.loadData();
        // Runs the queued main-thread work so that the toast and finish() have happened before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bitte stelle eine stabile Internetverbindung her", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The three rows from store() are still there after the failed load.
        assertEquals(3, ReplacementManager.getReplacements().size());
    }
}
