/*
 * Shows a row that opens NoteNamingListActivity when tapped, and lets the host set the label text
 * through setTextNoteNaming.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TransitionToNoteNamingFragment extends Fragment {
    private TextView textNoteNaming;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View arrangementView = inflater.inflate(R.layout.transition_to_note_naming, container, false);

        View noteNamingView = arrangementView.findViewById(R.id.viewNoteNaming);
        textNoteNaming = (TextView)arrangementView.findViewById(R.id.textNoteNaming);

        noteNamingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent noteNamingIntent = new Intent(getActivity(), NoteNamingListActivity.class);
                startActivity(noteNamingIntent);
            }
        });

        return arrangementView;
    }

    /**
     * textNoteNaming is assigned in onCreateView, so this must only be called after the view has
     * been created; called earlier it fails with a NullPointerException.
     */
    public void setTextNoteNaming(String text) {
        textNoteNaming.setText(text);
    }
}
