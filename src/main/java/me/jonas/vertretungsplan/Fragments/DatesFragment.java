/*
 * Shows the grade's dates in a list: each time the view is made, the inflated RecyclerView is put
 * in a static field and a DatesTask is started with the activity to fill it.
 */
package me.jonas.vertretungsplan.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.jonas.vertretungsplan.DatesTask;
import me.jonas.vertretungsplan.R;

/**
 * The dates of the grade. DatesTask downloads them and ReplacementManager.appendToDatesView puts
 * them on this RecyclerView.
 */
public class DatesFragment extends Fragment {

    /**
     * Static and reassigned on every onCreateView, so it always refers to the list of the most
     * recently created view.
     */
    public static RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        // Started only after the field is set, so the list exists before the asynchronous task can
        // use it; every new view starts a fresh download.
        new DatesTask(getActivity()).execute();
        return recyclerView;
    }
}
