/*
 * Counts app launches in the "apprater" preferences and, once LAUNCHES_UNTIL_PROMPT launches are
 * reached and DAYS_UNTIL_PROMPT days have passed since the first one, shows a rate dialog with
 * three buttons. app_launched updates the launch count and first-launch time through one editor,
 * stores the package name in a static field, and hands that editor to showRateDialog. The rate and
 * no-thanks buttons later set "dontshowagain" through the same editor, and from then on every
 * app_launched call returns at once.
 */
package com.ralsafen.lib.apputilities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    /**
     * With zero days the time check passes on any launch whose clock reads at or after the stored
     * first-launch time.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    private static String APP_TITLE;
    /**
     * Set by each app_launched call that gets past the opt-out check; showRateDialog builds the
     * store link from it, so it holds nothing until app_launched has run.
     */
    private static String APP_PNAME;

    public static void app_launched(Context mContext, String APP_PNAME, String  APP_TITLE) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);

        // Once either the rate or the no-thanks button has committed this flag, nothing is counted
        // or shown again.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }
        
        AppRater.APP_TITLE = APP_TITLE;
        AppRater.APP_PNAME = APP_PNAME;

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count keeps growing past the threshold and "remind me later" does not reset it, so
        // launches 1 and 2 show nothing while launch 3 and each later launch show the dialog until
        // the user opts out.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch is stored yet; the first call records the current time and
        // later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Commits the count and first-launch time right away; the dialog does not block, so its
        // buttons commit their flag later through this same editor.
        editor.commit();
    }

    /**
     * Builds the dialog layout in code: a message and three stacked buttons. A null editor is
     * accepted, in which case the buttons only dismiss and store no opt-out.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.rateTitle));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getResources().getString(R.string.longSentence) + " " + mContext.getResources().getString(R.string.thanksForSupport));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(mContext.getResources().getString(R.string.rate) );
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store page for the package name saved by app_launched, then stores the
                // opt-out.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(mContext.getResources().getString(R.string.remindMeLater));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Changes no preferences, so the next launch that passes the checks shows the
                // dialog again.
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(mContext.getResources().getString(R.string.noThanks));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();        
    }
}
