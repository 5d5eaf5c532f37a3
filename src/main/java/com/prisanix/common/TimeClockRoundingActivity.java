/*
 * Lets the user pick how clock-in and clock-out times are rounded, then hands the updated employer
 * option list back to the caller. onCreate builds four fixed labels, shows them through
 * Option1Adapter and reads the incoming "list" extra; if there is no list, the screen closes.
 * bindEmployerOptions turns the stored rounding value into a selected row. finishActiviy rewrites
 * the two rounding entries from the chosen label and returns the whole list with RESULT_OK. Row
 * indexes 0 to 3 must match the order of optionList, because both directions depend on that order.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeClockRoundingActivity extends AppCompatActivity {
    Context mContext;

    /**
     * Row labels in display order; index 0 means no rounding, and 1 to 3 are the 5, 6 and 15
     * minute steps.
     */
    ArrayList<String> optionList = new ArrayList<String>();
    RecyclerView optionRecycler;
    Option1Adapter optionAdapter;
    /**
     * Option names stored in EmployerOption.optionName: one is an on/off flag and the other is the
     * rounding step.
     */
    public static class EmployerOptionConstants {
        public static final String ROUND_CLOCK_IN_CLOCK_OUT = "ROUND_CLOCK_IN_CLOCK_OUT";
        public static final String ROUND_CLOCK_IN_CLOCK_OUT_OPTION = "ROUND_CLOCK_IN_CLOCK_OUT_OPTION";
    }
    /**
     * Caller's option list, received through the "list" extra; it is changed in place and sent
     * back.
     */
    List<EmployerOption> mEmployerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_clock_rounding);
        setTitle("Select an Option");
        mContext = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Labels must be added before the adapter is built, because updateEmployerOptions compares
        // the chosen value against these exact strings.
        optionList.add("None");
        optionList.add("5 minutes");
        optionList.add("6 minutes");
        optionList.add("15 minutes");

        optionRecycler = findViewById(R.id.optionRecycler);
        optionAdapter = new Option1Adapter(this, optionList);
        optionRecycler.setAdapter(optionAdapter);

        // If the extra is missing, the activity finishes without calling setResult, so the caller
        // gets RESULT_CANCELED and no list.
        mEmployerOptions = (List<EmployerOption>) getIntent().getSerializableExtra("list");
        if (mEmployerOptions != null)
            bindEmployerOptions();
        else
            finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Every entry is visited, so the last entry that sets a position wins. A rounding-option entry
     * with an empty value selects "None". Unrecognised rounding values leave the selection
     * as it was.
     */
    public void bindEmployerOptions() {
        if (mEmployerOptions.size() > 0) {
            for (EmployerOption option : mEmployerOptions) {
                if (!TextUtils.isEmpty(option.optionValue)) {
                    String optionValue = option.optionValue.trim();
                    Helper.logInfo("option.optionName: " + option.optionName + ", option.optionValue: " + optionValue);

                    switch (option.optionName) {
                        case EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT_OPTION:
                            if (optionValue.equalsIgnoreCase("NEAREST_5")) {
                                optionAdapter.selected_position = 1;
                                optionAdapter.notifyItemChanged(1);
                            } else if (optionValue.equalsIgnoreCase("NEAREST_6")) {
                                optionAdapter.selected_position = 2;
                                optionAdapter.notifyItemChanged(2);
                            } else if (optionValue.equalsIgnoreCase("NEAREST_15")) {
                                optionAdapter.selected_position = 3;
                                optionAdapter.notifyItemChanged(3);
                            } else if (optionValue.equalsIgnoreCase("NONE")) {

                                optionAdapter.selected_position = 0;
                                optionAdapter.notifyItemChanged(0);
                            }

                            break;
                    }
                } else if (EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT_OPTION.equals(option.optionName)) {

                    optionAdapter.selected_position = 0;
                    optionAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Rewrites the rounding entries, then returns the full list as the "list" extra; for example,
     * choosing "6 minutes" appends the flag with value "1" and the option with value "NEAREST_6".
     */
    public void finishActiviy(String selectedValue) {
        updateEmployerOptions(selectedValue);
        Intent intent = new Intent();
        intent.putExtra("list", (Serializable) mEmployerOptions);
        setResult(RESULT_OK, intent);
        finish();
    }
    public void updateEmployerOptions(String selectedValue) {
        EmployerOption option = new EmployerOption();
        option.optionName = EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT;
        // The flag is "0" only for the "None" label (any case); every other label sets it to "1".
        if (selectedValue.equalsIgnoreCase("None")) {
            option.optionValue = "0";
        } else {
            option.optionValue = "1";
        }

        EmployerOption roundingOption = new EmployerOption();
        roundingOption.optionName = EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT_OPTION;

        // Labels are matched by position in optionList, so index 2 ("6 minutes") maps to
        // "NEAREST_6", the same code that bindEmployerOptions turns back into row 2.
        if (selectedValue.equalsIgnoreCase(optionList.get(0))) {
            roundingOption.optionValue = "NONE";
        } else if (selectedValue.equalsIgnoreCase(optionList.get(1))) {
            roundingOption.optionValue = "NEAREST_5";
        } else if (selectedValue.equalsIgnoreCase(optionList.get(2))) {
            roundingOption.optionValue = "NEAREST_6";
        } else if (selectedValue.equalsIgnoreCase(optionList.get(3))) {
            roundingOption.optionValue = "NEAREST_15";
        }

        // removeIf needs API 24 and uses a case-sensitive equals that removes every match; the
        // older path matches case-insensitively and removes only the first entry with each name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mEmployerOptions.removeIf(temp -> temp.optionName.equals(EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT));
            mEmployerOptions.removeIf(temp -> temp.optionName.equals(EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT_OPTION));
        } else {
            removeOldOption();
        }

        // The fresh pair is added after the old entries are removed, so the two rounding entries
        // always come last in the returned list.
        mEmployerOptions.add(option);
        mEmployerOptions.add(roundingOption);
    }

    private void removeOldOption() {
        // Removing at i and then breaking at once avoids skipping the element that shifts into
        // slot i.
        for (int i=0;i<mEmployerOptions.size();i++){
            if(mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT)){
                mEmployerOptions.remove(i);
                break;
            }
        }

        for (int i=0;i<mEmployerOptions.size();i++){
            if(mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.ROUND_CLOCK_IN_CLOCK_OUT_OPTION)){
                mEmployerOptions.remove(i);
                break;
            }
        }
    }
}
