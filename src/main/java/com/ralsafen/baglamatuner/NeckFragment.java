package com.ralsafen.baglamatuner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralsafen.lib.soundprocessing.SoundManager;

/**
 * The five strings, labelled with their course's note. Tapping one selects it in MainActivity and
 * plays its reference tone, looping while continuous play is on.
 */
public class NeckFragment extends Fragment {
    /**
     * Pitches in Hz of the reference tones res/raw/s1 to s6, one per string.
     */
    static final double[] RAW_FREQUENCIES = {98.0, 196.0, 146.83, 110.0, 220.0, 329.63};
    static final int HIGHLIGHT_COLOR = Color.rgb(255, 213, 79);

    private final TextView[] strings = new TextView[5];
    private SoundManager soundManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neck, container, false);
        int[] ids = {R.id.string1, R.id.string2, R.id.string3, R.id.string4, R.id.string5};
        for (int i = 0; i < strings.length; i++) {
            final int stringNumber = i + 1;
            strings[i] = (TextView) view.findViewById(ids[i]);
            strings[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectString(stringNumber);
                }
            });
        }
        soundManager = new SoundManager(getActivity(), RAW_FREQUENCIES);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        soundManager.release();
    }

    private void selectString(int stringNumber) {
        MainActivity activity = (MainActivity) getActivity();
        activity.mSelectedString = stringNumber;
        highlightString(stringNumber);
        soundManager.stop();
        soundManager.setLooping(activity.mPlayCnt);
        soundManager.play(stringNumber - 1);
    }

    /**
     * Courses 1 and 3 are octave pairs: strings 1 and 2 show course 1, string 3 course 2, strings 4
     * and 5 course 3.
     */
    public void setNoteNames(String course1, String course2, String course3) {
        strings[0].setText(course1);
        strings[1].setText(course1);
        strings[2].setText(course2);
        strings[3].setText(course3);
        strings[4].setText(course3);
    }

    /**
     * 0 highlights none.
     */
    public void highlightString(int stringNumber) {
        for (int i = 0; i < strings.length; i++) {
            strings[i].setBackgroundColor(i == stringNumber - 1 ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
        }
    }

    /**
     * Resamples the reference tones to the strings' targets.
     */
    public void updateSounds(double[] frequencies) {
        soundManager.createStringSounds(frequencies);
    }

    public void stopPlaying() {
        soundManager.stop();
    }
}
