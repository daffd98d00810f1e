/*
 * Builds the tuner's needle panel and lets the host activity drive it. onCreateView inflates the
 * layout, sizes a Marker drawable from a dp constant and puts it in the image view. The other
 * methods then rotate the needle, hide it and show the heard frequency, so they work only after
 * onCreateView has run.
 */
package com.ralsafen.baglamatuner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * The needle (Marker), the heard frequency, green when in tune, and the user command.
 */
public class MarkerFragment extends Fragment {
    static final int MARKER_SIZE_DP = 200;  // Size of imageMarker in fragment_marker.
    static final int IN_TUNE_COLOR = Color.rgb(46, 125, 50);

    public TextView txtUserCommand;
    private TextView textFrequency;
    private ImageView imageMarker;
    private Marker marker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marker, container, false);
        txtUserCommand = (TextView) view.findViewById(R.id.txtUserCommand);
        textFrequency = (TextView) view.findViewById(R.id.textFrequency);
        imageMarker = (ImageView) view.findViewById(R.id.imageMarker);
        // The size is converted from dp to pixels so the drawable matches the view on any screen;
        // at density 2.0, 200 dp gives a 400 by 400 pixel Marker.
        int size = (int) (MARKER_SIZE_DP * getResources().getDisplayMetrics().density);
        marker = new Marker(size, size);
        imageMarker.setImageDrawable(marker);
        return view;
    }

    public void rotateMarker(float rad) {
        marker.rotateMarker(rad);
        // The rotation changes the drawable's own state, so the view must be told to redraw or the
        // needle stays where it was.
        imageMarker.invalidate();
    }

    public void setHidden(boolean hidden) {
        imageMarker.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void setNoteData(float frequency, boolean inTune) {
        // A frequency of 0 clears the text; Locale.US keeps a decimal point in any device
        // language, so 110.04 shows as "110.0 Hz".
        textFrequency.setText(frequency == 0 ? "" : String.format(Locale.US, "%.1f Hz", frequency));
        textFrequency.setTextColor(inTune ? IN_TUNE_COLOR : Color.BLACK);
    }
}
