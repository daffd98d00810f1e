/*
 * Shows a switch for the savedparamPlayContinuously preference in the "File1" shared preferences
 * and keeps the switch, mPlayCnt and the stored value in step. Both the switch itself and a tap on
 * the surrounding view change the value and commit it at once.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

public class RepeatPlayFragment extends Fragment{
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    Switch switchRepeatPlay;
    View viewRepeatPlay;
    private boolean mPlayCnt;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View arrangementView = inflater.inflate(R.layout.repeat_play_selection, container, false);

        mSharedPref = getActivity().getSharedPreferences("File1", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        mPlayCnt = mSharedPref.getBoolean(getResources().getString(R.string.savedparamPlayContinuously), false);

        switchRepeatPlay = (Switch)arrangementView.findViewById(R.id.switchRepeatPlay);
        viewRepeatPlay = arrangementView.findViewById(R.id.viewRepeatPlay);

        // The initial state is set before the listener is attached, so loading the saved value
        // does not trigger a write.
        switchRepeatPlay.setChecked(mPlayCnt);

        switchRepeatPlay.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPlayCnt = b;
                mEditor.putBoolean(getResources().getString(R.string.savedparamPlayContinuously), mPlayCnt);
                mEditor.commit();
            }
        });

        viewRepeatPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the surrounding view flips the value; setChecked then fires the switch
                // listener when the state changes, which stores the same value again.
                mPlayCnt =!mPlayCnt;
                switchRepeatPlay.setChecked(mPlayCnt);
                mEditor.putBoolean(getResources().getString(R.string.savedparamPlayContinuously), mPlayCnt);
                mEditor.commit();
            }
        });

        return arrangementView;
    }
}
