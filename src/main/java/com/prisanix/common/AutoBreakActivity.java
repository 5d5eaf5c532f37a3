/*
 * Edits three automatic-break employer options received as a serializable "list" extra and returns
 * the edited list as the activity result. onCreate loads the list into mEmployerOptions, shows its
 * values on a switch and two number fields, and finishes at once if the extra is missing. Turning
 * the switch on first asks for agreement in a bottom sheet; turning it off disables the fields.
 * Both Save and the Up arrow run finishActiviy. It rejects a break duration above 30 with an error
 * dialog; otherwise it rewrites the three options in the list and returns it with RESULT_OK.
 */
package com.prisanix.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.util.Helper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.List;

public class AutoBreakActivity extends AppCompatActivity {
    Switch switch_enable_auto_breaks;
    TextView textview_break_hours_title;
    TextView textview_break_hours_description;
    TextView textview_auto_break_duration_title;
    TextView textview_auto_break_duration_description;
    EditText edittext_beak_added;
    EditText edittext_auto_break_duration;
    /**
     * The caller's options, edited in place and sent back whole. Entries with other names pass
     * through unchanged.
     */
    List<EmployerOption> mEmployerOptions;
    Context mContext;

    /**
     * Option names this screen reads and rewrites. Matching is exact in the bind switch and in
     * removeIf, but case-insensitive in removeOldOption.
     */
    public static class EmployerOptionConstants {
        public static final String ALLOW_AUTOMATIC_BREAKS = "ALLOW_AUTOMATIC_BREAKS";
        public static final String AUTO_BREAK_WORK_HOURS_OPTION =  "AUTO_BREAK_WORK_HOURS_OPTION";
        public static final String AUTO_BREAK_WORK_MINUTES_OPTION = "AUTO_BREAK_WORK_MINUTES_OPTION";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_break);
        // The views must be looked up before bindEmployerOptions and the listener below use them.
        init();
        setTitle("Auto Breaks");
        mContext = this;
        // Assumes the theme provides an action bar; getSupportActionBar returns null without one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Raw cast: every element is assumed to be an EmployerOption when it is read later.
        mEmployerOptions = (List) getIntent().getSerializableExtra("list");;
        if(mEmployerOptions != null) {
            bindEmployerOptions();
        } else {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }

        // The listener is attached after binding, so the setChecked calls made while loading the
        // options do not open the bottom sheet.
        switch_enable_auto_breaks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on does not enable the fields directly; that waits for the user's
                // answer in the bottom sheet.
                if (switch_enable_auto_breaks.isChecked()) {
                    showBottomSheetDialog();
                } else {
                    allDisable(b);
                }
            }
        });
    }
    private void init() {
        switch_enable_auto_breaks = findViewById(R.id.switch_enable_auto_breaks);
        textview_break_hours_title = findViewById(R.id.textview_break_hours_title);
        textview_break_hours_description = findViewById(R.id.textview_break_hours_description);
        textview_auto_break_duration_title = findViewById(R.id.textview_auto_break_duration_title);
        textview_auto_break_duration_description = findViewById(R.id.textview_auto_break_duration_description);
        edittext_beak_added = findViewById(R.id.edittext_beak_added);
        edittext_auto_break_duration = findViewById(R.id.edittext_auto_break_duration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value matched by case 1 in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Save");
        item.setIcon(R.drawable.ic_action_save);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow validates and saves exactly like Save. The system Back button is not
            // handled here and finishes with no result.
            case android.R.id.home:
                finishActiviy();
                return true;
            case 1:
                attemptSave();
                return true;
            default:
                return false;
        }
    }

    private void attemptSave() {
        finishActiviy();
    }

    public void finishActiviy(){
        String breakDuration = edittext_auto_break_duration.getText().toString();
        // An empty field skips the check. For example, "45" shows the error dialog and keeps the
        // activity open, while "30" proceeds to save. Text that is not a plain integer makes
        // parseInt throw.
        if(!breakDuration.equalsIgnoreCase("") && (Integer.parseInt(breakDuration))>30) {

            final Dialog dialog = new Dialog(AutoBreakActivity.this);
            // The error dialog's only action is to dismiss itself; nothing is saved and the user
            // stays on the screen.
            dialog.setContentView(R.layout.error_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView ok=(TextView) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // The list must be updated before it is put into the result intent.
            updateEmployerOptions();

            Intent intent = new Intent();
            // The list came from getSerializableExtra, so the cast back to Serializable holds.
            intent.putExtra("list", (Serializable) mEmployerOptions);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds three new options from the current UI and removes any existing entries with those
     * names. The new entries are then appended, so they end up at the end of the list. An empty
     * field is saved as "0".
     */
    public void updateEmployerOptions(){
        EmployerOption employeeOption_Enabled = new EmployerOption();
        employeeOption_Enabled.optionName = EmployerOptionConstants.ALLOW_AUTOMATIC_BREAKS;
        // Writes "1" or "0", although binding also accepts "true" as enabled.
        employeeOption_Enabled.optionValue = switch_enable_auto_breaks.isChecked() ? "1":"0";

        EmployerOption employeeOption_DurationOfBreak = new EmployerOption();
        employeeOption_DurationOfBreak.optionName = EmployerOptionConstants.AUTO_BREAK_WORK_HOURS_OPTION;
        if(!edittext_beak_added.getText().toString().equalsIgnoreCase("")){
            employeeOption_DurationOfBreak.optionValue = edittext_beak_added.getText().toString();
        }
        else
        {
            employeeOption_DurationOfBreak.optionValue="0";
        }

        EmployerOption employeeOption_BreakOfMinutesDuration = new EmployerOption();
        employeeOption_BreakOfMinutesDuration.optionName = EmployerOptionConstants.AUTO_BREAK_WORK_MINUTES_OPTION;
        if(!edittext_auto_break_duration.getText().toString().equalsIgnoreCase("")){
            employeeOption_BreakOfMinutesDuration.optionValue = edittext_auto_break_duration.getText().toString();
        }
        else
        {
            employeeOption_BreakOfMinutesDuration.optionValue="0";
        }

        // removeIf needs API 24 or later and removes every exact match. Older devices use
        // removeOldOption, which removes only the first case-insensitive match for each name. For
        // example, two "ALLOW_AUTOMATIC_BREAKS" entries both go here, but only one goes on the
        // older path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mEmployerOptions.removeIf(employerOption ->employerOption.optionName.equals(EmployerOptionConstants.ALLOW_AUTOMATIC_BREAKS));
            mEmployerOptions.removeIf(employerOption ->employerOption.optionName.equals(EmployerOptionConstants.AUTO_BREAK_WORK_HOURS_OPTION));
            mEmployerOptions.removeIf(employerOption ->employerOption.optionName.equals(EmployerOptionConstants.AUTO_BREAK_WORK_MINUTES_OPTION));
        } else {
            removeOldOption();
        }

        mEmployerOptions.add(employeeOption_Enabled);
        mEmployerOptions.add(employeeOption_DurationOfBreak);
        mEmployerOptions.add(employeeOption_BreakOfMinutesDuration);
    }
    /**
     * Each loop stops right after its remove. This avoids reading past the shifted indices and
     * limits removal to one entry per name.
     */
    private void removeOldOption() {
        for (int i = 0; i < mEmployerOptions.size(); i++) {
            if (mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.ALLOW_AUTOMATIC_BREAKS)) {
                mEmployerOptions.remove(i);
                break;
            }
        }
        for (int i = 0; i < mEmployerOptions.size(); i++) {
            if (mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.AUTO_BREAK_WORK_HOURS_OPTION)) {
                mEmployerOptions.remove(i);
                break;
            }
        }
        for (int i = 0; i < mEmployerOptions.size(); i++) {
            if (mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.AUTO_BREAK_WORK_MINUTES_OPTION)) {
                mEmployerOptions.remove(i);
                break;
            }
        }
    }

    /**
     * Despite its name, this enables every title, description and field when b is true and
     * disables them when b is false.
     */
    public void allDisable(boolean b){
        textview_break_hours_title.setEnabled(b);
        textview_break_hours_description.setEnabled(b);
        edittext_beak_added.setEnabled(b);
        textview_auto_break_duration_title.setEnabled(b);
        textview_auto_break_duration_description.setEnabled(b);
        edittext_auto_break_duration.setEnabled(b);

    }

    /**
     * Only the three known names change the UI. Values are trimmed, and a null value is treated as
     * empty. A missing or empty enable value turns the switch off and disables the fields.
     */
    public void bindEmployerOptions(){
        String optionValue = "";
        if (mEmployerOptions.size() > 0) {
            for (EmployerOption option : mEmployerOptions) {
                if (option.optionValue != null) {
                    optionValue = option.optionValue.trim();
                } else {
                    optionValue = "";
                }

                Helper.logInfo("option.optionName: " + option.optionName + ", option.optionValue: " + optionValue);

                switch (option.optionName) {
                    case EmployerOptionConstants.ALLOW_AUTOMATIC_BREAKS:
                        if(!optionValue.equalsIgnoreCase("")) {
                            // The comparison is case-sensitive. "1" and "true" turn the switch on,
                            // while "TRUE" or "yes" turn it off.
                            if (optionValue.equals("1") || optionValue.equals("true")) {
                                switch_enable_auto_breaks.setChecked(true);
                                allDisable(true);
                            } else {
                                switch_enable_auto_breaks.setChecked(false);
                                allDisable(false);
                            }
                        }
                        else
                        {
                            switch_enable_auto_breaks.setChecked(false);
                            allDisable(false);
                        }
                        break;
                    case EmployerOptionConstants.AUTO_BREAK_WORK_HOURS_OPTION:
                        // An empty value leaves the field as the layout set it.
                        if(!optionValue.equalsIgnoreCase("")) {
                            edittext_beak_added.setText(optionValue);
                        }
                        break;
                    case EmployerOptionConstants.AUTO_BREAK_WORK_MINUTES_OPTION:
                        if(!optionValue.equalsIgnoreCase("")) {
                            edittext_auto_break_duration.setText(optionValue);
                        }
                        break;
                }
            }
        }
    }
    /**
     * The sheet cannot be cancelled by Back or an outside tap, so the user must agree or decline
     * before the switch state is settled.
     */
    private void showBottomSheetDialog() {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog);

        final TextView agree = bottomSheetDialog.findViewById(R.id.agree);
        final TextView decline = bottomSheetDialog.findViewById(R.id.decline);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               bottomSheetDialog.dismiss();
               // The switch is already on when the sheet appears, so this call fires no change
               // event. Declining unchecks it, which does fire the listener with false and
               // disables the fields a second time.
               switch_enable_auto_breaks.setChecked(true);
               allDisable(true);
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               bottomSheetDialog.dismiss();
               switch_enable_auto_breaks.setChecked(false);
               allDisable(false);
            }
        });
        bottomSheetDialog.setDismissWithAnimation(true);

        bottomSheetDialog.show();
    }
}
