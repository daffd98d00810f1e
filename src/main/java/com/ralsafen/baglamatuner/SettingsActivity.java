/*
 * Shows the settings screen and keeps its note-naming row current by reading the saved naming
 * index from the "File1" preferences each time the screen resumes.
 */
package com.ralsafen.baglamatuner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsafen.lib.tuninglistactivity.TransitionToNoteNamingFragment;

/**
 * Hosts the settings rows; reached from the tuner's top bar.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void onResume() {
        // This runs in onResume rather than onCreate, so a naming changed on a screen opened from
        // here shows on return.
        super.onResume();
        String[] noteNamings = getResources().getStringArray(R.array.noteNamingList);
        int noteNaming = getSharedPreferences("File1", MODE_PRIVATE).getInt(getString(R.string.savedparamNoteNaming), 0);
        // A stored index that is negative or past the array's end falls back to 0, so the lookup
        // below cannot throw.
        if (noteNaming >= noteNamings.length || noteNaming < 0) {
            noteNaming = 0;
        }
        ((TransitionToNoteNamingFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentNoteNaming))
                .setTextNoteNaming(noteNamings[noteNaming]);
    }
}
