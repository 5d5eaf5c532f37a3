/*
 * Views and edits one employee, identified by the "id" intent extra. onCreate binds the views and
 * starts getdetail(), whose Retrofit response fills the name, email, PIN, phone, hourly rate, role
 * label and clock-mode switches. It also locks the rate and role when the user lacks payroll
 * permission. Save rebuilds a request body from the current field values in savedetail() and sends
 * it; archive asks for confirmation and calls archiveitem(). The shared role_txt carries the role
 * between the loader, the role dialog and the save, and both save and archive raise reload flags
 * on list screens before finishing.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.common.model2.Authority;
import com.prisanix.common.model2.DetailEmployee;
import com.prisanix.common.model2.Permission;
import com.prisanix.common.model4.Archive;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;
import com.prisanix.common.util.Const;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Active_detail_Activity extends AppCompatActivity {
    ImageView back;
    User user;
    EditText name;
    private ProgressDialog mSpinnerDialog;
    TextView role;
    EditText email, hourly_rate;
    EditText phone;
    EditText pin;
    TextView save, archive;
    /**
     * Server id of the employee; the load, save and archive requests are all keyed by it. It is 0
     * when the intent has no "id" extra.
     */
    private int id_2;
    LinearLayout pinlayout;
    /**
     * Display label of the role ("Employee", "Manager" or "Payroll Manager"); savedetail maps it
     * back to authority codes.
     */
    String role_txt;
    List<Authority> authorities = new ArrayList<>();
    List<Permission> permissionList = new ArrayList<>();
    /**
     * Authority codes for the save body, cleared and refilled on each save attempt.
     */
    private List<String> mRole = new ArrayList<>();
    /**
     * Permission codes for switches that are off, cleared and refilled on each save attempt.
     */
    private List<String> array1 = new ArrayList<>();
    /**
     * Row index passed by the list adapter; archiveitem removes that index from
     * ActiveFragment.employeelist, and it defaults to 0 when the extra is missing.
     */
    int position;
    com.prisanix.common.model8.Employee employee;
    String mErrorMessage;
    LinearLayout rate_layout;
    Switch tv_clock_web_switch, tv_clock_mobile_switch;
    LinearLayout AllowClockModeMobileLayout, AllowClockModeWebLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail_);

        name = (EditText) findViewById(R.id.name);
        back = (ImageView) findViewById(R.id.back);
        pinlayout = (LinearLayout) findViewById(R.id.pinlayout);
        role = findViewById(R.id.role);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        pin = (EditText) findViewById(R.id.pin);
        save = findViewById(R.id.save);
        archive = findViewById(R.id.archive);
        rate_layout = findViewById(R.id.rate_layout);
        hourly_rate = findViewById(R.id.hourly_rate);
        AllowClockModeMobileLayout = findViewById(R.id.AllowClockModeMobileLayout);
        AllowClockModeWebLayout = findViewById(R.id.AllowClockModeWebLayout);

        tv_clock_web_switch = findViewById(R.id.tv_clock_web_switch);
        tv_clock_mobile_switch = findViewById(R.id.tv_clock_mobile_switch);
        user = User.getInstance();

        // These extras are set by the list adapter. getExtras() returns null for an intent with no
        // extras, so reading "employee" below needs at least one extra present.
        id_2 = getIntent().getIntExtra("id", 0);
        position = getIntent().getIntExtra("position", 0);
        employee = (com.prisanix.common.model8.Employee) getIntent().getExtras().get("employee");
        // The clock-mode switches and the PIN row are always shown on this screen.
        AllowClockModeMobileLayout.setVisibility(View.VISIBLE);
        AllowClockModeWebLayout.setVisibility(View.VISIBLE);
        pinlayout.setVisibility(View.VISIBLE);

        mSpinnerDialog = new ProgressDialog(this);
        mSpinnerDialog.setMessage("Refreshing Please wait...");
        // The spinner stays up until getdetail's callback dismisses it, which it does on success,
        // on an error reply and on failure.
        mSpinnerDialog.show();

        getdetail();
        // This read happens before the asynchronous response arrives, so it holds the layout's
        // initial role text. getdetail() updates role_txt once the response sets the label, and
        // so do the three dialog choices.
        role_txt = role.getText().toString();

        role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap. Each of the three choices dismisses it and
                // sets role_txt and the label together, so savedetail sees the choice.
                final Dialog dialog = new Dialog(Active_detail_Activity.this);
                dialog.setContentView(R.layout.role_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                LinearLayout employee_sele = (LinearLayout) dialog.findViewById(R.id.employee_sele);
                LinearLayout manager_sele = (LinearLayout) dialog.findViewById(R.id.manager_sele);
                LinearLayout pay_manager_sele = (LinearLayout) dialog.findViewById(R.id.pay_manager_sele);

                employee_sele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        role_txt = "Employee";
                         role.setText(role_txt);
                    }
                });
                manager_sele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        role_txt = "Manager";
                         role.setText(role_txt);
                    }
                });

                pay_manager_sele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        role_txt = "Payroll Manager";
                       role.setText(role_txt);
                    }
                });

                dialog.show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savedetail();
            }
        });

        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Active_detail_Activity.this);
                // Uses the name carried by the intent's "employee" extra, not the loaded details.
                dialogBuilder.setMessage("Are you sure you want to archive " + employee.getEmployeeName() + " ?");
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mSpinnerDialog.setMessage("Please wait...");
                        // The spinner is reused with a new message, and archiveitem's callbacks
                        // dismiss it.
                        mSpinnerDialog.show();
                        archiveitem();
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog b = dialogBuilder.create();
                b.show();
            }
        });
    }

    private void archiveitem() {
        // Posts the archive request for id_2 with the JSON content-type and accept headers, the
        // employer id and the auth token.
        Apiclient.getApiClient().create(Apiinterface.class).postarchive("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, id_2).enqueue(new Callback<Archive>() {
            @Override
            public void onResponse(Call<Archive> call, Response<Archive> response) {
                if (response.isSuccessful()) {
                    // Removes the row at the index received from the adapter; that index must
                    // still be in range for this list or remove throws. The reload flag is then
                    // raised before this screen closes.
                    ActiveFragment.employeelist.remove(position);
                    ActiveFragment.isactiveReloadEmployee = true;
                    finish();
                    mSpinnerDialog.dismiss();

                } else {
                    mSpinnerDialog.dismiss();
                    Toast.makeText(Active_detail_Activity.this, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Archive> call, Throwable t) {
                if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                    mSpinnerDialog.dismiss();
                }
                Toast.makeText(Active_detail_Activity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void getdetail() {
        // Loads the details keyed by employer id, auth token and id_2; the callback runs only
        // after onCreate has returned.
        Call<DetailEmployee> call = Apiclient.getApiClient().create(Apiinterface.class).getdetail("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, id_2);
        System.out.println("@@@@@@@@@@@@@@@@@@@ employerid " + user.employer.getEmployerID());
        System.out.println("******************* id " + id_2);
        call.enqueue(new Callback<DetailEmployee>() {
            @Override
            public void onResponse(Call<DetailEmployee> call, Response<DetailEmployee> response) {
                if (response.isSuccessful()) {
                    mSpinnerDialog.dismiss();
                    DetailEmployee employee = response.body();
                    // A successful reply with an empty body dismisses the spinner but leaves every
                    // field at its layout value.
                    if (employee != null) {

                        name.setText(employee.getName());
                        email.setText(employee.getEmailAddress());
                        pin.setText(employee.getTeamPin());
                        // A null phone keeps the field's existing text instead of writing null
                        // into it.
                        if (employee.getPhone() != null) {
                            phone.setText(employee.getPhone());
                        }

                        rate_layout.setVisibility(View.VISIBLE);
                        CommanLibrary commanLibrary = new CommanLibrary();
                        // Whether the rate and the role can be edited depends on the signed-in
                        // user's payroll permission.
                        if (commanLibrary.userHasPayrollPermission()) {
                            hourly_rate.setFocusable(true);
                            hourly_rate.setFocusableInTouchMode(true);
                            hourly_rate.setClickable(true);
                            // Formats to two decimals with a dollar sign, so 12.5 becomes
                            // "$12.50"; savedetail strips the "$" again before parsing.
                            String temp = String.format("$%.02f", employee.getHourlyRate());
                            hourly_rate.setText(temp);
                        } else {
                            // Masks the rate for users without payroll permission.
                            // setOnClickListener in onCreate made the role view clickable, and
                            // this callback runs later, so setting clickable to false here keeps
                            // these users out of the role dialog.
                            hourly_rate.setText("****");
                            hourly_rate.setFocusable(false);
                            hourly_rate.setFocusableInTouchMode(false);
                            hourly_rate.setClickable(false);
                            role.setFocusable(false);
                            role.setFocusableInTouchMode(false);
                            role.setClickable(false);
                        }

                        // Maps ROLE_MANAGER to Manager, ROLE_EMPLOYEE to Employee and
                        // ROLE_PAYROLL_MANAGER to Payroll Manager. An unrecognised code leaves the
                        // label unchanged, and a missing one becomes Employee.
                        if (employee.getPrimaryRole() != null) {
                            if (employee.getPrimaryRole().equalsIgnoreCase("ROLE_MANAGER")) {
                                role.setText("Manager");
                            } else if (employee.getPrimaryRole().equalsIgnoreCase("ROLE_EMPLOYEE")) {
                                role.setText("Employee");
                            } else if (employee.getPrimaryRole().equalsIgnoreCase("ROLE_PAYROLL_MANAGER")) {
                                role.setText("Payroll Manager");
                            }
                        } else {
                            role.setText("Employee");
                        }
                        // Keeps role_txt in step with the label, since savedetail reads the field
                        // rather than the view.
                        role_txt = role.getText().toString();

                        authorities = employee.getAuthorities();

                        // A null permission list keeps the previous list, which starts empty.
                        if (employee.getPermissions() != null) {
                            permissionList = employee.getPermissions();
                        }


                        if (permissionList.size() > 0) {
                            // Switches are only ever turned off here, and any switch without a
                            // matching DISALLOW entry keeps its layout state.
                            // DISALLOW_EMPLOYEE_TIMEENTRY turns off only the mobile switch.
                            for (int i = 0; i < permissionList.size(); i++) {
                                if (permissionList.get(i).getPermissionId().equalsIgnoreCase("DISALLOW_EMPLOYEE_TIMEENTRY")) {
                                    tv_clock_mobile_switch.setChecked(false);
                                } else if (permissionList.get(i).getPermissionId().equalsIgnoreCase("DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY")) {
                                    tv_clock_mobile_switch.setChecked(false);
                                } else if (permissionList.get(i).getPermissionId().equalsIgnoreCase("DISALLOW_EMPLOYEE_WEB_TIMEENTRY")) {
                                    tv_clock_web_switch.setChecked(false);
                                }
                            }
                        }


                    }
                } else {
                    mSpinnerDialog.dismiss();
                    Toast.makeText(Active_detail_Activity.this, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DetailEmployee> call, Throwable t) {
                mSpinnerDialog.dismiss();
                Toast.makeText(Active_detail_Activity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the edited employee only if every check passes. An invalid email stops at once. The
     * phone and rate checks both run before the send is cancelled, so both fields can show errors
     * together.
     */
    private void savedetail() {
        Apiinterface apiService = Apiclient.getApiClient().create(Apiinterface.class);
        EmpSaveBody savebody = new EmpSaveBody();

        if (!Const.isValidEmailNotUserName(email.getText().toString())) {
            email.setError(getString(R.string.error_invalid_email));
            email.requestFocus();
        } else {
            // Start from empty lists so repeated save attempts don't accumulate entries
            mRole.clear();
            array1.clear();

            if (!TextUtils.isEmpty(email.getText().toString())) {
                // Email is only set on the body when non-empty; otherwise the body leaves it
                // unset.
                savebody.setEmailAddress(email.getText().toString());
            }

            // Manager gives [ROLE_MANAGER, ROLE_EMPLOYEE], Employee gives [ROLE_EMPLOYEE] and
            // Payroll Manager gives [ROLE_PAYROLL_MANAGER, ROLE_EMPLOYEE]. Any other label sends
            // an empty list.
            if (role_txt.equalsIgnoreCase("Manager")) {
                mRole.add("ROLE_MANAGER");
                mRole.add("ROLE_EMPLOYEE");
            } else if (role_txt.equalsIgnoreCase("Employee")) {
                mRole.add("ROLE_EMPLOYEE");
            } else if (role_txt.equalsIgnoreCase("Payroll Manager")) {
                mRole.add("ROLE_PAYROLL_MANAGER");
                mRole.add("ROLE_EMPLOYEE");
            }
            savebody.setAuthorities(mRole);
            savebody.setName(name.getText().toString());

            // Collects validation failures, so the request is sent only when none occurred.
            boolean cancel = false;
            String phoneNum = phone.getText().toString();

            // An empty phone is sent as an empty string. A non-empty one must match one of the
            // three patterns in full, because matches() anchors the whole string.
            if (!(phoneNum == null || phoneNum.equalsIgnoreCase(""))) {
                if (phoneNum.matches(Const.PHONE1.pattern()) || phoneNum.matches(Const.PHONE2.pattern()) || phoneNum.matches(Const.PHONE3.pattern())) {
                    savebody.setPhone(phoneNum);
                } else {
                    phone.setError("This phone number is invalid");
                    cancel = true;
                }
            } else {
                savebody.setPhone(phoneNum);
            }
            // The PIN is sent as typed, without checks.
            savebody.setTeamPin(pin.getText().toString());
            // Each switch that is off adds its DISALLOW code, and with both on the list is empty.
            // A profile loaded with DISALLOW_EMPLOYEE_TIMEENTRY is saved back as
            // DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY, because loading turned off only the mobile
            // switch.
            if (!tv_clock_mobile_switch.isChecked()) {
                array1.add("DISALLOW_EMPLOYEE_MOBILE_TIMEENTRY");
            }
            if (!tv_clock_web_switch.isChecked()) {
                array1.add("DISALLOW_EMPLOYEE_WEB_TIMEENTRY");
            }
            savebody.setPermissions(array1);

            String rate = hourly_rate.getText().toString();
            // The permission check is repeated here, so for other users the "****" mask is never
            // parsed and no rate is set on the body.
            if (!TextUtils.isEmpty(rate)) {
                CommanLibrary commanLibrary = new CommanLibrary();
                if (commanLibrary.userHasPayrollPermission()) {
                    String mHourly_rate = rate;
                    // Strips the display prefix: "$12.50" becomes "12.50", which parses to 12.5.
                    // Text such as "12,50" fails to parse and marks the field invalid.
                    mHourly_rate = mHourly_rate.replace("$", "").trim();
                    try {
                        Double hrrate = Double.valueOf(mHourly_rate);
                        savebody.setHourlyRate(hrrate);
                    } catch (NumberFormatException e) {
                        hourly_rate.setError("This rate is invalid");
                        cancel = true;
                    }
                }
            }
            if (cancel == false) {
                mSpinnerDialog.setMessage("Refreshing Please wait...");
                mSpinnerDialog.show();
                // Shows the spinner and sends savebody for id_2 with the same headers as the load.
                apiService.senddetail("application/json;charset=UTF-8", "application/json", user.employer.getEmployerID(), user.AuthToken, id_2, savebody).enqueue(new Callback<DetailEmployee>() {
                    @Override
                    public void onResponse(Call<DetailEmployee> call, Response<DetailEmployee> response) {

                        if (response.isSuccessful()) {
                            mSpinnerDialog.dismiss();
                            // Raises the reload flags on EmployeeListFragment and ActiveFragment
                            // before closing this screen.
                            EmployeeListFragment.isReloadEmployee = true;
                            ActiveFragment.isactiveReloadEmployee = true;
                            finish();
                        } else {
                            // A non-success reply is parsed into an APIError, and its message is
                            // stored for showAlert.
                            APIError error = ErrorUtils.parseError(response);
                            System.out.println("&&&&&&&&&&&&&&& " + error.status());
                            mErrorMessage = error.message();
                            showAlert();
                            mSpinnerDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<DetailEmployee> call, Throwable t) {
                        mSpinnerDialog.dismiss();
                        Toast.makeText(Active_detail_Activity.this, "fail", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Logs the server's message with a prefix, then shows that same message to the user.
     */
    private void showAlert() {
        LogMetricsService.LogException("ShowAlert: " + mErrorMessage);
        AlertDlgBuilder dlg = new AlertDlgBuilder();
        dlg.ShowAlert(Active_detail_Activity.this, mErrorMessage);
    }

}
