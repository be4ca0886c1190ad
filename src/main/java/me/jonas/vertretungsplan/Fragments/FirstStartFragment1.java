/*
 * Inflates the greeting layout of the first-start guide, with no state or listeners; attachToRoot
 * is false because the fragment's container attaches the returned view itself.
 */
package me.jonas.vertretungsplan.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.jonas.vertretungsplan.R;

/**
 * First page of the first-start guide: the greeting.
 */
public class FirstStartFragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_start1, container, false);
    }
}
