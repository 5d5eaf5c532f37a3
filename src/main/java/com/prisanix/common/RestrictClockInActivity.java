/*
 * Lets the user pick one of six clock-in restriction choices and returns the employer option list,
 * updated to match, to the caller. onCreate fills the labels, attaches OptionAdapter, and reads
 * the "list" extra, finishing at once when it is missing. bindEmployerOptions preselects a row
 * from the stored early-clock minutes. finishActiviy calls updateEmployerOptions to replace both
 * restriction entries with values derived from the chosen label, then returns the list under
 * "list" with RESULT_OK. The index order of optionList links adapter rows, the preselected
 * position and the stored values.
 */
package com.prisanix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestrictClockInActivity extends AppCompatActivity {

    Context mContext;
    RecyclerView optionRecycler;
    List<EmployerOption> mEmployerOptions;

    /**
     * Index order is a contract: 0 means no restriction, 1 means at the scheduled time, and 2 to 5
     * mean 5, 10, 15 and 30 minutes early. bindEmployerOptions and updateEmployerOptions both rely
     * on it.
     */
    ArrayList<String> optionList = new ArrayList<>();
    OptionAdapter optionAdapter;

    /**
     * Option names used as keys when reading the incoming list and when rebuilding it.
     */
    public static class EmployerOptionConstants {
        public static final String RESTRICT_CLOCK_IN_TO_SCHEDULE = "RESTRICT_CLOCK_IN_TO_SCHEDULE";
        public static final String ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE = "ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrict_clock_in);

        setTitle("Select an Option");

        mContext = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        optionList.add("No Restriction");
        optionList.add("At (or after) scheduled time");
        optionList.add("5 minutes before scheduled time");
        optionList.add("10 minutes before scheduled time");
        optionList.add("15 minutes before scheduled time");
        optionList.add("30 minutes before scheduled time");


        optionRecycler = findViewById(R.id.optionRecycler);
        optionAdapter = new OptionAdapter(this, optionList);
        optionRecycler.setAdapter(optionAdapter);

        // The extra is cast without checking. With no list there is nothing to edit, and finishing
        // without setResult gives the caller RESULT_CANCELED.
        mEmployerOptions = (java.util.List<EmployerOption>) getIntent().getSerializableExtra("list");
        if(mEmployerOptions != null)
        {
            bindEmployerOptions();
        }
        else
        {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, which also finishes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public void bindEmployerOptions() {
        if(mEmployerOptions.size() > 0)
        {
            for(EmployerOption option : mEmployerOptions)
            {
                String optionValue = null;
                // A null value stays null, and Integer.parseInt(null) then throws a
                // NumberFormatException, leaving mins null so no row changes.
                if(option.optionValue != null) {
                    optionValue = option.optionValue.trim();
                }
                Helper.logInfo("option.optionName: " + option.optionName + ", option.optionValue: " + optionValue);
                switch(option.optionName) {
                    // The on/off flag is ignored here, and the row is chosen only from the minutes
                    // value.
                    case EmployerOptionConstants.RESTRICT_CLOCK_IN_TO_SCHEDULE:
                        break;
                    case EmployerOptionConstants.ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE:
                        Integer mins = null;
                        try {
                            mins = Integer.parseInt(optionValue);
                        }
                        catch(NumberFormatException e)
                        {
                            mins = null;
                        }

                        // Maps minutes to rows: 5 to row 2, 10 to 3, 15 to 4, 30 to 5, 0 to 1, and
                        // any negative value to 0. Another positive value such as 20 leaves the
                        // selection unchanged.
                        if(mins != null) {
                            if (mins > 0) {
                                if (mins == 5) {
                                    optionAdapter.selected_position = 2;
                                    optionAdapter.notifyItemChanged(2);
                                } else if (mins == 10) {
                                    optionAdapter.selected_position = 3;
                                    optionAdapter.notifyItemChanged(3);
                                } else if (mins == 15) {
                                    optionAdapter.selected_position = 4;
                                    optionAdapter.notifyItemChanged(4);
                                } else if (mins == 30) {
                                    optionAdapter.selected_position = 5;
                                    optionAdapter.notifyItemChanged(5);
                                }
                            } else if (mins == 0) {
                                optionAdapter.selected_position = 1;
                                optionAdapter.notifyItemChanged(1);
                            } else {
                                optionAdapter.selected_position = 0;
                                optionAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Returns the same list object that was received, edited in place.
     */
    public void finishActiviy(String value) {
        updateEmployerOptions(value);

        Intent intent = new Intent();
        intent.putExtra("list", (java.io.Serializable)mEmployerOptions);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * For example, "10 minutes before scheduled time" gives the restriction flag "1" and the
     * early-clock value "10"; "No Restriction" gives "0" and "-1". Matching ignores case, and a
     * label matching none of the six leaves option2's value unassigned here.
     */
    public void updateEmployerOptions(String value) {
        EmployerOption option = new EmployerOption();
        option.optionName = EmployerOptionConstants.RESTRICT_CLOCK_IN_TO_SCHEDULE;
        if(value.equalsIgnoreCase(optionList.get(0))) {
            option.optionValue = "0";
        }
        else {
            option.optionValue = "1";
        }

        EmployerOption option2 = new EmployerOption();
        option2.optionName = EmployerOptionConstants.ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE;
        if(value.equalsIgnoreCase(optionList.get(0))) {
            option2.optionValue = "-1"; //no restriction
        }
        else if(value.equalsIgnoreCase(optionList.get(1))) {
            option2.optionValue = "0"; //at (or after) scheduled time
        }
        else if(value.equalsIgnoreCase(optionList.get(2))) {
            option2.optionValue = "5";
        }
        else if(value.equalsIgnoreCase(optionList.get(3))) {
            option2.optionValue = "10";
        }
        else if(value.equalsIgnoreCase(optionList.get(4))) {
            option2.optionValue = "15";
        }
        else if(value.equalsIgnoreCase(optionList.get(5))) {
            option2.optionValue = "30";
        }

        // removeIf, available from API 24, drops every entry whose name matches exactly. The
        // fallback drops only the first case-insensitive match of each name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mEmployerOptions.removeIf(item -> item.optionName.equals(EmployerOptionConstants.RESTRICT_CLOCK_IN_TO_SCHEDULE));
            mEmployerOptions.removeIf(item -> item.optionName.equals(EmployerOptionConstants.ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE));
        }
        else {
            removeOldOption();
        }

        // The new entries are appended at the end, so their position in the list can differ from
        // where the old ones stood.
        mEmployerOptions.add(option);
        mEmployerOptions.add(option2);
    }

    private void removeOldOption() {
        int index = -1;
        for(int x=0;x<mEmployerOptions.size();x++) {
            if(mEmployerOptions.get(x).optionName.equalsIgnoreCase(EmployerOptionConstants.RESTRICT_CLOCK_IN_TO_SCHEDULE)) {
                index = x;
                break;
            }
        }

        if(index != -1) {
            mEmployerOptions.remove(index);
        }

        index = -1;
        for(int x=0;x<mEmployerOptions.size();x++) {
            if(mEmployerOptions.get(x).optionName.equalsIgnoreCase(EmployerOptionConstants.ALLOW_EARLY_CLOCK_AT_MINS_BEFORE_SCHEDULE)) {
                index = x;
                break;
            }
        }

        if(index != -1) {
            mEmployerOptions.remove(index);
        }
    }
}
