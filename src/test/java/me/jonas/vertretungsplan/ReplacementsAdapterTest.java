/*
 * Tests how ReplacementsAdapter turns a replacement list into parallel lists of row types and
 * itemAddable texts, and how bound views look. The tests cover header rows, the note for empty
 * days, the footer, groups of neighbours with the same representative, null entries, recycled
 * holders and category colours. The helpers build inputs (day, row), create and bind one holder
 * per position (bind) and read the card background that Slice draws. That background is a
 * LayerDrawable whose layer 0 is the shadow and layer 1 the card, inset by the shadow rim on each
 * edge that shows a shadow.
 */
package me.jonas.vertretungsplan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import me.jonas.vertretungsplan.Adapter.ReplacementsAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplacementsAdapterTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The adapter reads preferences through ReplacementManager, so init has to run before any
        // adapter is built.
        ReplacementManager.init(activity);
    }

    /**
     * A day header: the string "null" in every field except addable, which holds the day text.
     */
    private static Replacement day(String day) {
        return new Replacement("null", "null", "null", "null", "null", "null", day);
    }

    /**
     * Only representative and info vary, the two fields that grouping and colours depend on.
     */
    private static Replacement row(String representative, String info) {
        return new Replacement("5a", "2", "Abw", representative, "A101", info, "");
    }

    private ReplacementsAdapter adapter(Replacement... list) {
        return new ReplacementsAdapter(new ArrayList<>(Arrays.asList(list)), activity);
    }

    /**
     * Creates the holder with the view type the adapter reports for the position, so that headers,
     * notes and footers get their own layouts.
     */
    private View bind(ReplacementsAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder((ReplacementsAdapter.ViewHolder) holder, position);
        return holder.itemView;
    }

    @Test
    public void daysWithoutReplacementsGetNoteAndEveryPlanTheFooter() {
        // Types as the assertions show them: 0 is a replacement, 1 a day header, 2 the note after
        // a header with no rows, 3 the footer. For example, header, row, header gives 1, 0, 1,
        // then 2 for the empty second day, then 3.
        assertEquals(Arrays.asList(3), adapter().type);
        assertEquals(Arrays.asList(1, 2, 3), adapter(day("Mo., 14.12.2026")).type);
        assertEquals(Arrays.asList(1, 0, 1, 2, 3), adapter(day("Mo., 14.12.2026"), row("Kra", ""), day("Di., 15.12.2026")).type);
        ReplacementsAdapter adapter = adapter(row("Kra", ""), day("Fr., 18.12.2026"));
        assertEquals(Arrays.asList(0, 1, 2, 3), adapter.type);
        // itemAddable runs parallel to type: a replacement row gets "", and the note and footer
        // carry their texts.
        assertEquals(Arrays.asList("", "Fr., 18.12.2026", "Keine Vertretungen für diesen Tag", "Alle Angaben ohne Gewähr"), adapter.itemAddable);
    }

    @Test
    public void neighboursWithSameRepresentativeAreGroupedTopCenterBottom() {
        // Mül stands alone (0). Kra, kra and Kra form one group despite the different case, typed
        // 6 top, 5 center and 4 bottom. Sch is alone again.
        ReplacementsAdapter adapter = adapter(day("Mo., 14.12.2026"), row("Mül", ""), row("Kra", ""), row("kra", ""), row("Kra", ""), row("Sch", ""));
        assertEquals(Arrays.asList(1, 0, 6, 5, 4, 0, 3), adapter.type);

        // Where two cards of a group touch, their corners are square and no shadow lies between.
        float[] top = cardCorners(bind(adapter, 2));
        float[] center = cardCorners(bind(adapter, 3));
        float[] bottom = cardCorners(bind(adapter, 4));
        // Radii come in pairs from the left top corner clockwise, so index 0 is the left top
        // corner and index 4 the right bottom. An inset of 0 means no shadow rim on that edge.
        assertTrue(top[0] > 0 && top[4] == 0 && bottomShadow(bind(adapter, 2)) == 0);
        assertArrayEquals(new float[8], center, 0);
        assertTrue(bottom[0] == 0 && bottom[4] > 0 && bottom[6] > 0);
        assertTrue(topShadow(bind(adapter, 4)) == 0 && bottomShadow(bind(adapter, 4)) > 0);
        assertTrue(topShadow(bind(adapter, 3)) == 0 && bottomShadow(bind(adapter, 3)) == 0);
    }

    @Test
    public void nullEntriesAddNoRowAndNullFieldsBind() {
        // The null entry produces no type, and the two Kra rows around it stay ungrouped (0, not 6
        // and 4). Position 2 still binds and gets the default white card.
        ReplacementsAdapter adapter = adapter(row("Kra", ""), null, row("Kra", ""), row(null, null));
        assertEquals(Arrays.asList(0, 0, 0, 3), adapter.type);
        assertEquals(Color.WHITE, cardColour(bind(adapter, 2)));
    }

    @Test
    public void recycledCardLosesColoursOfItsCategoryRow() {
        // "entfällt" colours its card, so binding the same holder to that row first and then to
        // Kra tests that the colours are reset, matching a fresh bind.
        ReplacementsAdapter adapter = adapter(row("entfällt", ""), row("Kra", ""));
        View fresh = bind(adapter, 1);
        ReplacementsAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(Color.WHITE, cardColour(holder.itemView));
        assertEquals(((TextView) fresh.findViewById(R.id.item_info)).getCurrentTextColor(), ((TextView) holder.itemView.findViewById(R.id.item_info)).getCurrentTextColor());
    }

    /**
     * Layer 1 of the frame background is the card itself, and layer 0 the shadow behind it.
     */
    private static LayerDrawable card(View item) {
        return (LayerDrawable) item.findViewById(R.id.frame).getBackground();
    }

    private static float[] cardCorners(View item) {
        return ((GradientDrawable) card(item).getDrawable(1)).getCornerRadii();
    }

    private static int cardColour(View item) {
        return ((GradientDrawable) card(item).getDrawable(1)).getColor().getDefaultColor();
    }

    private static int topShadow(View item) {
        return card(item).getLayerInsetTop(1);
    }

    private static int bottomShadow(View item) {
        return card(item).getLayerInsetBottom(1);
    }

    @Test
    public void categoryColoursComeFromPreferencesWithResourceColoursAsDefaults() {
        // Cards are turned off and the EVA colour is set to black. commit writes at once, so the
        // adapter built next reads both values.
        ReplacementManager.getPreferences().edit().putBoolean("cards_enabled", false).putInt("pref_color_eva", Color.BLACK).commit();
        ReplacementsAdapter adapter = adapter(row("entfällt", "Raumtausch"), row("A", "Lehrertausch"), row("B", "Raumtausch B105"),
                row("EVA", ""), row("C", "AB S. 12"), row("D", "AA"), row("E", ""));
        // Representative "entfällt" gives r1 even with info "Raumtausch", "Raumtausch B105" gives
        // r17, and both "AB S. 12" and "AA" give r13. A 0 marks the EVA row, whose colour comes
        // from the preference.
        int[] expected = {R.color.r1, R.color.r6, R.color.r17, 0, R.color.r13, R.color.r13};
        for (int i = 0; i < expected.length; i++) {
            int colour = expected[i] == 0 ? Color.BLACK : activity.getResources().getColor(expected[i]);
            assertEquals("row " + i, colour, ((ColorDrawable) bind(adapter, i).findViewById(R.id.indicator).getBackground()).getColor());
        }
        // Row E fits no category, so its indicator and card stay transparent, and with cards off
        // the frame has no elevation.
        View plain = bind(adapter, 6);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) plain.findViewById(R.id.indicator).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, cardColour(plain));
        assertEquals(0, plain.findViewById(R.id.frame).getElevation(), 0);
    }
}
