package me.jonas.vertretungsplan.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.jonas.vertretungsplan.R;
import me.jonas.vertretungsplan.SplashScreen;

/**
 * Last page of the first-start guide: its button starts SplashScreen, which, now logged in, loads
 * the plan of the stored grade and opens MainActivity.
 */
public class FirstStartFragment3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_start3, container, false);
        view.findViewById(R.id.first_start_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SplashScreen.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
