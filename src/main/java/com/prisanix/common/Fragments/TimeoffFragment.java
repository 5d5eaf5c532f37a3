/*
 * Shows the signed-in user's time-off requests for one year, grouped into pending, approved and
 * denied sections of a RecyclerView. onCreateView first loads the employee list and then the
 * current year's requests. Employers and managers get the full roster from the server; anyone else
 * gets a single entry for themselves. Both requests go through PrisaNixAsyncTask and share the
 * mPrisaNixAsyncTask field as a guard. The filter screen (request code 100) returns an employee
 * and a year that drive a filtered reload, and the add screen (request code 200) triggers a reset
 * to the current year and all employees. setList turns each successful response into sections and
 * installs a new MainRecyclerAdapter.
 */
package com.prisanix.common.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.CommanLibrary;
import com.prisanix.common.Employee;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.R;
import com.prisanix.common.Timeoff_Filter_Activity;
import com.prisanix.common.User;
import com.prisanix.common.model.TimeOffEntity;
import com.prisanix.common.section.MainRecyclerAdapter;
import com.prisanix.common.section.TimeOffSection;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeoffFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Guard for both request methods: each runs only while this is null, and each sets it back to
     * null in its finally block, so it is null again as soon as that method returns.
     */
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    /**
     * Year, as a string, that sets the date range of filtered requests; it starts as the current
     * year, is replaced by the filter result and is reset to the current year after an add.
     */
    String year_str;
    User mUser = User.getInstance();
    /**
     * Employee list passed to the filter screen, the add screen and the adapter; employers and
     * managers get the server roster, other users a single entry built from User.
     */
    List<Employee> mEmployeeList = new ArrayList<>();
    List<TimeOffEntity> timeOffEntityList = new ArrayList<>();
    private ProgressDialog mSpinnerDialog;
    MainRecyclerAdapter adapter;
    private static final String TAG = "TimeoffActivity";
    ImageView back, ic_add;
    TextView no_item_found, emp_name, year;
    LinearLayout filter_view;
    /**
     * Set only when the filter returns a specific employee; GetTimeOffList reads its id whenever
     * the emp_name label is not "All Employees".
     */
    Employee filtered_employee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeoff, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_timeoff);

        back = view.findViewById(R.id.back);
        ic_add = view.findViewById(R.id.ic_add);
        no_item_found = view.findViewById(R.id.no_item_found);
        filter_view = view.findViewById(R.id.filter_view);

        emp_name = view.findViewById(R.id.emp_name);
        year = view.findViewById(R.id.year);
        // The year label and year_str both start at the device's current calendar year.
        year_str = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        year.setText(year_str);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The role check uses UserType or CommanLibrary; for a non-manager the single entry passes
        // false for acceptedInvite and the user's own clocked-in flag, in the constructor's
        // argument order (id, name, email, acceptedInvite, isClockedIn).
        if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
            GetEmployeeListAndUpdateExpandableList();
        } else {
            mEmployeeList.add(new Employee(String.valueOf(mUser.EmployeeID), mUser.empName, mUser.eMailAddress, false, mUser.isClockedIn));
        }

        // Called right after the roster request; that method clears mPrisaNixAsyncTask in its
        // finally block, so the null check in GetTimeOffList lets this request start as well.
        GetTimeOffList(false);

        // The back arrow is hidden when the "teamactivity" preference is true; when nothing is
        // stored the default is false, so the arrow shows.
        if (getTeam()) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        ic_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAdd("");
            }
        });

        filter_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson2 = new Gson();
                Intent filter_intent = new Intent(getActivity(), Timeoff_Filter_Activity.class);
                // The employee list is sent as JSON so the filter screen can offer those
                // employees; its result comes back to onActivityResult under request code 100.
                filter_intent.putExtra("employeeList", gson2.toJson(mEmployeeList));
                startActivityForResult(filter_intent, 100);
            }
        });

        // Only employers and managers have a roster to pick from, so only they see the filter
        // control.
        if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
            filter_view.setVisibility(View.VISIBLE);
        } else {
            filter_view.setVisibility(View.GONE);
        }

        return view;
    }

    private boolean getTeam() {
        return getContext().getSharedPreferences("teamactivity", Context.MODE_PRIVATE).getBoolean("teamactivity", false);
    }

    /**
     * An empty or null timeOffEntity opens the add screen without an existing entry; a non-empty
     * string is passed through as the "timeOffEntity" extra. Request code 200 leads to the reset
     * in onActivityResult.
     */
    public void goToAdd(String timeOffEntity) {
        Intent addTimeoffIntent = new Intent(getActivity(), AddTimeoffFragment.class);
        Gson gson = new Gson();
        String employeeList = gson.toJson(mEmployeeList);
        addTimeoffIntent.putExtra("employeeList", employeeList);
        if (!TextUtils.isEmpty(timeOffEntity)) {
            addTimeoffIntent.putExtra("timeOffEntity", timeOffEntity);
        }
        startActivityForResult(addTimeoffIntent, 200);
    }

    public void GetEmployeeListAndUpdateExpandableList() {
        if (mPrisaNixAsyncTask == null) {
            try {
                // Auth token, employer id and accept type are sent as one JSON string, given to
                // execute as the second argument between the URL and the HTTP method.
                JSONObject headers = new JSONObject();
                headers.put("x-prisanix-authtoken", mUser.AuthToken);
                headers.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                headers.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(getActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Helper.logInfo(result);
                        try {
                            // The list is cleared in place, so anything already holding it sees
                            // the new entries. If parsing fails partway, the list keeps the
                            // entries read before the failing element.
                            mEmployeeList.clear();
                            JSONObject jsr = new JSONObject(result);
                            JSONArray json = jsr.getJSONArray("employees");

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject empObj = json.getJSONObject(i);
                                String id = empObj.getString("id");
                                String employeeName = empObj.getString("employeeName");
                                String employeeContactEmail = empObj.getString("employeeContactEmail");
                                // org.json's isNull is true both when activeTimeEntry is absent
                                // and when it is JSON null, so only a present, non-null entry
                                // marks the employee as clocked in.
                                boolean isClockedIn = !empObj.isNull("activeTimeEntry");
                                boolean acceptedInvite = empObj.getBoolean("acceptedInvite");

                                // The constructor takes acceptedInvite before isClockedIn, the
                                // reverse of the order in which they are read above.
                                Employee emp = new Employee(id, employeeName, employeeContactEmail, acceptedInvite, isClockedIn);
                                mEmployeeList.add(emp);
                            }

                        } catch (JSONException jex) {
                            // Parse errors are logged to LogMetricsService and Helper and then
                            // swallowed, so the screen carries on with the list as it stands.
                            String ExMsg = jex.getMessage();

                            LogMetricsService.LogException("Class: " + jex.getClass().toString() + "\n" +
                                    ExMsg + "\n" +
                                    Arrays.toString(jex.getStackTrace()));

                            Helper.logInfo(jex.getMessage());
                        }
                    }
                });

                mPrisaNixAsyncTask.execute("https://timeclock.example/api/v1/thin/employee",
                        headers.toString(), "GET");
            } catch (JSONException jex1) {
                // Only building the header object can throw in this block; the error is logged and
                // no request is sent.
                String ExMsg = jex1.getMessage();

                LogMetricsService.LogException("Class: " + jex1.getClass().toString() + "\n" +
                        ExMsg + "\n" +
                        Arrays.toString(jex1.getStackTrace()));

                Helper.logInfo(jex1.getMessage());
            } finally {
                // Clearing the guard in finally happens whether or not the request was started.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    public void GetTimeOffList(boolean hasFilter) {
        if (mPrisaNixAsyncTask == null) {

            try {
                // Each call creates a new spinner and overwrites the field; the listener below
                // dismisses whichever dialog the field holds when the response arrives.
                mSpinnerDialog = new ProgressDialog(getActivity());
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();

                String user_type = mUser.UserType;
                TimeZone tz = TimeZone.getDefault();
                // The device's default time-zone id is passed as target-time-zone-id in every URL
                // built below.
                String tveq1 = tz.getID();

                String url = "";
                Calendar calendar = Calendar.getInstance();
                int yearCurrent = calendar.get(Calendar.YEAR);
                // The default range covers the whole current year, written as YYYY-01-01 through
                // YYYY-12-31.
                String startDate = Integer.toString(yearCurrent) + "-01-01";
                String endDate = Integer.toString(yearCurrent) + "-12-31";

                // Non-managers always query their own EmployeeID for the current year; hasFilter
                // and year_str are not used in that branch.
                if (user_type.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                    // With a filter, the range comes from year_str instead; for example, a filter
                    // year of Y gives Y-01-01 to Y-12-31. The employee choice is read from the
                    // emp_name label text, and any label other than "All Employees" uses
                    // filtered_employee's id.
                    if (hasFilter) {
                        startDate = year_str + "-01-01";
                        endDate = year_str + "-12-31";
                        if (emp_name.getText().toString().equalsIgnoreCase("All Employees")) {
                            url = "https://timeclock.example/api/v1/timeoff/?startDate=" + startDate + "&toDate=" + endDate + "&target-time-zone-id=" + tveq1 + "&status=ALL";
                        } else {
                            url = "https://timeclock.example/api/v1/timeoff/employee/" + filtered_employee.id + "?startDate=" + startDate + "&toDate=" + endDate + "&target-time-zone-id=" + tveq1 + "&status=ALL";
                        }
                    } else {
                        // All time off
                        url = "https://timeclock.example/api/v1/timeoff/?startDate=" + startDate + "&toDate=" + endDate + "&target-time-zone-id=" + tveq1 + "&status=" + "ALL";
                    }
                } else {
                    // Single employee timeoffs
                    url = "https://timeclock.example/api/v1/timeoff/employee/" + mUser.EmployeeID + "?" + "startDate=" + startDate + "&toDate=" + endDate + "&target-time-zone-id=" + tveq1 + "&status=" + "ALL";
                }

                JSONObject headers = new JSONObject();
                headers.put("x-prisanix-authtoken", mUser.AuthToken);
                headers.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                headers.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(getActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        mSpinnerDialog.dismiss();
                        Log.d(TAG, "onPostExecute: =================<><> " + result);

                        // A missing "message" key makes getString throw a JSONException out of
                        // this listener, which declares it; only a case-insensitive "Success"
                        // leads to the list.
                        JSONObject obj = new JSONObject(result);
                        String message = obj.getString("message");

                        if (message.equalsIgnoreCase("Success")) {
                            JSONArray entitiesObj = obj.getJSONArray("entities");
                            String strResponse = entitiesObj.toString();
                            // The list is reset before parsing, so if Gson throws, the caught
                            // exception leaves it empty and setList shows three empty sections.
                            timeOffEntityList = new ArrayList<>();
                            try {
                                Type listType = new TypeToken<List<TimeOffEntity>>() {
                                }.getType();
                                timeOffEntityList = new Gson().fromJson(strResponse, listType);
                            } catch (Exception ex) {
                                String ExMsg = ex.getMessage();

                                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +
                                        ExMsg + "\n" +
                                        Arrays.toString(ex.getStackTrace()));
                            }

                            setList(timeOffEntityList);
                        } else {
                            // Any message other than "Success" shows the empty-state text instead
                            // of the list.
                            no_item_found.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                });

                mPrisaNixAsyncTask.execute(url, headers.toString(), "GET");
            } catch (Exception e) {
                // A failure while building the request dismisses the spinner, is logged and shows
                // the empty state; no request is sent.
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
                no_item_found.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Builds three sections in the fixed order PENDING, APPROVED, DENIED, matching each entity's
     * request status case-insensitively, so entities with any other status appear in no section.
     * For example, statuses "pending", "APPROVED" and "Cancelled" give sections of 1, 1 and 0
     * entries, and the cancelled one is dropped. An empty list still gives all three sections,
     * each empty.
     */
    private void setList(List<TimeOffEntity> timeOffEntityList) {
        List<TimeOffSection> sections = new ArrayList<>();
        List<String> requestStatus = new ArrayList<>();
        requestStatus.add("PENDING");
        requestStatus.add("APPROVED");
        requestStatus.add("DENIED");

        if (timeOffEntityList.size() > 0) {
            for (int j = 0; j < requestStatus.size(); j++) {
                List<TimeOffEntity> offEntityList = new ArrayList<>();
                for (int i = 0; i < timeOffEntityList.size(); i++) {
                    if (timeOffEntityList.get(i).getRequestStatus().equalsIgnoreCase(requestStatus.get(j))) {
                        offEntityList.add(timeOffEntityList.get(i));
                    }
                }
                sections.add(new TimeOffSection(requestStatus.get(j), offEntityList));
            }

        } else {
            for (int i = 0; i < requestStatus.size(); i++) {
                sections.add(new TimeOffSection(requestStatus.get(i), new ArrayList<TimeOffEntity>()));
            }
        }
        // The list view is shown even when every section is empty; the empty-state text appears
        // only for unsuccessful responses or failed setup.
        no_item_found.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every load and receives this fragment along with the sections,
        // the employee list and the user.
        adapter = new MainRecyclerAdapter(getActivity(), sections, mEmployeeList, mUser, this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the filter result: "emp" is either the literal "All Employees" or an
        // Employee as JSON, and "year" replaces year_str before a filtered reload.
        if (requestCode == 100 && data != null) {
            String response = data.getStringExtra("emp");
            year_str = data.getStringExtra("year");
            if (response.equalsIgnoreCase("All Employees")) {
                emp_name.setText("All Employees");
            } else {
                Gson gson = new Gson();
                Type listType = new TypeToken<Employee>() {
                }.getType();
                filtered_employee = gson.fromJson(response, listType);
                emp_name.setText(filtered_employee.name);
            }
            year.setText(year_str);
            GetTimeOffList(true);
        }
        // Request 200 is the add screen returning: the employee list is refreshed, the filter
        // labels go back to the current year and all employees, and an unfiltered list is loaded.
        if (requestCode == 200 && data != null) {
            if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                GetEmployeeListAndUpdateExpandableList();
            } else {
                // Clearing first keeps the non-manager list at exactly one entry.
                mEmployeeList.clear();
                mEmployeeList.add(new Employee(String.valueOf(mUser.EmployeeID), mUser.empName, mUser.eMailAddress, false, mUser.isClockedIn));
            }
            year_str = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            year.setText(year_str);
            emp_name.setText("All Employees");
            GetTimeOffList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
