/*
 * Summarises the current tuning choice, showing either the saved custom tuning's name and notes or
 * the name and notes of the selected preset, and opens OrderListActivity when tapped. The view and
 * the string arrays are set up in onCreateView, while onResume re-reads the "File1" preferences
 * and redraws, so changes made in OrderListActivity show on return. loadUserSettings has to run
 * before UpdateSettingsView, which relies on the clamped indexes and the prepared custom detail.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralsafen.appresources.Globals;
import com.ralsafen.lib.apputilities.NoteNamingFunctions;

public class SelectTuningFragment extends Fragment implements View.OnClickListener, Globals {
    SharedPreferences mSharedPref;

    public int mNoteNaming = 0;
    /**
     * Holds the custom tuning's joined notes after loadUserSettings, then the displayed detail
     * after UpdateSettingsView applies note naming.
     */
    private String mOrderDetail;
    String[] orderNameList;
    String[] orderNoteList;
    private TextView textSelectedOrderSettings;
    private int mSelectedOrder = 0;
    private TextView textSelectedOrderDetailSettings;
    private boolean mCustomTuningSelected = false;

    private String mCustomTuningName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View arrangementView = inflater.inflate(R.layout.select_tuning_fragment, container, false);
        // The whole inflated view acts as the button; onClick below handles every tap.
        arrangementView.setOnClickListener(this);
        textSelectedOrderSettings = (TextView)arrangementView.findViewById(R.id.textSelectedOrderSettings);
        textSelectedOrderDetailSettings = (TextView)arrangementView.findViewById(R.id.textSelectedOrderDetailSettings);

        orderNameList = getResources().getStringArray(R.array.orderNameList);
        orderNoteList = getResources().getStringArray(R.array.orderNoteList);

        // Fetched here so it exists before onResume calls loadUserSettings.
        mSharedPref = getActivity().getSharedPreferences("File1", Context.MODE_PRIVATE);

        return arrangementView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserSettings();
        UpdateSettingsView();
    }

    private void loadUserSettings() {
        mNoteNaming = mSharedPref.getInt(getResources().getString(R.string.savedparamNoteNaming), 0);
        limitSelectedNoteNaming();
        mSelectedOrder = mSharedPref.getInt(getResources().getString(R.string.savedparamSelectedTuning), 0);
        // Clamping keeps mSelectedOrder a usable index into orderNameList and orderNoteList,
        // provided both arrays hold numOfTunings entries. Example: a stored 50 with numOfTunings
        // at 37 becomes 0.
        limitSelectedTuning();

        int[] tmpCustomTuning;
        tmpCustomTuning = new int[6];

        // The defaults match those OrderListActivity uses, so both screens show the same custom
        // notes when nothing has been stored.
        tmpCustomTuning[0] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString1Freq), -29);
        tmpCustomTuning[1] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString2Freq), -24);
        tmpCustomTuning[2] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString3Freq), -19);
        tmpCustomTuning[3] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString4Freq), -14);
        tmpCustomTuning[4] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString5Freq), -10);
        tmpCustomTuning[5] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString6Freq), -5);

        int mNumOfStrings = getResources().getInteger(R.integer.numOfStrings);

        if(mNumOfStrings == 6){
            mOrderDetail = NoteNamingFunctions.freqToNoteString(tmpCustomTuning[0]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[1]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[2]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[3]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[4]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[5]);
        }
        // A five-string instrument uses only entries 2, 1 and 0, in that order; for any count
        // other than 5 or 6, mOrderDetail keeps whatever it held before.
        if(mNumOfStrings==5){
            mOrderDetail = NoteNamingFunctions.freqToNoteString(tmpCustomTuning[2]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[1]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[0]);
        }

        // The field's current value is the fallback, so a missing key keeps the previous state
        // rather than resetting it to false.
        mCustomTuningSelected = mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningSelected), mCustomTuningSelected);
        mCustomTuningName  = mSharedPref.getString(getString(R.string.savedparamCustomTuningName), getString(R.string.customTuningName));
    }

    private void UpdateSettingsView() {
        if (mCustomTuningSelected) {
            textSelectedOrderSettings.setText(mCustomTuningName);
            // The custom detail is converted here rather than in loadUserSettings, so both
            // branches apply mNoteNaming at the same point.
            mOrderDetail = NoteNamingFunctions.updateOrderDetail(mOrderDetail, mNoteNaming);
        } else {
            textSelectedOrderSettings.setText(orderNameList[mSelectedOrder]);
            mOrderDetail = NoteNamingFunctions.updateOrderDetail(orderNoteList[mSelectedOrder], mNoteNaming);
        }
        textSelectedOrderDetailSettings.setText(mOrderDetail);
    }

    @Override
    public void 	onClick(View view){
        startActivity(new Intent(getActivity(), OrderListActivity.class));
    }

    private void limitSelectedTuning(){
        if (mSelectedOrder>=getResources().getInteger(R.integer.numOfTunings) || mSelectedOrder<0){
            mSelectedOrder = 0;
        }
    }

    private void limitSelectedNoteNaming(){
        // Example: with numOfNoteNamings at 3, a stored 3 or -1 falls back to naming 0.
        if (mNoteNaming>=getResources().getInteger(R.integer.numOfNoteNamings) || mNoteNaming<0){
            mNoteNaming = 0;
        }
    }
}
