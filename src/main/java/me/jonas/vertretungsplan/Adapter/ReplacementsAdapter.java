/*
 * Turns a flat list of Replacement entries into rows of a RecyclerView: day headers, "no
 * replacements" notes, replacement cards and a closing disclaimer. The constructor appends one
 * element per row to eight parallel lists, so index i in every list describes row i. Each row's
 * type code picks both the layout created in onCreateViewHolder and the branch taken in
 * onBindViewHolder. Cards that share a representative with a neighbor get connected top, center or
 * bottom shapes. Card colors come from shared preferences, read on every bind, and tapping a card
 * opens a detail dialog.
 */
package me.jonas.vertretungsplan.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.github.fensalio.slice.Slice;

import java.util.ArrayList;

import me.jonas.vertretungsplan.R;
import me.jonas.vertretungsplan.Replacement;
import me.jonas.vertretungsplan.ReplacementManager;

/**
 * ReplacementsAdapter
 * <p/>
 * The adapter of the RecyclerView that displays the replacements
 */
public class ReplacementsAdapter extends RecyclerView.Adapter<ReplacementsAdapter.ViewHolder> {
    private static final String TAG = "ReplacementAdapter";
    /**
     * Parallel row lists indexed by adapter position. Every constructor branch appends exactly
     * once to each of them, so they always have equal length. Header, note and footer rows hold
     * null everywhere except itemAddable and type.
     */
    public ArrayList<String> itemStunde = new ArrayList<>();
    public ArrayList<String> itemVertretend = new ArrayList<>();
    public ArrayList<String> itemAbwesend = new ArrayList<>();
    public ArrayList<String> itemRaum = new ArrayList<>();
    public ArrayList<String> itemInfo = new ArrayList<>();
    public ArrayList<String> itemKlasse = new ArrayList<>();
    public ArrayList<String> itemAddable = new ArrayList<>();
    /**
     * Row type codes: 0 single card, 1 date header, 2 "no replacements" note, 3 footer, 4 bottom,
     * 5 center and 6 top of a group of cards with the same representative.
     */
    public ArrayList<Integer> type = new ArrayList<>();
    private Activity activity = null;
    /**
     * Resource elevation applied to every card on bind; it is set to 0 later in the same bind when
     * cards are disabled.
     */
    private float cardElevationDefault = 0;

    /**
     * Builds every row in one pass. Each entry is compared with its neighbors at i-1 and i+1, both
     * for card grouping and to decide whether a day needs a "no replacements" note.
     */
    public ReplacementsAdapter(ArrayList<Replacement> list, Activity activity) {

        //# Define the Acitvity that uses the ReplacementsAdapter
        this.activity = activity;

        //#Get the default card elevation
        cardElevationDefault = activity.getResources().getDimension(R.dimen.cardview_default_elevation);

        // An empty list yields only the footer.
        for (int i = 0; i < list.size(); i++) {
            // A day header is recognized by its addable text starting with a German weekday
            // abbreviation from Monday to Friday followed by ".,". Any other non-null entry
            // becomes a card row.
            Replacement replacement = list.get(i);
            //#Check if the current item is the day
            if (!(replacement == null || replacement.getAddable() == null || (!replacement.getAddable().startsWith("Mo.,") && !replacement.getAddable().startsWith("Di.,") && !replacement.getAddable().startsWith("Mi.,") && !replacement.getAddable().startsWith("Do.,") && !replacement.getAddable().startsWith("Fr.,")))) {
                //#Show date textview
                itemStunde.add(null);
                itemVertretend.add(null);
                itemAbwesend.add(null);
                itemRaum.add(null);
                itemInfo.add(null);
                itemKlasse.add(null);
                // The header keeps its day text in itemAddable, which binding shows as the date.
                itemAddable.add(replacement.getAddable());
                type.add(1);
                // The note row is added when the header is the last entry, or when the next entry
                // is non-null but its hour is null or the text "null". A null next entry, or one
                // with a real hour, skips the note. Example: a header followed by an entry with
                // hour "3" continues; a header at the end of the list gets the note.
                if (i != list.size() - 1 && (list.size() - 1 <= i || list.get(i + 1) == null || (list.get(i + 1).getHour() != null && !list.get(i + 1).getHour().equalsIgnoreCase("null")))) {
                    continue;
                } else {
                    //# Show "No replacements textview"
                    itemStunde.add(null);
                    itemVertretend.add(null);
                    itemAbwesend.add(null);
                    itemRaum.add(null);
                    itemInfo.add(null);
                    itemKlasse.add(null);
                    itemAddable.add("Keine Vertretungen für diesen Tag");
                    type.add(2);
                }
            } else {
                // A null entry adds no row.
                if (replacement == null)
                    continue;
                //# The current item is no date, so parse the item
                itemStunde.add(replacement.getHour());
                itemVertretend.add(replacement.getRepresentative());
                itemAbwesend.add(replacement.getAway());
                itemRaum.add(replacement.getRoom());
                itemInfo.add(replacement.getInfo());
                itemKlasse.add(replacement.getGrade());
                itemAddable.add(replacement.getAddable());

                //#Check if the current outcome is equal to the last
                int typeNum = 0;
                // Compares the public representative field with the previous entry, ignoring case.
                // The previous entry can be any entry, including a day header.
                if (i - 1 >= 0 && list.get(i - 1) != null && (list.get(i - 1).representative != null && list.get(i).representative != null) && list.get(i).representative.equalsIgnoreCase(list.get(i - 1).representative)) {
                    typeNum = 4;
                }

                //#Check if the current outcome is equal to the next
                if (i + 1 < list.size() && list.get(i + 1) != null && (list.get(i + 1).representative != null && list.get(i).representative != null) && list.get(i).representative.equalsIgnoreCase(list.get(i + 1).representative)) {
                    // Example: three consecutive entries with representatives "X", "x", "X" get 6,
                    // 5 and 4. The first matches only its next entry, the middle matches both, and
                    // the last matches only its previous entry. A lone entry stays 0.
                    if (typeNum == 4) {
                        typeNum = 5;
                    } else {
                        typeNum = 6;
                    }
                }

                type.add(typeNum);
                Log.d(TAG, "ReplacementsAdapter: " + replacement.toString());
            }
        }
        // The footer is always appended last, so even an empty list produces one row.
        itemStunde.add(null);
        itemVertretend.add(null);
        itemAbwesend.add(null);
        itemRaum.add(null);
        itemInfo.add(null);
        itemKlasse.add(null);
        itemAddable.add("Alle Angaben ohne Gewähr");
        type.add(3);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        if (i == 0) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_replacement, viewGroup, false);

            return new VertretungViewHolder(v);
        } else if (i == 1) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_date, viewGroup, false);

            return new TagViewHolder(v);
        } else if (i == 2 || i == 3) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_text, viewGroup, false);

            return new TextViewHolder(v);
        } else if (i == 4) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_replacement_bottom, viewGroup, false);

            return new VertretungViewHolder(v);
        } else if (i == 5) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_replacement_center, viewGroup, false);

            return new VertretungViewHolder(v);

        } else if (i == 6) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_replacement_top, viewGroup, false);

            return new VertretungViewHolder(v);

        }
        return null;
    }

    //#Set text for views
    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        // Types 0 and 4 to 6 are card rows. RecyclerView only reuses a holder for the same view
        // type, so this cast holds, and the slice shape set below stays consistent when a holder
        // is recycled.
        if (holder.getItemViewType() == 0 || holder.getItemViewType() >= 4) {
            final VertretungViewHolder vertretungViewHolder = (VertretungViewHolder) holder;
            vertretungViewHolder.stunde.setText(itemStunde.get(i));
            vertretungViewHolder.vertretend.setText(itemVertretend.get(i));
            vertretungViewHolder.abwesend.setText(itemAbwesend.get(i));
            vertretungViewHolder.raum.setText(itemRaum.get(i));
            vertretungViewHolder.info.setText(itemInfo.get(i));
            vertretungViewHolder.raum.setVisibility(View.VISIBLE);
            vertretungViewHolder.info.setVisibility(View.VISIBLE);
            // Margins are reset to zero because a recycled holder may still carry the 64 bottom
            // margin set near the end of this branch.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) vertretungViewHolder.v.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            vertretungViewHolder.v.setLayoutParams(param);
            // Addable text is written only when it is non-null.
            if (itemAddable.get(i) != null) {
                vertretungViewHolder.addable.setText(itemAddable.get(i));
            }

            // Cards start white. A color equal to the default R.color.rd leaves the slice and text
            // colors untouched here; with cards enabled they are reset further down.
            int colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_default", ResourcesCompat.getColor(activity.getResources(), R.color.rd, activity.getTheme()));

            if (colorPrimary != activity.getResources().getColor(R.color.rd)) {
                int contrastColor = getContrastColor(colorPrimary);
                vertretungViewHolder.slice.setColor(colorPrimary);
                vertretungViewHolder.setTextColors(ColorStateList.valueOf(contrastColor));
            }

            setElevationForModernSDK(vertretungViewHolder, cardElevationDefault);

            // The category checks run in order, and the first match replaces colorPrimary using
            // its own preference key and resource default. The order is: canceled (representative
            // "entfällt"), teacher swap, room swap (info equal to or containing "Raumtausch"),
            // EVA, then task (info containing "AB" or "AA"). Example: info "Raumtausch AB" gets
            // the room swap color, not the task color. Only the equality tests ignore case;
            // contains is case-sensitive.
            if ("entfällt".equalsIgnoreCase(itemVertretend.get(i))) {
                colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_canceled_lesson", ResourcesCompat.getColor(activity.getResources(), R.color.r1, activity.getTheme()));
            } else if ("Lehrertausch".equalsIgnoreCase(itemInfo.get(i))) {
                colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_teacherswitch", ResourcesCompat.getColor(activity.getResources(), R.color.r6, activity.getTheme()));
            } else if ("Raumtausch".equalsIgnoreCase(itemInfo.get(i)) || itemInfo.get(i) != null && itemInfo.get(i).contains("Raumtausch")) {
                colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_roomswitch", ResourcesCompat.getColor(activity.getResources(), R.color.r17, activity.getTheme()));
            } else if ("EVA".equalsIgnoreCase(itemVertretend.get(i))) {
                colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_eva", ResourcesCompat.getColor(activity.getResources(), R.color.r11, activity.getTheme()));
            } else if (itemInfo.get(i) != null && (itemInfo.get(i).contains("AB") || itemInfo.get(i).contains("AA"))) {
                colorPrimary = ReplacementManager.getPreferences().getInt("pref_color_task", ResourcesCompat.getColor(activity.getResources(), R.color.r13, activity.getTheme()));
            }
            // Corners and shadows join grouped cards. A bottom card (4) gets square top corners
            // and no top shadow. A top card (6) gets square bottom corners and no bottom shadow. A
            // center card (5) gets both through the fall-through. Type 0 keeps all corners
            // rounded.
            switch (vertretungViewHolder.getItemViewType()) {
                case 4:
                    vertretungViewHolder.slice.showTopEdgeShadow(false);
                    vertretungViewHolder.slice.showRightTopRect(true);
                    vertretungViewHolder.slice.showLeftTopRect(true);
                    Log.d(TAG, "onBindViewHolder: Bottom " + itemAbwesend.get(i) + " " + itemStunde.get(i));
                    break;
                case 5:
                    vertretungViewHolder.slice.showTopEdgeShadow(false);
                    vertretungViewHolder.slice.showRightTopRect(true);
                    vertretungViewHolder.slice.showLeftTopRect(true);
                    vertretungViewHolder.slice.showLeftBottomRect(true);
                    vertretungViewHolder.slice.showRightBottomRect(true);
                    Log.d(TAG, "onBindViewHolder: Center " + itemAbwesend.get(i) + " " + itemStunde.get(i));
                    // falls through: a center card also has square bottom corners and no bottom shadow
                case 6:
                    vertretungViewHolder.slice.showBottomEdgeShadow(false);
                    vertretungViewHolder.slice.showRightBottomRect(true);
                    vertretungViewHolder.slice.showLeftBottomRect(true);
                    Log.d(TAG, "onBindViewHolder: Top " + itemAbwesend.get(i) + " " + itemStunde.get(i));
                    break;
                default:
                    break;
            }
            // cards_enabled counts as true when unset. With cards on, the slice takes the category
            // color and the text uses its contrast color. With cards off, the card is transparent
            // and flat, and only the indicator shows the color; it is transparent for the default
            // color.
            if (ReplacementManager.getPreferences().getBoolean("cards_enabled", true)) {
                int contrastColor = getContrastColor(colorPrimary);
                vertretungViewHolder.slice.setColor(colorPrimary);
                if (colorPrimary != activity.getResources().getColor(R.color.rd)) {
                    vertretungViewHolder.setTextColors(ColorStateList.valueOf(contrastColor));
                } else {
                    // A recycled holder may still show the colors of a category row.
                    vertretungViewHolder.setTextColors(vertretungViewHolder.textColors);
                }
            } else {
                vertretungViewHolder.slice.setColor(Color.TRANSPARENT);
                setElevationForModernSDK(vertretungViewHolder, 0);
                vertretungViewHolder.indicator.setBackgroundColor(colorPrimary);
                if (colorPrimary == activity.getResources().getColor(R.color.rd)) {
                    vertretungViewHolder.indicator.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // The listener captures the bind position i and shows only the non-null fields. Note
            // that itemInfo goes into the dialog view with id item_addable.
            vertretungViewHolder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    View dialogView = View.inflate(activity, R.layout.dialog_vertretung, null);
                    if (itemKlasse.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_grade)).setText(itemKlasse.get(i));
                    }
                    if (itemStunde.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_hour)).setText(itemStunde.get(i));
                    }
                    if (itemAbwesend.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_away)).setText(itemAbwesend.get(i));
                    }
                    if (itemVertretend.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_representative)).setText(itemVertretend.get(i));
                    }
                    if (itemRaum.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_room)).setText(itemRaum.get(i));
                    }
                    if (itemInfo.get(i) != null) {
                        ((TextView) dialogView.findViewById(R.id.item_addable)).setText(itemInfo.get(i));
                    }
                    builder.title("Vertretung").customView(dialogView, true).positiveText("Okey").show();
                }
            });
            if (i + 1 == getItemCount()) {
                param.setMargins(0, 0, 0, 64);
                vertretungViewHolder.v.setLayoutParams(param);
            }
        } else if (holder.getItemViewType() == 1) {
            // Date header rows show the weekday text stored in itemAddable.
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            tagViewHolder.date.setText(itemAddable.get(i));
        } else if (holder.getItemViewType() == 2) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.textView.setText(itemAddable.get(i));
        } else if (holder.getItemViewType() == 3) {
            // The footer gets bold italic text and 10 px top padding. Type 2 rows have their own
            // view type, so they never reuse this styling.
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.textView.setText(itemAddable.get(i));
            textViewHolder.textView.setTypeface(null, Typeface.BOLD_ITALIC);
            textViewHolder.textView.setPadding(0, 10, 0, 0);
        }
    }

    //#Generate color contrast for text to the card color
    private static int getContrastColor(int colorIntPrimary) {
        // Counting the perceptive luminance - human eye favors green color...
        int red = Color.red(colorIntPrimary);
        // Weights of 0.299, 0.587 and 0.114 on channels from 0 to 255 give a luminance from 0 to
        // 255. Above 192 the card counts as light and gets dark gray text; otherwise the text is
        // white. Examples: yellow (255,255,0) gives about 225.9, so dark gray; pure red gives
        // about 76.2, so white.
        int blue = Color.blue(colorIntPrimary);
        int green = Color.green(colorIntPrimary);
        double luminance = 0.299 * red + 0.587 * green + 0.114 * blue;
        int contrastColor;
        if (luminance > 192.0) {
            contrastColor = Color.parseColor("#505050");
        } else {
            contrastColor = Color.WHITE;
        }
        return contrastColor;
    }

    //#Return the size of the list
    @Override
    public int getItemCount() {
        // All row lists grow together, so the size of type is the row count, at least 1 because of
        // the footer.
        return type.size();
    }

    //#Returns for each item the right type
    @Override
    public int getItemViewType(int i) {
        // Returns the code stored by the constructor, which onCreateViewHolder uses to pick the
        // layout.
        return type.get(i);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setElevationForModernSDK(VertretungViewHolder viewHolder, float elevation) {
        // Sets the card frame's elevation. It is called with the default elevation on each bind
        // and with 0 when cards are disabled.
        viewHolder.frame.setElevation(elevation);
    }

    /**
     * Common base class, so onCreateViewHolder can return any of the three holder kinds under the
     * adapter's single type parameter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

    }

    //#Vierschiednen ViewHolder für FrameLayout und TextView
    public class VertretungViewHolder extends ViewHolder {
        View v;
        TextView stunde;
        TextView vertretend;
        TextView abwesend;
        TextView raum;
        TextView info;
        TextView addable;
        FrameLayout frame;
        /**
         * The layout's original hour text colors, captured before any recoloring. Binding uses
         * them to restore default text on a holder that earlier showed a category color.
         */
        ColorStateList textColors;

        /**
         * Draws the card background on the frame. Binding changes its color and, for grouped
         * types, its corners and shadows.
         */
        Slice slice;

        View indicator;

        public VertretungViewHolder(View v) {
            super(v);
            this.v = v;
            stunde = v.findViewById(R.id.item_hour);
            vertretend = v.findViewById(R.id.item_representative);
            abwesend = v.findViewById(R.id.item_away);
            raum = v.findViewById(R.id.item_room);
            info = v.findViewById(R.id.item_info);
            addable = v.findViewById(R.id.item_addable);
            frame = v.findViewById(R.id.frame);
            indicator = v.findViewById(R.id.indicator);
            textColors = stunde.getTextColors();
            // Slice draws the card background on the frame. It starts white with elevation 2 and
            // radius 4; bind sets the row's color, and with cards enabled resets the default.
            slice = new Slice(frame);
            slice.setElevation(2f);
            slice.setColor(Color.WHITE);
            slice.setRadius(4f);
        }

        /**
         * Applies one color to five text views; abwesend keeps its layout color.
         */
        void setTextColors(ColorStateList colors) {
            stunde.setTextColor(colors);
            vertretend.setTextColor(colors);
            addable.setTextColor(colors);
            raum.setTextColor(colors);
            info.setTextColor(colors);
        }
    }

    //#Vierschiednen ViewHolder für FrameLayout und TextView
    public class TextViewHolder extends ViewHolder {
        TextView textView;

        public TextViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.textView);
        }
    }

    //#Vierschiednen ViewHolder für FrameLayout und TextView
    public class TagViewHolder extends ViewHolder {
        TextView date;

        public TagViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date_text_view);
        }
    }

}
