/*
 * Shows the list of tunings plus a separate custom-tuning row, and stores the user's pick in the
 * "File1" shared preferences. onResume reads the saved settings, rebuilds orderList from the name
 * and note string arrays, and pushes the selected index and the custom flag into OrderListAdapter.
 * Tapping a list row selects it when tunings are enabled or getAvailability allows that index, and
 * otherwise opens IabActivity; tapping the custom row opens CustomTuningActivity and, when custom
 * tunings are enabled, marks it selected. Both click handlers write through mEditor, which
 * loadUserSettings creates, so they depend on onResume having run first.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsafen.lib.apputilities.NoteNaming;
import com.ralsafen.lib.apputilities.NoteNamingFunctions;
import com.ralsafen.lib.customtuningactivity.CustomTuningActivity;
import com.ralsafen.lib.inappbilling.IabActivity;

import java.util.ArrayList;

public class OrderListActivity extends AppCompatActivity implements NoteNaming {

    ListView orderListView;
    OrderListAdapter orderListAdapter;

    /**
     * Backing list shared with orderListAdapter; fillUpOrderList refills it in place, so the
     * adapter keeps seeing the same object.
     */
    final ArrayList<OrderElement> orderList = new ArrayList<>();
    RelativeLayout customTuningRow;
    TextView customTuningTextView;
    TextView customTuningDetailTextView;
    ImageView imageCheckOrderListCustomTuning;

    private boolean mCustomTuningSelected = false;
    /**
     * Read from the savedparamModesEnabled preference; when true every tuning counts as available
     * and getAvailability is not consulted.
     */
    private boolean mTuningsEnabled = false;
    private boolean mCustomTuningsEnabled = false;
    private int mSelectedTuning = 0;
    private int mNoteNaming = 0;

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;
    /**
     * Initial count, replaced in onCreate by the numOfTunings resource; fillUpOrderList reads this
     * many entries from each string array.
     */
    int NUM_OF_TUNINGS = 37;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list);

        customTuningRow  = (RelativeLayout)findViewById(R.id.orderListCustomTuning);
        customTuningTextView  = (TextView)findViewById(R.id.textTitleOrderListCustomTuning);
        customTuningDetailTextView = (TextView)findViewById(R.id.textDetailOrderListCustomTuning);
        imageCheckOrderListCustomTuning = (ImageView)findViewById(R.id.imageCheckOrderListCustomTuning);

        customTuningRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom tuning page opens on every tap; the row is only marked selected when
                // custom tunings are enabled, otherwise the tap just navigates.
                goToCustomTuningPage();

                if (mCustomTuningsEnabled) {
                    imageCheckOrderListCustomTuning.setImageResource(R.drawable.check);
                    // The adapter's flag removes the check from every list row, so only the custom
                    // row shows as checked.
                    orderListAdapter.mCustomTuningSelected = true;

                    mCustomTuningSelected = true;
                    mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningSelected), mCustomTuningSelected);
                    mEditor.commit();

                    orderListAdapter.notifyDataSetChanged();
                }
            }
        });

        NUM_OF_TUNINGS = getResources().getInteger(R.integer.numOfTunings);

        orderListAdapter = new OrderListAdapter(this, orderList);
        orderListView = (ListView) findViewById(R.id.orderList);
        orderListView.setAdapter(orderListAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any list tap clears the custom selection before the availability check, so
                // tapping a locked row still drops it; this false value is committed together with
                // the tuning index at the end.
                orderListAdapter.mCustomTuningSelected = false;
                mCustomTuningSelected = false;
                mEditor.putBoolean(getResources().getString(R.string.savedparamCustomTuningSelected), mCustomTuningSelected);
                imageCheckOrderListCustomTuning.setImageResource(R.drawable.checkpasif);

                if (mTuningsEnabled) {
                    mSelectedTuning = position;
                    orderListAdapter.setSelectedOrder(position);
                    orderListAdapter.notifyDataSetChanged(); // update display
                } else {
                    // Example: with tunings disabled and a package name that matches the second
                    // check in getAvailability, position 8 fails and opens IabActivity, while
                    // mSelectedTuning keeps its previous value.
                    if (getAvailability(position)) {
                        mSelectedTuning = position;
                        orderListAdapter.setSelectedOrder(position);
                        orderListAdapter.notifyDataSetChanged(); // update display
                    } else {
                        gotoIabPage();
                    }
                }
                // Written on both branches; when the row was locked this re-saves the unchanged
                // previous selection.
                mEditor.putInt(getResources().getString(R.string.savedparamSelectedTuning), mSelectedTuning);
                mEditor.commit();
            }
        });
    }

    private void goToCustomTuningPage() {
        Intent intent = new Intent(this, CustomTuningActivity.class);
        startActivity(intent);
    }
    void gotoIabPage(){
        Intent intent2 = new Intent(this, IabActivity.class);
        startActivity(intent2);
    }

    private void fillUpOrderList() {
        String[] tmpOrderName = getResources().getStringArray(R.array.orderNameList);
        String[] tmpOrderNote = getResources().getStringArray(R.array.orderNoteList);

        String tmpOrderNameString = tmpOrderName[0];
        String tmpOrderNoteString = tmpOrderNote[0];

        String tmpOrderDetailNoteNamingApplied;
        // Cleared first so that add(ix, ...) below always appends; each index ix lands at list
        // position ix, matching the adapter position used for selection.
        orderList.clear();

        // Both string arrays must hold at least NUM_OF_TUNINGS entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for(int ix =0;ix<NUM_OF_TUNINGS;ix++) {
            tmpOrderNameString = tmpOrderName[ix];
            tmpOrderDetailNoteNamingApplied = NoteNamingFunctions.updateOrderDetail(tmpOrderNote[ix], mNoteNaming);
            // Unavailable tunings are still listed, but with activated false, which the adapter
            // draws in grey.
            if (mTuningsEnabled) {
                orderList.add(ix,new OrderElement(tmpOrderNameString, tmpOrderDetailNoteNamingApplied, true));
            }
            else if (getAvailability(ix)){
                orderList.add(ix,new OrderElement(tmpOrderNameString, tmpOrderDetailNoteNamingApplied, true));
            }
            else {
                orderList.add(ix,new OrderElement(tmpOrderNameString, tmpOrderDetailNoteNamingApplied, false));
            }
        }
    }

    /**
     * Decides by package-name substring, checking the three names in order so the first match
     * wins; a package matching none of them has every tuning available. Example: in the first
     * branch tuning 6 returns true and tuning 5 false; in the third branch tuning 13 is open but
     * tuning 14 is locked.
     */
    boolean getAvailability(int tuningnumber){
        boolean returnVal = true;
        if (getPackageName().contains("oudtuner")) {
            // Only tunings 0 and 6 are available in OudTuner
            returnVal = false;
            if (tuningnumber==0 || tuningnumber==6){
                returnVal = true;
            }
        }
        else if (getPackageName().contains("guitartuner")){
            // Only the first 7 tunings are available in GuitarTuner
            returnVal = false;

            if (tuningnumber<=6){
                returnVal = true;
            }
        }
        else if (getPackageName().contains("baglamatuner")){
            // The tunings listed below are locked in BaglamaTuner
            returnVal = true;
            if (tuningnumber==4 || tuningnumber==5 || tuningnumber==12 || tuningnumber==14
                    || tuningnumber==15 || tuningnumber==16 || tuningnumber==17
                    || tuningnumber==20 || tuningnumber==21 || tuningnumber==22
                    || tuningnumber==23 || tuningnumber==26 || tuningnumber==27
                    || tuningnumber==28 || tuningnumber==29 || tuningnumber==32
                    || tuningnumber==33 || tuningnumber==34 
                    || tuningnumber==35){
                returnVal = false;
            }
        }
        return returnVal;
    }

    @Override
    public void 	onResume() {
        super.onResume();
        // Settings are loaded before the list is filled because fillUpOrderList reads
        // mTuningsEnabled and mNoteNaming, and the adapter is synced afterwards so the redraw uses
        // the reloaded selection.
        loadUserSettings();
        fillUpOrderList();
        orderListAdapter.mCustomTuningSelected = mCustomTuningSelected;
        orderListAdapter.setSelectedOrder(mSelectedTuning);
        orderListAdapter.notifyDataSetChanged(); // update display

        // When custom tunings are disabled the custom row shows a lock icon instead of a check,
        // whatever the saved selection flag says.
        if(mCustomTuningsEnabled) {
            if (mCustomTuningSelected) {
                imageCheckOrderListCustomTuning.setImageResource(R.drawable.check);
            } else {
                imageCheckOrderListCustomTuning.setImageResource(R.drawable.checkpasif);
            }
        }
        else{
            imageCheckOrderListCustomTuning.setImageResource(R.drawable.lock);
        }
    }

    private void limitSelectedTuning() {
        // Example: a stored index of 40 with numOfTunings at 37, or any negative index, resets to
        // 0.
        if (mSelectedTuning >= getResources().getInteger(R.integer.numOfTunings) || mSelectedTuning < 0) {
            mSelectedTuning = 0;
        }
    }

    void loadUserSettings(){
        // Opens the same "File1" preferences the fragments use; mEditor is created here, so it
        // exists only after the first onResume.
        mSharedPref = getSharedPreferences("File1", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        mCustomTuningsEnabled = mSharedPref.getBoolean(getString(R.string.savedparamCustomTuningEnabled), false);
        mCustomTuningSelected = mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningSelected), false);
        // The custom row title falls back to the customTuningName string when no name has been
        // saved.
        customTuningTextView.setText(mSharedPref.getString(getResources().getString(R.string.savedparamCustomTuningName), getString(R.string.customTuningName)));

        mTuningsEnabled = mSharedPref.getBoolean(getResources().getString(R.string.savedparamModesEnabled), false);
        mSelectedTuning = mSharedPref.getInt(getResources().getString(R.string.savedparamSelectedTuning), 0);

        limitSelectedTuning();

        mNoteNaming = mSharedPref.getInt(getResources().getString(R.string.savedparamNoteNaming), 0);
        limitSelectedNoteNaming();


        String detail;


        int[] tmpCustomTuning;
        tmpCustomTuning = new int[6];

        // These defaults apply only when a string's value has never been stored; each value is
        // passed to freqToNoteString below.
        tmpCustomTuning[0] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString1Freq), -29);
        tmpCustomTuning[1] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString2Freq), -24);
        tmpCustomTuning[2] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString3Freq), -19);
        tmpCustomTuning[3] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString4Freq), -14);
        tmpCustomTuning[4] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString5Freq), -10);
        tmpCustomTuning[5] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString6Freq), -5);

        int mNumOfStrings = getResources().getInteger(R.integer.numOfStrings);

        detail = "";
        // Six strings join all six entries in order; five strings join only entries 2, 1 and 0 in
        // that reversed order; any other count leaves detail empty.
        if(mNumOfStrings == 6){
            detail = NoteNamingFunctions.freqToNoteString(tmpCustomTuning[0]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[1]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[2]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[3]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[4]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[5]);
        }
        if(mNumOfStrings==5){
            detail = NoteNamingFunctions.freqToNoteString(tmpCustomTuning[2]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[1]) + "-"
                    + NoteNamingFunctions.freqToNoteString(tmpCustomTuning[0]);
        }
        // Note naming is applied after joining, so the whole custom detail string is converted in
        // one call.
        detail = NoteNamingFunctions.updateOrderDetail(detail, mNoteNaming);

        customTuningDetailTextView.setText(detail);
    }

    private void limitSelectedNoteNaming() {
        // Same clamp as limitSelectedTuning, with the numOfNoteNamings resource as the upper
        // bound.
        if (mNoteNaming >= getResources().getInteger(R.integer.numOfNoteNamings) || mNoteNaming < 0) {
            mNoteNaming = 0;
        }
    }
}
