/*
 * Shows a feedback screen whose text link opens a chooser for sending a plain-text email. The
 * address and subject come from string resources when the fragment is attached to an activity,
 * otherwise from the field defaults.
 */
package com.ralsafen.lib.tuninglistactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class GiveUsFeedbackFragment extends Fragment{


    private String emailAddress = "feedback@mail.example";
    private String emailSubject = "about tuner - android";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.give_us_feedback_fragment, container,false);

        TextView textSentEmail = (TextView)rootView.findViewById(R.id.textSentEmail);

        // email fields depending if there is an actual activity
        Activity activity = getActivity();
        // If no activity is attached, the field initialisers stay in use.
        if(activity!=null){
            emailAddress = getActivity().getString(R.string.email);
            emailSubject = getActivity().getString(R.string.emailSubject);
        }

        textSentEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // The chooser lets the user pick any app that handles ACTION_SEND for
                    // text/plain.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    // Shown when no app can handle the intent; the exception is caught so the
                    // fragment does not crash.
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

}
