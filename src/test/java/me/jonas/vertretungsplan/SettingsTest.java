/*
 * Changes three settings on the settings screen (the grade from "5a" to "6b", the update interval
 * and the cards switch), then starts the main screen logged in. It checks that each setting shows
 * where the app uses it: the plan for 6b contains EVA, the repeating alarm uses the new interval,
 * and the EVA row's indicator has the category colour. The tall screen qualifier lets the list lay
 * out its rows as child views that can be read.
 */
package me.jonas.vertretungsplan;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest extends AppTestBase {

    @Test
    public void gradeIntervalAndCardsAreReadWhereTheAppReadsThem() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference grade = (EditTextPreference) fragment.findPreference(SplashScreen.CLASS);
        // The grade starts at "5a" before the test changes it.
        assertEquals("5a", grade.getText());
        grade.setText("6b");
        ((ListPreference) fragment.findPreference("pref_update_interval")).setValue("900000");
        ((SwitchPreferenceCompat) fragment.findPreference("cards_enabled")).setChecked(false);

        MainActivity main = (MainActivity) startLoggedIn();
        assertTrue(screen(main.getWindow().getDecorView()).contains("EVA"));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // 900000 ms is 15 minutes, the value chosen in the list preference above.
        assertEquals(900000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        RecyclerView list = ReplacementFragment.recyclerView;
        View eva = list.getChildAt(1);
        assertTrue(screen(eva).contains("EVA"));
        // No EVA colour is stored here, so the indicator shows the resource colour r11.
        assertEquals(main.getResources().getColor(R.color.r11), ((ColorDrawable) eva.findViewById(R.id.indicator).getBackground()).getColor());
        // The decor view's text must not contain "Offline" after the start.
        assertFalse(screen(main.getWindow().getDecorView()).contains("Offline"));
    }
}
