/*
 * Shows each employee's time-off totals for the current year in a RecyclerView, one row per
 * employee with PTO, holiday, sick and unpaid hours. Every onResume first refreshes the employee
 * list and then requests the totals. Employers and managers get the server roster; anyone else
 * gets a single entry for themselves. Both requests use PrisaNixAsyncTask and share the
 * mPrisaNixAsyncTask field as a guard. When the totals arrive, rows are built by walking
 * mEmployeeList as it stands at that moment and looking up each id in the totals map, so row order
 * follows the employee list.
 */
package com.prisanix.common.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.CommanLibrary;
import com.prisanix.common.Employee;
import com.prisanix.common.LogMetricsService;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.prisanix.common.adapter.TotalTimeOffAdapter;
import com.prisanix.common.model.TotalTimeOffs;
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
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalsFragment extends Fragment {

    RecyclerView recycler_total_timeOff;
    TotalTimeOffAdapter totalTimeOffAdapter;
    User mUser = User.getInstance();
    List<Employee> mEmployeeList = new ArrayList<>();
    /**
     * Replaced by a new list on each successful totals response.
     */
    ArrayList<TotalTimeOffs> totalTimeOffs = new ArrayList<>();
    /**
     * Guard shared by both request methods; each sets it back to null in finally, so it is null
     * once that method returns.
     */
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    private ProgressDialog mSpinnerDialog;
    private static final String TAG = "TimeoffActivity";
    ImageView back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_totals, container, false);

        back = view.findViewById(R.id.back);
        recycler_total_timeOff = view.findViewById(R.id.recycler_total_timeOff);
        // Only the animator and dividers are set here; the layout manager and adapter are attached
        // later, when totals arrive.
        recycler_total_timeOff.setHasFixedSize(true);
        recycler_total_timeOff.setItemAnimator(new DefaultItemAnimator());
        recycler_total_timeOff.addItemDecoration(new DividerItemDecoration(recycler_total_timeOff.getContext(), DividerItemDecoration.VERTICAL));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        return view;
    }

    public void GetEmployeeListAndUpdateExpandableList() {
        if (mPrisaNixAsyncTask == null) {
            try {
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
                            // For managers the field is replaced with a new list here, while the
                            // non-manager path in onResume clears it in place.
                            mEmployeeList = new ArrayList<>();
                            JSONObject jsr = new JSONObject(result);
                            JSONArray json = jsr.getJSONArray("employees");

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject empObj = json.getJSONObject(i);
                                String id = empObj.getString("id");
                                String employeeName = empObj.getString("employeeName");
                                String employeeContactEmail = empObj.getString("employeeContactEmail");
                                // isNull is true when activeTimeEntry is absent or JSON null, so
                                // only a present, non-null entry counts as clocked in.
                                boolean isClockedIn = !empObj.isNull("activeTimeEntry");
                                boolean acceptedInvite = empObj.getBoolean("acceptedInvite");

                                Employee emp = new Employee(id, employeeName, employeeContactEmail, acceptedInvite, isClockedIn);
                                mEmployeeList.add(emp);
                            }

                        } catch (JSONException jex) {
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
                // The guard is cleared whether or not the request started.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    public void GetTimeOffList() {
        if (mPrisaNixAsyncTask == null) {

            try {
                // Held in a final local so the listener dismisses the dialog from this call, even
                // if a later call replaces mSpinnerDialog.
                final ProgressDialog spinnerDialog = new ProgressDialog(getActivity());
                mSpinnerDialog = spinnerDialog;
                mSpinnerDialog.setMessage("Please wait...");
                mSpinnerDialog.show();

                String user_type = mUser.UserType;
                TimeZone tz = TimeZone.getDefault();
                String tveq1 = tz.getID();

                String url = "";
                Calendar calendar = Calendar.getInstance();
                int yearCurrent = calendar.get(Calendar.YEAR);
                // Only the year is sent, as selected-year, along with the device's default
                // time-zone id.
                String startDate = Integer.toString(yearCurrent);

                // Employers and managers request totals for all employees; others request totals
                // for their own EmployeeID only.
                if (user_type.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                    url = "https://timeclock.example/api/v1/timeoff/calculate-totals/?selected-year=" + startDate + "&target-time-zone-id=" + tveq1;

                } else {
                    // Single employee timeoffs
                    url = "https://timeclock.example/api/v1/timeoff/employee/" + mUser.EmployeeID + "/calculate-totals/?selected-year=" + startDate + "&target-time-zone-id=" + tveq1;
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
                        spinnerDialog.dismiss();
                        Log.d(TAG, "onPostExecute: =================<><> " + result);

                        JSONObject obj = new JSONObject(result);
                        // A missing "message" throws a JSONException out of the listener; any
                        // message other than "Success" leaves the current rows unchanged.
                        String message = obj.getString("message");

                        if (message.equalsIgnoreCase("Success")) {
                            JSONObject calObj = obj.getJSONObject("ezEmployeeTimeOffTotals");
                            String strResponse = calObj.toString();
                            Type stringStringMap = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            // Gson reads the totals object as nested maps keyed by employee id,
                            // turning nested JSON objects into Map<String, Object>, which the
                            // casts below rely on.
                            Map<String, Object> calculate_total = new Gson().fromJson(strResponse, stringStringMap);
                            totalTimeOffs = new ArrayList<>();

                            // With an empty employee list no rows are built and no adapter is set,
                            // even if totals came back.
                            if (mEmployeeList.size() > 0) {

                                for (Employee employee : mEmployeeList) {
                                    TotalTimeOffs totalTimeOff = new TotalTimeOffs();
                                    totalTimeOff.setEmpId(employee.id);
                                    totalTimeOff.setEmpName(employee.name);
                                    // Every total starts at "0" and is overwritten only when its
                                    // whole path is present: employee id, paidTimeOff,
                                    // totalTimeOffsMap and then the type key.
                                    totalTimeOff.setEmpHolidayTotals("0");
                                    totalTimeOff.setEmpPTOTotals("0");
                                    totalTimeOff.setEmpSickTotals("0");
                                    totalTimeOff.setEmpUnpaidTotals("0");

                                    // An employee with no entry in the totals map still gets a row
                                    // of zeros.
                                    Map<String, Object> idmap = (Map<String, Object>) calculate_total.get(employee.id);
                                    if (idmap != null) {
                                        Map<String, Object> paidTimeOff = (Map<String, Object>) idmap.get("paidTimeOff");
                                        if (paidTimeOff != null) {
                                            Map<String, Object> idmaps = (Map<String, Object>) paidTimeOff.get("totalTimeOffsMap");
                                            if (idmaps != null) {
                                                // For example, if totalTimeOffsMap holds only
                                                // PAID_PTO with decimalHoursString "16.00", the row
                                                // shows PTO "16.00" while holiday, sick and unpaid
                                                // stay "0".
                                                Map<String, Object> pto = (Map<String, Object>) idmaps.get("PAID_PTO");
                                                if (pto != null) {
                                                    totalTimeOff.setEmpPTOTotals(pto.get("decimalHoursString").toString());
                                                }

                                                Map<String, Object> holiday = (Map<String, Object>) idmaps.get("PAID_HOLIDAY");
                                                if (holiday != null) {
                                                    totalTimeOff.setEmpHolidayTotals(holiday.get("decimalHoursString").toString());
                                                }

                                                Map<String, Object> unpaidTimeOff = (Map<String, Object>) idmaps.get("UNPAID_TIME_OFF");
                                                if (unpaidTimeOff != null) {
                                                    totalTimeOff.setEmpUnpaidTotals(unpaidTimeOff.get("decimalHoursString").toString());
                                                }

                                                Map<String, Object> sick = (Map<String, Object>) idmaps.get("PAID_SICK");
                                                if (sick != null) {
                                                    totalTimeOff.setEmpSickTotals(sick.get("decimalHoursString").toString());
                                                }
                                            }
                                        }
                                    }
                                    totalTimeOffs.add(totalTimeOff);
                                }

                                if (totalTimeOffs.size() > 0) {
                                    // A new layout manager and adapter are set on each successful
                                    // response, replacing the earlier ones.
                                    totalTimeOffAdapter = new TotalTimeOffAdapter(getActivity(), totalTimeOffs, mUser);
                                    LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                    recycler_total_timeOff.setLayoutManager(llm);
                                    recycler_total_timeOff.setAdapter(totalTimeOffAdapter);
                                }
                            }
                        }
                    }
                });

                mPrisaNixAsyncTask.execute(url, headers.toString(), "GET");
            } catch (Exception e) {
                // A setup failure dismisses the spinner and is logged; no request is sent and the
                // existing rows stay.
                mSpinnerDialog.dismiss();
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" +
                        e.getMessage() + "\n" +
                        Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both the employee list and the totals are reloaded each time
        // the screen comes back.
        if (mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
            GetEmployeeListAndUpdateExpandableList();
        } else {
            // Rebuild the single-entry list so repeated resumes don't add the user again
            mEmployeeList.clear();
            mEmployeeList.add(new Employee(String.valueOf(mUser.EmployeeID), mUser.empName, mUser.eMailAddress, false, mUser.isClockedIn));
        }
        // Runs right after the roster request; the guard is already null again because that method
        // resets it in finally.
        GetTimeOffList();
    }
}
