/*
 * Lets the user pick a pay period and a last closing date, reading and returning a serializable
 * list of EmployerOption under the Intent extra "list". onCreate reads the list and finishes at
 * once if it is missing; otherwise bindEmployerOptions preloads the spinner and date view from the
 * two options named in EmployerOptionConstants. The spinner and date picker callbacks keep
 * mSelectedSpinner and lastClosingDate, the latter as a UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" string. The
 * Done item validates through attemptSave, then finishActiviy(true) rewrites both options; the up
 * arrow calls finishActiviy(false), which returns the list untouched, also with RESULT_OK.
 */
package com.prisanix.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.util.Helper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PayPeriodActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    TextView lastClosingDateInfoTextView;
    Spinner payPeriodSpinner;
    /**
     * Array order is the spinner order: onItemSelected indexes it by position, and
     * bindEmployerOptions finds a position by exact string match.
     */
    String[] payPeriod = {"NONE", "WEEKLY", "BIWEEKLY", "MONTHLY"};
    /**
     * Stays "NONE" until onItemSelected fires.
     */
    String mSelectedSpinner = "NONE";
    /**
     * Empty means no date chosen or loaded; attemptSave and onItemSelected test for that.
     */
    String lastClosingDate = "";
    ArrayAdapter ad;
    List<EmployerOption> mEmployerOptions;
    private int mYear, mMonth, mDay;
    Context mContext;

    /**
     * Option names matched in bindEmployerOptions and written back in updateEmployerOptions.
     */
    public static class EmployerOptionConstants {
        public static final String SELECTED_PAY_PERIOD = "SELECTED_PAY_PERIOD";
        public static final String PAY_PERIOD_LAST_CLOSING_DATE = "PAY_PERIOD_LAST_CLOSING_DATE";
    }

    private void init(){
        lastClosingDateInfoTextView = (TextView)findViewById(R.id.lastClosingDateInfoTextView);
        payPeriodSpinner = (Spinner)findViewById(R.id.payPeriodSpinner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_period);
        init();

        setTitle("Pay Period");
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Null when the extra is absent, in which case the check below finishes the activity.
        mEmployerOptions = (List<EmployerOption>) intent.getSerializableExtra("list");

        payPeriodSpinner.setOnItemSelectedListener(this);
        ad = new ArrayAdapter(this, android.R.layout.simple_spinner_item, payPeriod);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payPeriodSpinner.setAdapter(ad);
        lastClosingDateInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date in the default time zone.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(PayPeriodActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                lastClosingDateInfoTextView.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                // Picker months are zero-based, so month index 2 becomes 3 here.
                                String dateStr = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                                SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy");
                                try{
                                    // Parsed as local midnight and then formatted in UTC, so the
                                    // stored hour is the zone offset: in UTC-5 it reads 05:00 the
                                    // same day, and in UTC+2 22:00 the day before.
                                    Date d = sf.parse(dateStr);
                                    System.out.println(d);
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    lastClosingDate = formatter.format(d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mYear, mMonth, mDay);
                // 1000*60*60*24 is 86,400,000 ms, which fits in an int; the limit of one day ago
                // keeps today and later dates from being chosen.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000*60*60*24);
                dpd.show();
            }
        });
        // Binding runs after the adapter is set because it looks up spinner positions through ad.
        if(mEmployerOptions != null){
            bindEmployerOptions();
        }else{
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // Also runs when bindEmployerOptions calls setSelection, which is how a loaded pay period
        // reaches mSelectedSpinner.
        mSelectedSpinner = payPeriod[position];
        ((TextView) adapter.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorAccent));
    
        // MONTHLY only shows "N/A"; lastClosingDate keeps its value, and updateEmployerOptions
        // writes "N/A" instead.
        if(payPeriod[position].equals("MONTHLY")){
            lastClosingDateInfoTextView.setText("N/A");
        }else{
    
            if(!lastClosingDate.isEmpty()){
                SimpleDateFormat oldDate = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    
                try {
                    // Turns the stored UTC string back into MM/dd/yyyy in the default zone; a
                    // parse failure leaves the text as it was.
                    String ct = oldDate.format(formatter.parse(lastClosingDate));
                    lastClosingDateInfoTextView.setText(ct);
                } catch (ParseException e) {
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Options are applied in list order, so a later duplicate name overrides an earlier one; a
     * null value is treated as "".
     */
    public void bindEmployerOptions(){
    
        if(mEmployerOptions.size() > 0) {
            for (EmployerOption option : mEmployerOptions) {
            
                String optionValue = "";
            
                if(option.optionValue != null)
                    optionValue = option.optionValue.trim();
            
                Helper.logInfo("option.optionName: " + option.optionName + ", option.optionValue: " + optionValue);
            
                // optionName must not be null, since a switch on a null String throws
                // NullPointerException; unknown names are ignored.
                switch (option.optionName) {
                    case  EmployerOptionConstants.SELECTED_PAY_PERIOD : {
                    
                        // getPosition returns -1 when the value matches no entry exactly,
                        // including a case difference.
                        int spinnerPosition = ad.getPosition(optionValue);
                        payPeriodSpinner.setSelection(spinnerPosition);
                        break;
                    }
                    case EmployerOptionConstants.PAY_PERIOD_LAST_CLOSING_DATE : {
                    
                        // Empty and "N/A" values, such as the one saved for MONTHLY, leave
                        // lastClosingDate empty.
                        if (!optionValue.equalsIgnoreCase("") && !optionValue.equals("N/A")) {
                            String toDate = optionValue;
                            SimpleDateFormat oldDate = new SimpleDateFormat("MM/dd/yyyy");
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                            try {
                                // Assigned before parsing, so the loaded value is kept even when
                                // it cannot be shown.
                                lastClosingDate = optionValue;
                                String ct = oldDate.format(formatter.parse(toDate.replace(" ", "+")));
                                lastClosingDateInfoTextView.setText(ct);
                            } catch (ParseException e) {
                                // On failure the view keeps its previous text and only the part
                                // before "T" is printed.
                                System.out.println("convert time: " + toDate.split("T")[0]);
                            }
                        }
                        break;
                    }
                }
         }
       } // end of we have employer options
    }  // end of bindEmployerOptions

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	
        // Item id 1 is the one onOptionsItemSelected maps to attemptSave.
        menu.add(Menu.NONE, 1, Menu.NONE, "Done")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	
        int id = item.getItemId();
	
        switch (id) {
            case android.R.id.home: {
                // Leaves without updating the options, yet still returns RESULT_OK with the list.
                finishActiviy(false);
                return true;
            }
            case 1 : {
                attemptSave();
                return true;
            }
        }

        return false;
    }

    private void attemptSave() {

        // Saving proceeds when the selection is NONE or a date is set; WEEKLY, BIWEEKLY or MONTHLY
        // with an empty date shows the toast, even though MONTHLY stores "N/A" on save.
        if((!lastClosingDate.isEmpty() && !mSelectedSpinner.equalsIgnoreCase("NONE"))
                || mSelectedSpinner.equalsIgnoreCase("NONE")) {
    
            finishActiviy(true);
        }else{
            Toast.makeText(mContext,"Please select last closing date", Toast.LENGTH_SHORT).show();
        }
    }

    public void finishActiviy(Boolean save){
        if(save == true){
            updateEmployerOptions();
        }
        Intent resultIntent = new Intent();
        // The list read from the Intent is passed back, with any changes updateEmployerOptions
        // made in place.
        resultIntent.putExtra("list", (Serializable) mEmployerOptions);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Every entry with either name is removed and one fresh entry per name is appended, so the
     * list ends with exactly one of each, at its end.
     */
    public void updateEmployerOptions(){

        EmployerOption selectedPayPeriodOption = new EmployerOption();
        selectedPayPeriodOption.optionName = EmployerOptionConstants.SELECTED_PAY_PERIOD;
        selectedPayPeriodOption.optionValue = mSelectedSpinner;

        EmployerOption lastClosingDateOption = new EmployerOption();
        lastClosingDateOption.optionName = EmployerOptionConstants.PAY_PERIOD_LAST_CLOSING_DATE;
        // With NONE and no date, an empty string is stored as the closing date.
        lastClosingDateOption.optionValue = mSelectedSpinner.equals("MONTHLY") ? "N/A" : lastClosingDate;

        mEmployerOptions.removeIf(employerOption -> employerOption.optionName.equals(EmployerOptionConstants.SELECTED_PAY_PERIOD) );
        mEmployerOptions.removeIf(employerOption -> employerOption.optionName.equals(EmployerOptionConstants.PAY_PERIOD_LAST_CLOSING_DATE) );

        mEmployerOptions.add(selectedPayPeriodOption);
        mEmployerOptions.add(lastClosingDateOption);
    }

    /**
     * Removes only the first entry of each name, ignoring case, unlike the removeIf calls, which
     * remove every exact match.
     */
    private void removeOldOption(){
        for (int i = 0; i<mEmployerOptions.size(); i++){
            if(mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.SELECTED_PAY_PERIOD)) {
                mEmployerOptions.remove(i);
                break;
            }
        }
        for (int i = 0; i<mEmployerOptions.size(); i++){
            if(mEmployerOptions.get(i).optionName.equalsIgnoreCase(EmployerOptionConstants.PAY_PERIOD_LAST_CLOSING_DATE)) {
                mEmployerOptions.remove(i);
                break;
            }
        }
    }
}
