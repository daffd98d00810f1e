/*
 * Builds the tuner's top bar: it keeps the title view for the host to fill with the tuning's name,
 * and a tap on the settings button opens SettingsActivity.
 */
package com.ralsafen.baglamatuner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Top bar of the tuner: the tuning's name and the way to the settings.
 */
public class TopFragment extends Fragment {
    /**
     * This field is null until onCreateView has run, so the host must set the title only after the
     * fragment's view exists.
     */
    public TextView textTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        view.findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return view;
    }
}
