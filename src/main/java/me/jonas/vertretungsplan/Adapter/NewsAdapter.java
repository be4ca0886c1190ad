/*
 * Turns an InformationDataSet's news into a flat, typed list of rows for a RecyclerView. The
 * constructor fills two parallel lists: items holds each row's text and types holds its view-type
 * code (0 date header, 1 news line, 2 title, 3 closing note, 4 last-update line). getItemViewType
 * reads types. onCreateViewHolder picks a layout per code, and onBindViewHolder fills the holder
 * by its class and, for plain text rows, styles it by code.
 */
package me.jonas.vertretungsplan.Adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import me.jonas.vertretungsplan.InformationDataSet;
import me.jonas.vertretungsplan.R;

/**
 * The {@link RecyclerView.Adapter} for the news
 *
 */

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    public static final String TAG = "NewsAdapter";
    /**
     * Each index of items must match the same index of types, since getItemCount counts types
     * while binding reads items.
     */
    private ArrayList<String> items;
    private ArrayList<Integer> types;

    /**
     * With firstNews of length 2 and secondNews of length 1, this builds 8 rows with types [2, 0,
     * 1, 1, 0, 1, 4, 3].
     */
    public NewsAdapter(InformationDataSet newsData) {
        items = new ArrayList<>();
        types = new ArrayList<>();

        InformationDataSet.News news = newsData.getNews();
        items.add("Nachrichten der Schulleitung");
        types.add(2);
        items.add(news.first);
        types.add(0);
        // Each news entry gets its own row, and the loop below adds one type 1 per entry to keep
        // both lists the same length.
        items.addAll(new ArrayList<>(Arrays.asList(news.firstNews)));
        for (int i = 0; i < news.firstNews.length; i++) {
            types.add(1);
        }
        items.add(news.second);
        types.add(0);
        items.addAll(Arrays.asList(news.secondNews));
        for (int i = 0; i < news.secondNews.length; i++) {
            types.add(1);
        }
        Log.d(TAG, "NewsAdapter: lastUpdate:" + newsData.getLastUpdate());

        // Formats the update time as day.month.year with a 24-hour clock, using the German locale.
        items.add("Letzte Aktualisierung: " +
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY)
                        .format(newsData.getLastUpdate()));
        types.add(4);
        items.add("Alle Angaben ohne Gewähr");
        types.add(3);
        Log.d(TAG, "NewsAdapter: " + types.toString());
        Log.d(TAG, "NewsAdapter: " + news.toString());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: " + viewType);
        if (viewType == 0) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_date, parent, false);
            return new DateViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_news_item, parent, false);
            return new NewsViewHolder(v);
        } else if (viewType >= 2) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_text, parent, false);
            return new TextViewHolder(v);
        }
        // This is reached only for a negative code, which the constructor never adds.
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DateViewHolder) {
            DateViewHolder holder = (DateViewHolder) viewHolder;
            holder.textView.setText(items.get(position));
        } else if (viewHolder instanceof NewsViewHolder) {
            NewsViewHolder holder = (NewsViewHolder) viewHolder;
            // News lines are shown with a bullet and a space in front of the item text.
            String s = "•" + " " + items.get(position);
            holder.textView.setText(s);
        } else if (viewHolder instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) viewHolder;
            holder.textView.setText(items.get(position));
            // The style is chosen by view type on each bind. RecyclerView only reuses a holder for
            // rows of the same view type, so a holder keeps the styling that fits its code.
            if (viewHolder.getItemViewType() == 2) {
                holder.textView.setTextSize(20);
                holder.textView.setTypeface(null, Typeface.BOLD);
            } else if (viewHolder.getItemViewType() == 3) {
                // Gives the closing note 10 pixels of space above it.
                holder.textView.setPadding(0, 10, 0, 0);
                holder.textView.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (viewHolder.getItemViewType() == 4) {
                holder.textView.setPadding(0, 5, 0, 5);
                holder.textView.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        // The row count comes from types, which has exactly one entry per item.
        return types.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class DateViewHolder extends ViewHolder {
        TextView textView;

        public DateViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.date_text_view);
        }
    }

    public class NewsViewHolder extends ViewHolder {
        TextView textView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text_view);
        }
    }

    public class TextViewHolder extends ViewHolder {
        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

}
