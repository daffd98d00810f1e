/*
 * Shows a code entry field that, when Enter is pressed, compares the typed number with codes
 * derived from the current month. It writes feature-unlock flags to the shared preferences file
 * "File1". Focus gain empties the field. The key listener parses and checks the code, then hides
 * the keyboard. Each unlock method sets its booleans through one shared editor and commits
 * synchronously.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

public class AccessCodeFragment extends Fragment {
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.access_code, container, false);

        // get user settings
        mSharedPref = getActivity().getSharedPreferences("File1",Context.MODE_PRIVATE);
        // One editor is kept for the fragment's lifetime and reused by every unlock method; each
        // method commits its own changes.
        mEditor = mSharedPref.edit();

        final EditText textCode = (EditText)rootView.findViewById(R.id.editTextCode);

        textCode.clearFocus();
        // Clearing on focus gain means every attempt starts from an empty field.
        textCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true){
                    textCode.getText().clear();
                }
            }
        });



        textCode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    int codeNum = 0;
                    // Empty or non-numeric input leaves codeNum at 0, which matches no code
                    // because every code is at least 1400.
                    try{
                        codeNum = Integer.parseInt(textCode.getText().toString());
                    }catch (Exception e){
                    }


                    //check for correct access code
                    Date currentTime = Calendar.getInstance().getTime();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentTime);
                    // Calendar.MONTH is zero-based, so the base ranges from 1400 in January to
                    // 1411 in December. In March it is 1402, giving the five codes 1402, 1502,
                    // 1602, 1702 and 1802.
                    int aboutID=cal.get(Calendar.MONTH)+1400;
                    // The five checks are independent. Since the offsets differ by 100 and the
                    // base spans only 12 values, at most one can match.
                    if(codeNum== aboutID){
                        EnableAlFeatures();
                    }
                    if(codeNum== aboutID+100){
                        EnableModes();
                    }
                    if(codeNum== aboutID+200){
                        EnableCalibration();
                    }
                    if(codeNum== aboutID+300){
                        EnableCustomTuning();
                    }
                    if(codeNum== aboutID+400){
                        RemoveAds();
                    }

                    // hide the keyboard and remove the focus
                    InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Runs whether or not the code matched, so every Enter closes the keyboard.
                    imm.hideSoftInputFromWindow(textCode.getWindowToken(), 0);
                    v.clearFocus();



                    // Consuming the Enter key-down stops the EditText from also handling it; other
                    // keys return false and reach the field normally.
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Writes the same ads key that EnableAlFeatures sets.
     */
    public void RemoveAds(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled),true);
        mEditor.commit();
    }
    public void EnableModes(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled),true);
        mEditor.commit();
    }
    public void EnableCalibration(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled),true);
        mEditor.commit();
    }
    public void EnableCustomTuning(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled),true);
        mEditor.commit();
    }
    /**
     * Sets all four flags and commits them in a single write.
     */
    public void EnableAlFeatures(){
        mEditor.putBoolean(getResources().getString(R.string.savedparamAdsDisabled),true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamModesEnabled),true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled),true);
        mEditor.putBoolean(getResources().getString(R.string.savedparamCalibrationEnabled),true);
        mEditor.commit();
    }

}
