/*
 * Shows the news list and registers itself in a static field so new data can be pushed in from
 * outside; on creation it shows whatever data set ReplacementManager holds, and each later call
 * swaps in a fresh adapter.
 */
package me.jonas.vertretungsplan.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.jonas.vertretungsplan.Adapter.NewsAdapter;
import me.jonas.vertretungsplan.InformationDataSet;
import me.jonas.vertretungsplan.R;
import me.jonas.vertretungsplan.ReplacementManager;

/**
 * The news of the school management. ReplacementManager hands it every newly loaded data set
 * through {@link #setRecyclerView(InformationDataSet)}.
 */
public class NewsFragment extends Fragment {

    /**
     * Set on each onCreateView and never cleared here, so it points to the latest created
     * fragment; AppTestBase resets it to null between tests.
     */
    public static NewsFragment instance;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setRecyclerView(ReplacementManager.dataSet);
        return recyclerView;
    }

    /**
     * Replaces the whole adapter rather than updating it, so the list is rebuilt from the given
     * set; it needs onCreateView to have run, as recyclerView is null before that.
     */
    public void setRecyclerView(InformationDataSet dataSet) {
        recyclerView.setAdapter(new NewsAdapter(dataSet));
    }
}
