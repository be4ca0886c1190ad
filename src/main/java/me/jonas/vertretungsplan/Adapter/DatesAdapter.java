/*
 * Shows a list of Date entries in a RecyclerView, one row per entry. Each row is built from the
 * item_dates layout, and the row's date, time and description text views are filled from the
 * matching Date. There is one view type, so every row uses the same holder class.
 */
package me.jonas.vertretungsplan.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import me.jonas.vertretungsplan.Date;
import me.jonas.vertretungsplan.R;

/**
 * The {@link RecyclerView.Adapter} for the dates (schedule information)
 *
 * @see Date
 */

public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    public static final String TAG = "NewsAdapter";
    /**
     * The adapter keeps the caller's list as given. Rows read from it by position, and
     * getItemCount uses its size.
     */
    private ArrayList<Date> items;

    public DatesAdapter(ArrayList<Date> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_dates, parent, false);

        // This is the only holder type created here, which is what makes the cast in
        // onBindViewHolder hold.
        return new DateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The cast cannot fail, because onCreateViewHolder only ever returns a DateViewHolder.
        DateViewHolder holder = (DateViewHolder) viewHolder;

        final Date date = items.get(position);
        Log.d(TAG, "onBindViewHolder: " + position);
        holder.date.setText(date.getDate());
        holder.time.setText(date.getTime());
        holder.description.setText(date.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, so RecyclerView treats all rows as one kind.
        return 0;
    }

    public class DateViewHolder extends ViewHolder {
        TextView date;
        TextView time;
        TextView description;

        /**
         * The three views are looked up once per inflated row and then reused each time the row is
         * rebound.
         */
        public DateViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            description = itemView.findViewById(R.id.description);
        }
    }
}
