/*
 * Lets the user adjust a stored reference frequency in 1 Hz steps between 380 and 480, defaulting
 * to 440. Adjustment works only when the calibration flag in "File1" is set. onResume reloads both
 * values each time the fragment is shown, so changes written elsewhere take effect, and shows or
 * hides a lock image. The arrow buttons change, clamp, save and display the value, and a click
 * elsewhere on the root view opens the purchase activity while locked.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralsafen.appresources.Globals;
import com.ralsafen.lib.inappbilling.IabActivity;

public class CalibrationFragment extends Fragment implements Globals,View.OnClickListener {

    // member variable which gest the information from preference storage
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    /**
     * Placeholder until onResume reads the stored value.
     */
    private int mCalibrationFrequency=440;    // calibration frequency of music
    private boolean mCalibrationEnabled =false;

    private ImageView imageButtonUp;
    private ImageView imageButtonDown;
    private ImageView imageLock;

    private TextView textFrequency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.calibration_fragment, container,false);

        // set resources
        imageButtonUp = (ImageView)rootView.findViewById(R.id.imageButtonUp);
        imageButtonDown = (ImageView)rootView.findViewById(R.id.imageButtonDown);
        imageLock = (ImageView)rootView.findViewById(R.id.imageLock);
        textFrequency = (TextView)rootView.findViewById(R.id.textFrequency);

        // get user settings
        mSharedPref = getActivity().getSharedPreferences("File1",Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        imageButtonUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageButtonUpClicked();
            }
        });
        imageButtonDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageButtonDownClicked();
            }
        });
        // The arrow buttons have their own listeners and consume their clicks, so only clicks on
        // the rest of the view reach onClick.
        rootView.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // load calibration frequency and activation state
        mCalibrationFrequency = mSharedPref.getInt(getString(R.string.savedparamCalibrationFrequency),440);
        // Read again on every resume, so an unlock granted in another screen applies when the user
        // returns.
        mCalibrationEnabled = mSharedPref.getBoolean(getString(R.string.savedparamCalibrationEnabled),false);

        // update elements
        textFrequency.setText(String.format("%d",mCalibrationFrequency));
        // The lock image is shown exactly when calibration is disabled.
        if(mCalibrationEnabled){
            imageLock.setVisibility(View.INVISIBLE);
        }else{
            imageLock.setVisibility(View.VISIBLE);
        }
    }



    private void imageButtonUpClicked(){

        // While locked the buttons do nothing; neither the value nor the stored setting changes.
        if(!mCalibrationEnabled) return;

        mCalibrationFrequency++;

        // Clamped after the increment, so at 480 a press produces 481, which is reset to 480 and
        // saved unchanged.
        if(mCalibrationFrequency>480){
            mCalibrationFrequency=480;
        }

        mEditor.putInt(getString(R.string.savedparamCalibrationFrequency),mCalibrationFrequency);
        // apply writes asynchronously, unlike the commit used by the unlock screens.
        mEditor.apply();

        textFrequency.setText(String.format("%d",mCalibrationFrequency));
    }
    private void imageButtonDownClicked(){

        if(!mCalibrationEnabled) return;

        mCalibrationFrequency--;

        // Mirrors the upper clamp: at 380 a press gives 379, which is reset to 380.
        if(mCalibrationFrequency<380){
            mCalibrationFrequency=380;
        }

        mEditor.putInt(getString(R.string.savedparamCalibrationFrequency),mCalibrationFrequency);
        mEditor.apply();

        textFrequency.setText(String.format("%d",mCalibrationFrequency));
    }
    @Override
    public void onClick(View v) {
        // Opens the purchase screen only while locked; once unlocked, background clicks are
        // ignored.
        if(!mCalibrationEnabled) {
            startActivity(new Intent(getActivity(), IabActivity.class));
        }
    }
}
