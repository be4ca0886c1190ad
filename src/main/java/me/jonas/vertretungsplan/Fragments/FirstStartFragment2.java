/*
 * Inflates the grade page of the first-start guide and writes the grade field's text to the
 * preferences after every edit, so there is no confirm step: whatever the field holds when the
 * user moves on is the stored grade.
 */
package me.jonas.vertretungsplan.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import me.jonas.vertretungsplan.R;
import me.jonas.vertretungsplan.ReplacementManager;
import me.jonas.vertretungsplan.SplashScreen;

/**
 * Second page of the first-start guide: the grade entered is stored under SplashScreen.CLASS,
 * where the downloads read it.
 */
public class FirstStartFragment2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_start2, container, false);
        EditText grade = view.findViewById(R.id.first_start_grade);
        grade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so " 6b " is stored as "6b"; apply writes asynchronously, and an
                // emptied field stores an empty string rather than removing the key.
                ReplacementManager.getPreferences(getActivity()).edit().putString(SplashScreen.CLASS, s.toString().trim()).apply();
            }
        });
        return view;
    }
}
