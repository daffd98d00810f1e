package com.ralsafen.lib.tuninglistactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsafen.lib.apputilities.NoteNaming;

import java.util.ArrayList;

public class NoteNamingListActivity extends AppCompatActivity implements NoteNaming {

    // number of note naming types
    int NUM_OF_NOTE_NAMINGS = 8;

    // The View of the list - allows to select different note namings
    ListView notenamingListView;

    // Note naming list elements
    final ArrayList<NoteNamingElement> notenamingList = new ArrayList<>();

    // The Adapter that draws notenamingList
    // to notenamingListView based on the note naming selection
    NoteNamingListAdapter notenamingAdapter;


    // member variable which gest the information from preference storage
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    private int mNoteNaming;    // note naming type

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_naming_list);

        // get user settings
        mSharedPref = getSharedPreferences("File1",Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        // determination of the number of note naming types
        NUM_OF_NOTE_NAMINGS = getResources().getInteger(R.integer.numOfNoteNamings);

        // fill up noteNamingList
        fillUpNoteNamingList();

        // Construct the data source(noteNamingList) for the adapter
        notenamingAdapter = new NoteNamingListAdapter(this,notenamingList);

        // Attach the adapter to a ListView and fill it
        notenamingListView = (ListView) findViewById(R.id.noteNamingList);
        notenamingListView.setAdapter(notenamingAdapter);

        // Set ListView onItemClickListener
        notenamingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                mNoteNaming= position;
                // Set the selected note naming
                notenamingAdapter.setSelectedNoteNaming(position);
                notenamingAdapter.notifyDataSetChanged();

                mEditor.putInt(getResources().getString(R.string.savedparamNoteNaming),mNoteNaming);
                mEditor.commit();
            }
        });

    }

    private void fillUpNoteNamingList(){
        String[]  noteNamingListStrings;
        noteNamingListStrings = getResources().getStringArray(R.array.noteNamingList);

        for(int counter=0;counter< NUM_OF_NOTE_NAMINGS;counter++){
            notenamingList.add(counter, new NoteNamingElement(noteNamingListStrings[counter],true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadUserSettings();

        // Set the selected note naming
        notenamingAdapter.setSelectedNoteNaming(mNoteNaming);
    }

    private void loadUserSettings(){

        // read stored note naming type
        mNoteNaming = mSharedPref.getInt(getResources().getString(R.string.savedparamNoteNaming),0);
        // note naming type sanity check
        limitSelectedNoteNaming();

    }

    // limits note naming types to the available ones
    private void limitSelectedNoteNaming(){
        // stored note naming type sanity check
        if(mNoteNaming >=  getResources().getInteger(R.integer.numOfNoteNamings)|| mNoteNaming <0){
            mNoteNaming =0;
        }
    }

}
