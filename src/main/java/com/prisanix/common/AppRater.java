/*
 * Decides when to ask the user to rate the app and runs a short dialog for it. app_launched keeps
 * a launch count and the first-launch time in the "apprater" preferences. Once both thresholds are
 * met, it passes its own editor to showRateDialog. The dialog first asks whether the user enjoys
 * the app, then switches to either a store-rating panel or a feedback panel. Each of the four
 * buttons on those panels sets "dontshowagain", so app_launched returns at once on every later
 * launch.
 */
package com.prisanix.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

    /**
     * Minimum number of whole days since the recorded first launch.
     */
    private final static int DAYS_UNTIL_PROMPT = 7;
    /**
     * The dialog can appear from the tenth counted launch onward.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 10;
    private final static String APP_PACKAGE_NAME = "com.prisanix";
    private final static String APP_TITLE = "prisaNix";

    public static void app_launched(Context mContext) {
        // Mode 0 is private mode, so only this app reads these counters.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // After any closing button has set this flag, launches are no longer counted and the
        // dialog never appears again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet. The current time is saved once
        // and kept for every later check.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int. For example, a
            // tenth launch three days after the first shows nothing, but the next launch after day
            // seven does, because the count keeps rising.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The editor is handed to the dialog before the commit below. The dialog's buttons
                // reuse it later to write and commit the flag.
                showRateDialog(mContext, editor);
            }
        }
        // Persists the new count and first-launch time whether or not the dialog was shown.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_rater_dialog);

        final TextView textViewAppRateBody = (TextView) dialog.findViewById(R.id.textView_enjoying);
        textViewAppRateBody.setText("Are you enjoying prisaNix?");

        final LinearLayout linearLayout_enjoying_app = (LinearLayout) dialog.findViewById(R.id.linearLayout_enjoying_app);
        final Button enjoyingNoButton = (Button) dialog.findViewById(R.id.button_enjoying_no);
        final Button enjoyingYesButton = (Button) dialog.findViewById(R.id.button_enjoying_yes);

        final LinearLayout linearLayout_rating_app = (LinearLayout) dialog.findViewById(R.id.linearLayout_rating_app);
        final Button ratingNoButton = (Button) dialog.findViewById(R.id.button_rating_no);
        final Button ratingYesButton = (Button) dialog.findViewById(R.id.button_rating_yes);

        final LinearLayout linearLayout_feedback = (LinearLayout) dialog.findViewById(R.id.linearLayout_feedback);
        final Button feedbackNoButton = (Button) dialog.findViewById(R.id.button_feedback_no);
        final Button feedbackYesButton = (Button) dialog.findViewById(R.id.button_feedback_yes);

        // Neither first-step button sets the flag. If the dialog is left here, for example with
        // Back, the prompt stays eligible on later launches.
        enjoyingNoButton.setOnClickListener(new View.OnClickListener() { // No
            @Override
            public void onClick(View view) {
                textViewAppRateBody.setText("Would you mind giving us some feedback?");
                linearLayout_enjoying_app.setVisibility(View.GONE);

                linearLayout_feedback.setVisibility(View.VISIBLE);
            }
        });

        enjoyingYesButton.setOnClickListener(new View.OnClickListener() { // Yes
            @Override
            public void onClick(View view) {
                textViewAppRateBody.setText("How about a rating on the App Store, then?");
                linearLayout_enjoying_app.setVisibility(View.GONE);

                linearLayout_rating_app.setVisibility(View.VISIBLE);
            }
        });

        ratingNoButton.setOnClickListener(new View.OnClickListener() { // No
            @Override
            public void onClick(View view) {
                SetDoNoShowAgain(editor);
                dialog.dismiss();
            }
        });

        ratingYesButton.setOnClickListener(new View.OnClickListener() { // Yes
            @Override
            public void onClick(View view) {
                SetDoNoShowAgain(editor);
                // The flag is committed before the store is opened, so it is saved even if
                // starting the activity fails.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                dialog.dismiss();
            }
        });

        feedbackNoButton.setOnClickListener(new View.OnClickListener() {    // No
            @Override
            public void onClick(View view) {
                SetDoNoShowAgain(editor);
                dialog.dismiss();
            }
        });

        feedbackYesButton.setOnClickListener(new View.OnClickListener() {   // Yes
            @Override
            public void onClick(View view) {
                SetDoNoShowAgain(editor);
                Intent sendFeedbackIntent = new Intent(mContext, SendFeedbackActivity.class);
                mContext.startActivity(sendFeedbackIntent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A null editor is ignored. commit writes synchronously, so the flag is stored before the
     * dialog closes.
     */
    private static void SetDoNoShowAgain(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }
}
