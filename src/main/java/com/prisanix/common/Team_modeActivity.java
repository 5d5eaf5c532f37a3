/*
 * Runs a team-mode kiosk screen. It shows a live date and clock and collects a four-digit team PIN
 * from an on-screen number pad into four single-character fields, then posts that PIN to a server
 * lookup. On success it writes the matched employee's data into the shared User singleton and this
 * class's static fields, then opens the employee detail screen. An admin link asks for a stored
 * password and, on a match, switches the user back to employer mode and opens the employee list.
 * If the singleton has no auth token when the screen is created, login state is first restored
 * from shared preferences.
 */
package com.prisanix.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.davidmiguel.numberkeyboard.NumberKeyboard;
import com.davidmiguel.numberkeyboard.NumberKeyboardListener;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;
import com.prisanix.common.retrofit.Team;
import com.prisanix.util.Helper;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PIN lives in two places: the four EditText views drive which field gets the next digit, and
 * the editA–editD strings hold what was last written into each field so that mix can be built from
 * them.
 */
public class Team_modeActivity extends AppCompatActivity {

    /**
     * PIN fields, filled strictly left to right with one digit each by the number pad listener;
     * they never receive input from the soft keyboard.
     */
    EditText edit1, edit2, edit4, edit3;
    NumberKeyboard numberKeyboard;
    TextView day_date, time, admin;
    private SimpleDateFormat dateFormat;
    private String date;
    CountDownTimer newtimer;
    private Calendar calendar;
    /**
     * Formats each pressed digit as text; for a single digit 0–9 grouping never applies, so
     * pressing 7 yields "7".
     */
    private final NumberFormat nf = NumberFormat.getInstance();
    /**
     * editA–editD are overwritten each time their field is filled and are not reset by backspace.
     * mix is only sent once all four fields hold a digit, so by then every part has been set.
     */
    String text, editA, editB, editC, editD, mainpassword, mix;
    int amount = 0;
    User user;
    /**
     * Kept as a field rather than a local so the wrong-password dialog's handler can read the
     * value typed into the admin dialog.
     */
    String password = null;
    public static String mEmployeeJobcode;
    public static int employeeid2;
    private ProgressDialog progressDialog;
    public static String email;
    String emailid;

    /*Get from API*/
    public static int employeeId, offLineSync;
    /**
     * Filled from the team lookup response in check(); the clock-in and clock-out times hold the
     * local time-of-day text produced by convertISO8601toRegular.
     */
    public static String employeename, modifiedby, notes, clockingpsdatastatus, clockoutgpsdatastatus, clockiniso8601, clockoutiso8601, clockintime, clockouttime;
    /**
     * 1 when the latest entry is an active clock-in, 0 when it is not, 2 when the response carried
     * no recent time entry.
     */
    public static int clockedinout;

    /**
     * The response's offline-sync flag collapsed to a primitive, with null treated as false,
     * before it becomes 0 or 1 in offLineSync.
     */
    boolean offLineSync1;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = User.getInstance();
        // Restores the session only when nothing is in memory (no token) and no employer is loaded
        // (ID 0). Defaults are 0 and empty strings when a key was never saved.
        if (user.AuthToken == null){
            SharedPreferences prfs = getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
            if (user.employer.getEmployerID() == 0) {
                user.employer.setEmployerID(prfs.getInt("EmployerId", 0));
                user.EmployeeID = prfs.getInt("EmployeeId", 0);
                user.AuthToken = prfs.getString("AuthToken", "");
                user.eMailAddress = prfs.getString("EmailAddress", "");
                user.UserType = prfs.getString("UserType","");
                String userAuthorities = prfs.getString("userAuthorities","");

                // Authorities are stored comma-joined, so "a,b" becomes ["a","b"]; an empty stored
                // value gives a one-element array holding an empty string.
                user.userAuthorities = userAuthorities.split(",");
            }
        }

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_team_mode);

        mEmployeeJobcode = getIntent().getStringExtra("employee_jobcodelist");
        employeeid2 = getIntent().getIntExtra("employeeid", 0);
        email = getIntent().getStringExtra("email");
        emailid = getIntent().getStringExtra("email");

        admin = findViewById(R.id.admin);
        day_date = findViewById(R.id.day_date);
        time = findViewById(R.id.time);
        edit1 = findViewById(R.id.edit1);
        edit2 = findViewById(R.id.edit2);
        edit3 = findViewById(R.id.edit3);
        edit4 = findViewById(R.id.edit4);
        numberKeyboard = findViewById(R.id.numberkeyboard);
        progressDialog = new ProgressDialog(this);

        // The admin password comes from its own preferences file and is null if it was never
        // saved.
        SharedPreferences pref = getSharedPreferences("password", MODE_PRIVATE);
        mainpassword = pref.getString("password", null);

        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built fresh on every tap, so each attempt starts with an empty password field.
                final Dialog dialog = new Dialog(Team_modeActivity.this);
                dialog.setContentView(R.layout.admin_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText currentpassword = dialog.findViewById(R.id.currentpassword);
                Button cancel = dialog.findViewById(R.id.cancel);
                Button ok = dialog.findViewById(R.id.ok);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        password = currentpassword.getText().toString();
                        // On a match, team mode is switched off both in EmployeeListFragment's
                        // static flag and in the "teamactivity" preferences file. The user type
                        // becomes employer before the employee list opens.
                        if (Helper.passwordMatches(password, mainpassword)) {
                            EmployeeListFragment.teamactivity = false;
                            SharedPreferences pref = getSharedPreferences("teamactivity", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            user = User.getInstance();
                            user.UserType = "employer";
                            editor.putBoolean("teamactivity", EmployeeListFragment.teamactivity);
                            editor.apply();
                            startActivity(new Intent(Team_modeActivity.this, EmployeeListActivity.class));
                        } else {
                            // A mismatch shows a separate wrong-password dialog. The admin dialog
                            // itself is dismissed below in both branches, so a retry means tapping
                            // the admin link again.
                            Dialog dialog1 = new Dialog(Team_modeActivity.this);
                            dialog1.setContentView(R.layout.wrongpassword_dialog);
                            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView ok = (dialog1.findViewById(R.id.ok));
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                    if (password.isEmpty()) {
                                    }
                                }
                            });
                            dialog1.show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        user = User.getInstance();

        calendar = Calendar.getInstance();
        // Used as a repeating one-second clock. The 1,000,000,000 ms span is about 11.6 days,
        // after which onFinish does nothing and ticks stop; the timer is cancelled in onDestroy.
        newtimer = new CountDownTimer(1000000000, 1000) {
            @Override
            public void onTick(long l) {

                // A new Calendar each tick gives the current moment; this local shadows the
                // calendar field, which is not used here.
                Calendar calendar = Calendar.getInstance();
                // Shows the full weekday name, short month name and two-digit day of month, using
                // the device's default locale.
                dateFormat = new SimpleDateFormat("EEEE, MMM dd");
                date = dateFormat.format(calendar.getTime());
                day_date.setText(date);

                // Twelve-hour clock with seconds and an AM/PM marker, shown in the device's time
                // zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                String timeSimple = simpleDateFormat.format(calendar.getTime());
                time.setText(timeSimple);
            }

            @Override
            public void onFinish() {

            }
        }.start();

        // Keep the soft keyboard hidden while still letting the field take the touch (cursor, focus)
        edit1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Switching to TYPE_NULL only while the touch is handed to the field stops the
                // keyboard from opening, then the original type is restored. Returning true
                // consumes the event so the default handling does not run a second time.
                int inType = edit1.getInputType();
                edit1.setInputType(InputType.TYPE_NULL);
                edit1.onTouchEvent(motionEvent);
                edit1.setInputType(inType);
                return true;
            }
        });

        // Same keyboard-suppressing touch handling as the first field; each field needs its own
        // listener because the handler works on its own view.
        edit2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int inType2 = edit2.getInputType();
                edit2.setInputType(InputType.TYPE_NULL);
                edit2.onTouchEvent(motionEvent);
                edit2.setInputType(inType2);
                return true;
            }
        });

        edit3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int inType3 = edit3.getInputType();
                edit3.setInputType(InputType.TYPE_NULL);
                edit3.onTouchEvent(motionEvent);
                edit3.setInputType(inType3);
                return true;
            }
        });

        edit4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int inType4 = edit4.getInputType();
                edit4.setInputType(InputType.TYPE_NULL);
                edit4.onTouchEvent(motionEvent);
                edit4.setInputType(inType4);
                return true;
            }
        });

        numberKeyboard.setListener(new NumberKeyboardListener() {
            @Override
            public void onNumberClicked(int i) {

                // Each digit goes into the first empty field, in order. For example, with fields
                // "3", "", "", "" a press of 5 fills edit2 and moves focus to edit3. Once all four
                // are filled, no branch matches and the digit is not written anywhere.
                amount = i;
                text = nf.format(amount);
                String str = nf.format(amount);

                if (edit1.getText().length() == 0) {
                    edit1.setText(str);
                    editA = edit1.getText().toString();
                    edit2.requestFocus();
                } else if (edit1.getText().length() > 0 && edit2.getText().length() == 0) {
                    edit2.setText(str);
                    editB = edit2.getText().toString();
                    edit3.requestFocus();
                } else if (edit1.getText().length() > 0 && edit2.getText().length() > 0 && edit3.getText().length() == 0) {
                    edit3.setText(str);
                    editC = edit3.getText().toString();
                    edit4.requestFocus();
                } else if (edit1.getText().length() > 0 && edit2.getText().length() > 0 && edit3.getText().length() > 0 && edit4.getText().length() == 0) {
                    edit4.setText(str);
                    editD = edit4.getText().toString();
                    edit4.clearFocus();
                }

                // Rebuilt on every press so it matches the four fields at the moment they all
                // become full.
                mix = editA + editB + editC + editD;

                // All four PIN digits entered: verify the team PIN
                if (edit1.getText().length() == 1 && edit2.getText().length() == 1 && edit3.getText().length() == 1 && edit4.getText().length() == 1) {
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    check();
                }
            }

            @Override
            public void onLeftAuxButtonClicked() {
            }

            // Acts as backspace: clears the last non-empty field and moves focus back one. For
            // example, with "1", "2", "", "" it clears edit2 and focuses edit1.
            @Override
            public void onRightAuxButtonClicked() {
                if (edit4.getText().length() > 0) {
                    edit4.getText().clear();
                    edit3.requestFocus();
                } else if (edit3.getText().length() > 0) {
                    edit3.getText().clear();
                    edit2.requestFocus();
                } else if (edit2.getText().length() > 0) {
                    edit2.getText().clear();
                    edit1.requestFocus();
                } else if (edit1.getText().length() > 0) {
                    edit1.getText().clear();
                }
            }
        });

    }

    /**
     * Sends mix as "teamPin" in a JSON body, along with the employer ID and auth token restored in
     * onCreate. The call runs asynchronously through Retrofit's enqueue, whose callbacks on
     * Android run on the main thread, so they can update views directly.
     */
    private void check() {

        Apiinterface apiinterface = Apiclient.getApiClient().create(Apiinterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("teamPin", mix);
        Call<Team> team = apiinterface.getData("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, jsonObject);
        team.enqueue(new Callback<Team>() {
            @Override
            public void onResponse(Call<Team> call, Response<Team> response) {
                if (response.isSuccessful()) {

                    Team Team = response.body();
                    employeename = Team.getEmployeeName();
                    employeeId = Team.getEmployeeId();


                    // A successful lookup turns the shared user into that employee, so later
                    // screens act for the employee whose PIN was entered.
                    user = User.getInstance();
                    user.UserType = "employee";
                    user.EmployeeID = employeeId;
                    user.AllowRecordingOfUNPaidBreaks = Team.getAllowRecordingOfUnpaidBreaks();

                    // An active break marks the user as on break and records the break's clock-in
                    // value; with no active break the flag is reset so it does not carry over from
                    // an earlier employee.
                    if (Team.getActiveBreak() != null) {
                        user.isBreakIn = true;
                        String value = Team.getActiveBreak().getClockInIso8601();
                        Helper.convertUtcIso8601BasicToRegularDateTime(value);
                        user.LastBreakinTime = value;
                    } else {
                        user.isBreakIn = false;
                    }

                    // Fields from the latest time entry in the last two weeks are copied into the
                    // static fields for the detail screen's use.
                    if (Team.getLatestTwoWeeksTimeEntry() != null) {

                        clockiniso8601 = Team.getLatestTwoWeeksTimeEntry().getClockInIso8601();
                        clockoutiso8601 = Team.getLatestTwoWeeksTimeEntry().getClockOutIso8601();
                        modifiedby = Team.getLatestTwoWeeksTimeEntry().getModifiedBy();
                        notes = Team.getLatestTwoWeeksTimeEntry().getNotes();

                        // The offline-sync flag may be null in the response; null counts as not
                        // synced offline, giving offLineSync 0.
                        if (Team.getLatestTwoWeeksTimeEntry().getOffLineSync() != null) {
                            offLineSync1 = Team.getLatestTwoWeeksTimeEntry().getOffLineSync();
                        } else {
                            offLineSync1 = false;
                        }

                        clockingpsdatastatus = Team.getLatestTwoWeeksTimeEntry().getClockInGpsDataStatus();
                        clockoutgpsdatastatus = Team.getLatestTwoWeeksTimeEntry().getClockOutGpsDataStatus();

                        if (offLineSync1) {
                            offLineSync = 1;
                        } else {
                            offLineSync = 0;
                        }
                        if (Team.getLatestTwoWeeksTimeEntry().getIsActiveClockIn()) {
                            clockedinout = 1;
                        } else {
                            clockedinout = 0;
                        }

                        // Both times become local time-of-day text; a value that fails to parse
                        // becomes an empty string.
                        clockintime = convertISO8601toRegular(Team.getLatestTwoWeeksTimeEntry().getClockInIso8601());
                        clockouttime = convertISO8601toRegular(Team.getLatestTwoWeeksTimeEntry().getClockOutIso8601());

                    } else {
                        // With no recent entry, the times are set to empty strings rather than
                        // left holding a previous employee's values.
                        clockedinout = 2;
                        clockouttime = "";
                        clockintime = "";
                    }

                    progressDialog.dismiss();
                    // The PIN fields are cleared before leaving, so returning to this screen shows
                    // an empty pad.
                    edit1.getText().clear();
                    edit2.getText().clear();
                    edit3.getText().clear();
                    edit4.getText().clear();

                    Intent intent = new Intent(Team_modeActivity.this, Employee_team_detailActivity.class);
                    startActivity(intent);
                } else {

                    progressDialog.dismiss();
                    String message;
                    // A server-provided message is shown and also logged with the employer ID;
                    // without one, a fixed generic message is shown instead.
                    APIError apiError = ErrorUtils.parseError(response);
                    if ( apiError.message() != null && ! apiError.message().equals("") ) {
                        message = apiError.message();

                        LogMetricsService.LogException(
                                "FILE: Team_modeActivity.check" +
                                        "\nCustomer got an error message. Message: " + message +
                                        "\n EmployerID: " + user.employer.getEmployerID()
                        );
                    } else {
                        message = "prisaNix encountered an error while processing your request. If this continues to happen please contact support@helpdesk.example";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(Team_modeActivity.this);
                    builder.setMessage(message);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            edit1.getText().clear();
                            edit2.getText().clear();
                            edit3.getText().clear();
                            edit4.getText().clear();
                            // Dismissing the error clears the fields and mix so the next PIN is
                            // built from scratch.
                            mix = null;
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<Team> call, Throwable t) {
                // Transport failures clear the PIN too. The alert shows the exception message when
                // a network is available, and a not-connected message otherwise.
                progressDialog.dismiss();
                edit1.getText().clear();
                edit2.getText().clear();
                edit3.getText().clear();
                edit4.getText().clear();

                if (CommanLibrary.isNetworkAvailable(Team_modeActivity.this)) {
                    new AlertDlgBuilder().ShowAlert(Team_modeActivity.this, t.getMessage());
                } else {
                    new AlertDlgBuilder().ShowAlert(Team_modeActivity.this, "Not connected to Internet");
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back sends the app to the home screen instead of finishing this activity, so the kiosk
        // screen cannot be left by going back.
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(a);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock so ticks do not keep updating views of a destroyed activity.
        if (newtimer != null) {
            newtimer.cancel();
        }
        super.onDestroy();
    }

    private String convertISO8601toRegular(String iso8601DateTime) {

        // The pattern letter Z parses offsets like +0000 but not a literal Z, so the UTC suffix is
        // rewritten first; replaceAll rewrites every Z in the string. For example, 14:05:00 UTC is
        // shown in a UTC+2 zone as 04:05:00 PM.
        String strDate = iso8601DateTime.replaceAll("Z", "+0000");
        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        SimpleDateFormat outputFormatter = new SimpleDateFormat("hh:mm:ss a", Locale.US);
        try {
            Date date = inputFormatter.parse(strDate);
            // Output uses the device's zone while the input offset fixes the instant, so the same
            // entry reads differently across time zones.
            outputFormatter.setTimeZone(TimeZone.getDefault());
            strDate = outputFormatter.format(date.getTime());
        } catch (ParseException exception) {
            String logMessage;
            logMessage = "FILE: TimeSheet_Fragment.convertISO8601toRegular\n";
            logMessage += "CLASS: " + exception.getClass().toString() + "\n";
            logMessage += "MESSAGE: " + exception.getMessage() + "\n";
            logMessage += "iso8601DateTime Value: " + strDate + "\n";
            logMessage += "STACK TRACE: " + Arrays.toString(exception.getStackTrace());
            LogMetricsService.LogException(logMessage);
            exception.printStackTrace();
            // On a parse failure the details are logged and an empty string is returned instead of
            // throwing, so callers display a blank time.
            strDate = "";
        }

        return strDate;
    }

} // end of class
