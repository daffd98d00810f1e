/*
 * Lets the user pick a note for each of up to six string slots, name the tuning, and keep both in
 * the "File1" preferences. Tapping a slot records it in mActiveString, fills the shared mListItems
 * from that string's value array and shows the list. Picking a row writes the matching array value
 * into currentCustomTuning and into preferences under that string's key. onResume reloads
 * everything through loadUserSettings, which also creates the mEditor that every listener writes
 * through and reads the unlock flag that hides the lock image.
 */
package com.ralsafen.lib.customtuningactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsafen.lib.apputilities.NoteNaming;
import com.ralsafen.lib.apputilities.NoteNamingFunctions;
import com.ralsafen.lib.inappbilling.IabActivity;

import java.util.ArrayList;

public class CustomTuningActivity extends AppCompatActivity implements NoteNaming {
    /**
     * Per slot, the note label and the string label, both found inside the matching
     * customNoteView.
     */
    TextView[] textCustomTuningNote = new TextView[6];
    TextView[] textCustomTuningString = new TextView[6];
    ListView mlistViewCustomTuningNotes;
    /**
     * The same view as mlistViewCustomTuningNotes, looked up a second time; this reference is used
     * only to show or hide the list.
     */
    View listViewCustomTuningNotes;
    EditText editCustomTuningName;
    CustomTuningAdapter mAdapter;
    ImageView imageLock;
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    /**
     * Chosen value per slot, in the same units as the freqs arrays and freqToNoteString.
     */
    int[] currentCustomTuning = new int[6];
    /**
     * Candidate values per string from resources; a list row's position indexes the active
     * string's array.
     */
    int[][] freqs = new int[6][];

    /**
     * Slot tapped last; the list's item click listener reads it to know which slot to update.
     */
    int mActiveString = 0;
    String mNameOfTuning = "";

    /**
     * The same list object the adapter holds, so fillUpList refills the rows without creating a
     * new adapter.
     */
    final ArrayList<String> mListItems = new ArrayList<>();

    private int mNoteNaming = 0;

    View[] customNoteView = new View[6];

    /**
     * Replaced from resources in onCreate; only the value 5 changes the layout.
     */
    int mNumOfStrings = 6;

    private boolean mCustomTuningEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tuning);

        imageLock = (ImageView)findViewById(R.id.imageLock);
        imageLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShopping();
            }
        });

        mNumOfStrings = getResources().getInteger(R.integer.numOfStrings);

        customNoteView[0] = findViewById(R.id.custom_note_1);
        customNoteView[1] = findViewById(R.id.custom_note_2);
        customNoteView[2] = findViewById(R.id.custom_note_3);
        customNoteView[3] = findViewById(R.id.custom_note_4);
        customNoteView[4] = findViewById(R.id.custom_note_5);
        customNoteView[5] = findViewById(R.id.custom_note_6);

        // All six slot views are looked up even when fewer strings are used, so the layout must
        // contain all six.
        for (int i=0;i<6;i++) {
            textCustomTuningNote[i] = (TextView)customNoteView[i].findViewById(R.id.textView2);
            textCustomTuningString[i] = (TextView)customNoteView[i].findViewById(R.id.textView);
        }
        editCustomTuningName = (EditText)findViewById(R.id.editTextCustomTuning);

        listViewCustomTuningNotes = findViewById(R.id.listViewCustomTuningNotes);
        listViewCustomTuningNotes.setVisibility(View.INVISIBLE);

        // With five strings the last three slots are hidden and the first three are labelled 3, 2,
        // 1; otherwise slot i is labelled 6 - i, so slot 0 reads 6 and slot 5 reads 1.
        if (mNumOfStrings==5) {
            customNoteView[3].setVisibility(View.INVISIBLE);
            customNoteView[4].setVisibility(View.INVISIBLE);
            customNoteView[5].setVisibility(View.INVISIBLE);
            textCustomTuningString[0].setText(getString(R.string.customTuningString)+" 3");
            textCustomTuningString[1].setText(getString(R.string.customTuningString)+" 2");
            textCustomTuningString[2].setText(getString(R.string.customTuningString)+" 1");
        } else {
            for (int i=0;i<6;i++) {
                textCustomTuningString[i].setText(getString(R.string.customTuningString)+" "+Integer.toString(6-i));
            }
        }

        // Row i of a string's note list maps to freqs[string][i], so the labels built from these
        // arrays must keep their order.
        freqs[0] = getResources().getIntArray(R.array.string1NoteFreqs);
        freqs[1] = getResources().getIntArray(R.array.string2NoteFreqs);
        freqs[2] = getResources().getIntArray(R.array.string3NoteFreqs);
        freqs[3] = getResources().getIntArray(R.array.string4NoteFreqs);
        freqs[4] = getResources().getIntArray(R.array.string5NoteFreqs);
        freqs[5] = getResources().getIntArray(R.array.string6NoteFreqs);

        mlistViewCustomTuningNotes = (ListView) findViewById(R.id.listViewCustomTuningNotes);
        mAdapter = new CustomTuningAdapter(this, mListItems);
        mlistViewCustomTuningNotes.setAdapter(mAdapter);

        mlistViewCustomTuningNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for freqs[mActiveString] because onClick filled the list
                // from that array in order; the adapter item is already in the current note
                // naming.
                mAdapter.setSelected(position);
                mAdapter.notifyDataSetChanged();
                textCustomTuningNote[mActiveString].setText((CharSequence)mAdapter.getItem(position));
                currentCustomTuning[mActiveString] = freqs[mActiveString][position];
                listViewCustomTuningNotes.setVisibility(View.INVISIBLE);
                // Each slot has its own preference key and the value is committed immediately;
                // mEditor exists only after onResume has run loadUserSettings.
                switch(mActiveString) {
                    case 0:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString1Freq), currentCustomTuning[0]);
                        break;
                    case 1:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString2Freq), currentCustomTuning[1]);
                        break;
                    case 2:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString3Freq), currentCustomTuning[2]);
                        break;
                    case 3:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString4Freq), currentCustomTuning[3]);
                        break;
                    case 4:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString5Freq), currentCustomTuning[4]);
                        break;
                    case 5:
                        mEditor.putInt(getResources().getString(R.string.savedparamCustomTuningString6Freq), currentCustomTuning[5]);
                        break;
                }
                mEditor.commit();
            }
        });

        editCustomTuningName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event in the name field hides the note list.
                listViewCustomTuningNotes.setVisibility(View.INVISIBLE);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter saves a non-empty name, hides the keyboard, drops focus and consumes
                    // the event; an empty name is not saved, and the field stays empty until the
                    // next onResume reloads the stored name.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            mNameOfTuning = editCustomTuningName.getText().toString();
                            if (!mNameOfTuning.equals("")) {
                                mEditor.putString(getResources().getString(R.string.savedparamCustomTuningName), mNameOfTuning);
                                mEditor.commit();
                            }
                        } catch(Exception ignore) {}
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editCustomTuningName.getWindowToken(), 0);
                        v.clearFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        editCustomTuningName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the field, so typing starts from empty rather than editing
                // the stored name.
                if (hasFocus) editCustomTuningName.getText().clear();
            }
        });

        // Each slot view forwards its own index to onClick(int).
        customNoteView[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(0);
            }
        });

        customNoteView[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(1);
            }
        });

        customNoteView[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(2);
            }
        });

        customNoteView[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(3);
            }
        });

        customNoteView[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(4);
            }
        });

        customNoteView[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTuningActivity.this.onClick(5);
            }
        });
    }

    /**
     * Opens the purchase screen only while custom tuning is not unlocked; the flag is read in
     * loadUserSettings.
     */
    private void goToShopping() {
        if (!mCustomTuningEnabled) {
            startActivity(new Intent(this, IabActivity.class));
        }
    }

    /**
     * Resets every slot background, hidden ones included, so onClick can then highlight just the
     * active slot.
     */
    void setColorsToWhite() {
        for (int i = 0; i < 6; i++) {
            customNoteView[i].setBackgroundColor(Color.rgb(255, 255, 255));
        }
    }

    private void setColorsToGray() {
        for (int i = 0; i < 6; i++) {
            textCustomTuningNote[i].setTextColor(Color.rgb(176, 176, 176));
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so values changed in preferences while away are
        // shown, and mEditor exists before any listener uses it.
        super.onResume();
        loadUserSettings();
    }

    /**
     * Loads the tuning name, the naming code, six slot values and the unlock flag. When nothing is
     * stored the slots default to -29, -24, -19, -14, -10 and -5, which freqToNoteString turns
     * into Mi, La, Re, Sol, Si and Mi.
     */
    void loadUserSettings() {
        mSharedPref = getSharedPreferences("File1", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        mNameOfTuning = mSharedPref.getString(getResources().getString(R.string.savedparamCustomTuningName), getString(R.string.customTuningName));
        // Overwrites whatever is in the name field with the stored or default name.
        editCustomTuningName.setText(mNameOfTuning);
        mNoteNaming = mSharedPref.getInt(getString(R.string.savedparamNoteNaming), NN_EN);
        // Must run before labels are built so updateOrderDetail receives a code within range.
        limitSelectedNoteNaming();
        currentCustomTuning[0] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString1Freq), -29);
        currentCustomTuning[1] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString2Freq), -24);
        currentCustomTuning[2] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString3Freq), -19);
        currentCustomTuning[3] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString4Freq), -14);
        currentCustomTuning[4] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString5Freq), -10);
        currentCustomTuning[5] = mSharedPref.getInt(getResources().getString(R.string.savedparamCustomTuningString6Freq), -5);
        for (int i=0;i<6;i++) textCustomTuningNote[i].setText(NoteNamingFunctions.updateOrderDetail(
                NoteNamingFunctions.freqToNoteString(currentCustomTuning[i]), mNoteNaming));
        mCustomTuningEnabled = mSharedPref.getBoolean(getResources().getString(R.string.savedparamCustomTuningEnabled),false);
        if (mCustomTuningEnabled) imageLock.setVisibility(View.INVISIBLE);
    }

    /**
     * Falls back to NN_EN when the stored code is negative or not below the numOfNoteNamings
     * resource; for example, if that resource is 3, a stored 5 becomes 0.
     */
    private void limitSelectedNoteNaming() {
        if ((mNoteNaming >= getResources().getInteger(R.integer.numOfNoteNamings)) || (mNoteNaming < 0)) mNoteNaming = NN_EN;
    }

    /**
     * Handles a tap on slot active: resets all slots, gives this one a gray background and black
     * text, shows the list filled with this string's notes, then marks and scrolls to the row of
     * its current value. If the current value is not in the array the index is -1, and no row is
     * marked.
     */
    private void onClick(int active) {
        setColorsToGray();
        setColorsToWhite();
        listViewCustomTuningNotes.setVisibility(View.VISIBLE);
        mActiveString = active;
        customNoteView[mActiveString].setBackgroundColor(Color.rgb(192,192,192));
        textCustomTuningNote[mActiveString].setTextColor(Color.rgb(0,0,0));
        fillUpList(freqs[mActiveString]);
        int index = findIndexOfIntInArray(freqs[mActiveString], currentCustomTuning[mActiveString]);
        mAdapter.setSelected(index);
        mAdapter.notifyDataSetChanged();
        mlistViewCustomTuningNotes.smoothScrollToPosition(index);
    }

    /**
     * Rebuilds labels in array order under the current naming; the caller must notify the adapter
     * afterwards, as onClick does.
     */
    private void fillUpList(int[] array) {
        mListItems.clear();
        for (int i = 0; i < array.length; i++) mListItems.add(i, NoteNamingFunctions.updateOrderDetail(NoteNamingFunctions.freqToNoteString(array[i]), mNoteNaming));
    }

    /**
     * Linear scan returning the first matching index, or -1 when the value is absent or the array
     * is empty.
     */
    int findIndexOfIntInArray(int[] arr, int value) {
        int i;
        for (i=0;i<arr.length;i++) {
            if (value == arr[i]) break;
        }
        if (i==arr.length) return -1;
        else return i;
    }
}
