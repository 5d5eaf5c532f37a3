/*
 * Shows the employer's employees in a list and routes the employer to related screens from its
 * menus. The list is fetched through Retrofit when the view is created, and again on resume
 * whenever the static isReloadEmployee flag has been set. Each EmployeeInfo becomes an Employee in
 * mEmployeeObjList, which is bound to an EmployeeListAdapter and is also shared with the User
 * singleton. Tapping a row opens the detail screen and records that employee for team mode, and a
 * long press deletes the employee through DeleteEmployeeTask. The add-employee menu item first
 * checks the licence through PrisaNixAsyncTask in checkSubscription, and feature lists from that
 * check gate the job code and time-off screens.
 */
package com.prisanix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amplitude.api.Amplitude;
import com.prisanix.common.network.RetrofitClient;
import com.prisanix.common.network.employee.EmployeeListApi;
import com.prisanix.common.network.employee.model.ActiveTimeEntry;
import com.prisanix.common.network.employee.model.DataTagAssignments;
import com.prisanix.common.network.employee.model.EmployeeInfo;
import com.prisanix.common.network.employee.model.EmployeeListModel;
import com.prisanix.common.network.employee.model.JobCode;
import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Must be hosted by EmployeeListActivity, because the add button and the list loader cast
 * getActivity() to that class; in any other activity those casts throw ClassCastException.
 */
public class EmployeeListFragment extends Fragment {

    // Static int value
    private static final int STATIC_INTEGER_VALUE = 0;

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Tag for Log.d output, and the prefix of the exception log written in onOptionsItemSelected.
     */
    private static final String TAG = "EmployeeListFragment";

    ListView mList;
    EmployeeListAdapter m_employeeAdapter;

    /**
     * Set to true after a load has bound the list and to false when parsing throws, but nothing
     * resets it before a new load. Only EmployeesListTask.onPostExecute reads it, so it carries
     * the outcome of the last load that reached the parse step.
     */
    boolean isSuccessful = false;

    /**
     * Rebuilt by initAPI on every create, view-create and resume. If RetrofitClient throws there,
     * this stays as it was (null on first use). The call in employeeApiCall then throws, and
     * getEmployeeData and onResume catch that and show it as an alert.
     */
    private EmployeeListApi employeeListApi;

    //add new API variables
    private PrisaNixAsyncTask mPrisaNixAsyncTask;
    /**
     * Progress dialog shared by the delete task, the licence check, EmployeesListTask and
     * onActivityResult. The list load in employeeApiCall uses its own local dialog instead.
     */
    private SpinnerDialog mSpinnerDialog;
    /**
     * Licence figures filled in by checkSubscription from a Success response. mAvailableSlots
     * decides between the add screen and the upgrade prompt; the rest are passed as extras to the
     * purchase screen. All stay at 0 until the first successful check.
     */
    private double mAvailableSlots, mFreeTrialLeft, mMaxEmployeesinPlan, mMonthlyFee;
    /**
     * mPlanProvider is read only by ShowSubscriptionPromptDlg. That dialog runs only after a
     * Success response has set mPlanProvider, since any parse failure before that point clears
     * mSubscriptionVerify.
     */
    private String mPlanName, mPlanDescription, mNextBillingDate, mPlanProvider;
    /**
     * True only when the last licence response said Success and every field parsed. The catch in
     * checkSubscription resets it, so a partly read response counts as a failure.
     */
    private boolean mSubscriptionVerify;

    /**
     * Static, so it is shared by every instance. The team mode item sets it to true and also saves
     * it to the "teamactivity" preferences file.
     */
    public static boolean teamactivity = false;
    /**
     * Filled by listItemClick from the last tapped row and forwarded by the team mode item. Before
     * any tap they are null, and employeeId is 0.
     */
    String jobcode, email;
    int employeeId;
    Employee employee;

    /**
     * Non-null while a delete is running. onContextItemSelected starts nothing while it is set,
     * and both task callbacks clear it. An AsyncTask can execute only once, so each delete creates
     * a new task.
     */
    private DeleteEmployeeTask mDeleteEmployeeTask;
    /**
     * List index of the row being deleted, captured when the menu item is chosen. onPostExecute
     * removes this same index, so the list's order must not change while the delete runs.
     */
    int selectedEmployeeIdx;
    /**
     * Written by DeleteEmployeeTask on its background thread and read in onPostExecute on the UI
     * thread. It alone decides whether the row is removed.
     */
    boolean deleteVerify = false;

    /**
     * Static and shared. openEmployeeSchedule empties it each time before opening the schedule
     * screen.
     */
    public static ArrayList<Integer> deletedScheduleListIds = new ArrayList<Integer>();

    /**
     * Set before the licence check. Both branches in checkSubscription that read it start
     * EmployeeAddActivity in the same way, so its value does not change the outcome.
     */
    private boolean mViewSubscription = false;
    /**
     * Holds the last error message from the server. showAlert() logs it but shows the user a fixed
     * text.
     */
    private String mErrorMessage = "";

    /**
     * Set as the list's empty view after each successful bind, so it appears whenever the adapter
     * has no rows.
     */
    LinearLayout mEmptyEmployeeListLayout;

    /**
     * onCreateView hands this same instance to user.mEmployeeList, and loads and deletes change it
     * in place, never replacing it. Assigning a new list here would break the link with User and
     * with the adapter built over it.
     */
    ArrayList<Employee> mEmployeeObjList = new ArrayList<Employee>();


    /**
     * Loads start only while this is null; getEmployeeData and onResume check it first.
     * EmployeesListTask clears it when it finishes or is cancelled.
     */
    private EmployeesListTask mGetEmployeesTask = null;
    /**
     * The activated row, restored from saved state in onViewCreated. It is saved only when it is
     * not INVALID_POSITION.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set in onCreateView. onCreateOptionsMenu and ShowSubscriptionPromptDlg read user.UserType
     * through it, so they depend on the view having been created first.
     */
    private User user;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EmployeeListFragment() {
    }

    /**
     * The order matters: the list and its handlers are wired first, then the list is shared with
     * User, then initAPI runs before getEmployeeData because the load needs employeeListApi, and
     * the licence state is refreshed last.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // No root is passed, so the inflated view is not attached here; the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_employee_list, null /* root */);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        user = User.getInstance();

        mList = (ListView) view.findViewById(R.id.employee_listview);

        // A long press on a row opens employee_list_context_menu. onContextItemSelected then
        // receives an AdapterContextMenuInfo whose position indexes mEmployeeObjList.
        registerForContextMenu(mList);


        mEmptyEmployeeListLayout = (LinearLayout) view.findViewById(R.id.layout_emptyEmployeeList);

        // This button goes straight to the activity's AddEmployee. The menu item with the same
        // purpose first runs the licence check in checkSubscription.
        view.findViewById(R.id.imageView_addEmployee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Add : ");
                ((EmployeeListActivity) getActivity()).AddEmployee();
            }
        });

        // Records an analytics event through Amplitude, then opens VideoActivity with the
        // "addemployee" video path.
        view.findViewById(R.id.watchdemo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("View overview demo");
                Intent j6 = new Intent(getActivity(), VideoActivity.class);
                j6.putExtra("videopath", "addemployee");
                startActivity(j6);
            }
        });

        // Set the employee objects to shared user object
        user.mEmployeeList = mEmployeeObjList;

        //to display the employee data
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Any exception from listItemClick is shown as an alert, for example a
            // NumberFormatException from an employee id that is not a number.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("Assa");
                try {
                    listItemClick(view, position, id);
                } catch (Exception e) {
                    new AlertDlgBuilder().ShowAlert(getActivity(), e.getMessage());
                }

            }
        });

        // Initialize the retrofit client
        initAPI();

        // The first load. onResume does not reload again unless isReloadEmployee was set
        // beforehand.
        getEmployeeData();

        // Check the user's current subscription
        Const.checkSubscription(getContext());

        return view;
    }

    /**
     * Runs after onCreateView and builds employeeListApi once more. The activated position is
     * restored only if the saved Bundle holds the key, so a fresh start keeps INVALID_POSITION.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAPI();
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Creates a new EmployeeListApi proxy from the shared Retrofit instance. Only
     * IllegalArgumentException is caught; it shows a dialog that can be closed only with OK, and
     * leaves employeeListApi as it was.
     */
    private void initAPI() {
        try {
            Retrofit retrofitClient = RetrofitClient.getInstance();

            employeeListApi = retrofitClient.create(EmployeeListApi.class);
        } catch (IllegalArgumentException e) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle("Error");
            dialogBuilder.setMessage("There was an issue connecting to the servers. Please try again later.");
            dialogBuilder.setIcon(R.drawable.ic_launcher);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK", ((dialog12, which) -> {
                dialog12.cancel();
            }));

            dialogBuilder.show();
        }
    }

    /**
     * Returning from another screen refreshes the list only if a row tap or a menu item set
     * isReloadEmployee before leaving. The flag is cleared before the call, so each setting causes
     * one reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        // force create new networking api
        initAPI();

        try {
            if (isReloadEmployee) {
                isReloadEmployee = false;
                if (mGetEmployeesTask == null) {
                    // Reload the latest employees
                    employeeApiCall();
                }
            } else {
                isReloadEmployee = false;
            }
        } catch (Exception e) {
            new AlertDlgBuilder().ShowAlert(getActivity(), e.getMessage());
            LogMetricsService.LogException(
                    "EmployeeListFragment.onResume Class: " + e.getClass().toString() + "\n" +
                            e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
            );
        }
    }

    /**
     * Loads the employee list asynchronously: it checks the network, shows a spinner, then
     * enqueues the Retrofit call. The callbacks run on the main thread, so they can touch the list
     * and the dialogs directly.
     */
    private void employeeApiCall() {
        User user = User.getInstance();

        if (CommanLibrary.isNetworkAvailable(getContext())) {

            // A local dialog shown in the child fragment manager, separate from mSpinnerDialog.
            // Each callback path dismisses it.
            final SpinnerDialog spinnerDialog = SpinnerDialog.newInstance("Retrieving data..");

            spinnerDialog.show(getChildFragmentManager(), "get");

            String authTokenStr = user.AuthToken;
            // The employer id is sent as a string, together with the auth token, as the two
            // arguments of getEmployeeList.
            String employerIdStr = String.valueOf(user.employer.getEmployerID());
            employeeListApi.getEmployeeList(authTokenStr,
                    employerIdStr).enqueue(new Callback<EmployeeListModel>() {
                @Override
                public void onResponse(Call<EmployeeListModel> call, Response<EmployeeListModel> response) {
                    // Covers HTTP 2xx only. Other status codes go to the else branch below, and
                    // transport errors go to onFailure.
                    if (response.isSuccessful()) {
                        ArrayList<EmployeeInfo> employeeInfoArrayList = new ArrayList<>();
                        EmployeeListModel body = response.body();
                        // Compared ignoring case. Any other message in a 2xx reply is only logged
                        // below; no alert is shown, and the list stays as it was.
                        if (body.getMessage().equalsIgnoreCase("Success")) {
                            employeeInfoArrayList = body.getEmployees();
                            Log.d(TAG, "doInBackground: ======<<<> " + employeeInfoArrayList.size());
                            // Cleared in place before filling, so User and any existing adapter
                            // see the new contents rather than an old copy.
                            mEmployeeObjList.clear();
                            try {
                                if (employeeInfoArrayList.size() > STATIC_INTEGER_VALUE) {
                                    ((EmployeeListActivity) getActivity()).EmployeesCount = employeeInfoArrayList.size();
                                    for (int i = 0; i < employeeInfoArrayList.size(); i++) {
                                        EmployeeInfo employeeInfo = employeeInfoArrayList.get(i);
                                        String mEmployeeId = String.valueOf(employeeInfo.getId());
                                        String mEmployeeName = employeeInfo.getEmployeeName();
                                        String mEmployeeContactEmail = employeeInfo.getEmployeeContactEmail();
                                        // An employee counts as clocked in whenever the response
                                        // carries an active time entry object, whatever it
                                        // contains.
                                        boolean mActiveTimeEntry = employeeInfo.getActiveTimeEntry() != null;
                                        boolean mAcceptedInvite = employeeInfo.getAcceptedInvite();
                                        DataTagAssignments dataTag = employeeInfo.getDataTagAssignments();
                                        String mJobCode = null;
                                        // The job codes are turned back into JSON text with Gson,
                                        // so Employee.jobCodeList holds a string that can travel
                                        // as an Intent extra. It is null when the list is missing
                                        // or empty. A null DataTagAssignments throws here, and the
                                        // catch below logs it and marks the load as failed.
                                        if (dataTag.getJOB_CODE() != null && dataTag.getJOB_CODE().size() > 0) {
                                            Gson gSon = new Gson();
                                            mJobCode = gSon.toJson(dataTag.getJOB_CODE(), new TypeToken<ArrayList<JobCode>>() {}.getType());
                                            System.out.println("Callasd me: "+mJobCode);
                                        }
                                        // Stays empty unless there is an active time entry that
                                        // has a job name.
                                        String mJobName = "";
                                        if (employeeInfo.getActiveTimeEntry() != null) {
                                            ActiveTimeEntry activeTimeEntry = employeeInfo.getActiveTimeEntry();
                                            if (activeTimeEntry.getJobName() != null)
                                                mJobName = activeTimeEntry.getJobName();
                                        }

                                        Employee obj = new Employee(
                                                mEmployeeId,
                                                mEmployeeName,
                                                mEmployeeContactEmail,
                                                mAcceptedInvite,
                                                mActiveTimeEntry,
                                                mJobCode,
                                                mJobName
                                        );

                                        mEmployeeObjList.add(obj);
                                    }
                                }

                                // requireActivity throws IllegalStateException if the fragment is
                                // detached when the reply arrives. The catch below then logs it
                                // and sets isSuccessful to false.
                                m_employeeAdapter = new EmployeeListAdapter(requireActivity(), mEmployeeObjList);

                                // Set the empty view for the list
                                mList.setEmptyView(mEmptyEmployeeListLayout);

                                mList.setAdapter(m_employeeAdapter);

                                isSuccessful = true;
                            } catch (Exception e) {
                                LogMetricsService.LogException(
                                        "EmployeeListFragment.doInBackground Exception1 Class: EmployeeListFragment"
                                                + ".java Exception when getting employees\n" +
                                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                                isSuccessful = false;
                                e.printStackTrace();
                            }

                        } else {
                            int errorCode = body.getErrorCode();
                            mErrorMessage = body.getMessage();
                            String errMsg = "" + user.employer.getEmployerID();
                            LogMetricsService.LogException("EmployeeListFragment.doInBackground Class: EmployeeListFragment.java "
                                    + "serviceUrl= " + "serviceUrl" + ", \nx-prisanix-authToken= " + "authToken" + "\n"
                                    + "x-prisanix-employerId= " +
                                    errMsg + "\nErrorCode= " +
                                    errorCode + "\nMessage= " + mErrorMessage
                            );
                        }

                        // isAdded keeps the dismiss from going through a fragment manager that
                        // this fragment no longer belongs to.
                        if (isAdded() && spinnerDialog != null) {
                            System.out.println("Spinner dialog");
                            spinnerDialog.dismiss();
                        }
                    } else {
                        // update UI
                        if (isAdded() && spinnerDialog != null) {
                            spinnerDialog.dismiss();
                        }
                        // Status code and reason phrase of the non-2xx reply, used for the alerts
                        // below.
                        int responseCode = response.code();
                        String responseMessage = response.message();

                        // Handle the 401 status code
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            User user = User.getInstance();

                            LogMetricsService.LogException(
                                    "EmployeeListFragment.Unauthorized Msg: " +
                                            "\nemployeeId = " + user.EmployeeID
                            );

                            // Clear the tokens and send the user back to the login screen
                            new AlertDlgBuilder().showUnauthorizedSyncAlert(getActivity(), new AlertDlgBuilder.AlertDialogCallback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    SharedPreferences preferences = requireActivity().getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);

                                    preferences.edit().clear().apply();

                                    User.releaseInstance();
                                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                                    requireActivity().finish();
                                }
                            });
                        }

                        // Code 99 shows the reason phrase as it is. Any other code is wrapped, for
                        // example 500 with "Internal Server Error" becomes "Error getting list of
                        // employees: ErrorCode= 500 ErrorMsg= Internal Server Error".
                        if (responseCode == 99) {
                            showAlert(responseMessage);
                        } else {
                            String errorMessage = "Error getting list of employees: ErrorCode= " + responseCode +
                                    " ErrorMsg= " + responseMessage;
                            showAlert(errorMessage);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmployeeListModel> call, Throwable t) {
                    if (spinnerDialog != null) {
                        if (spinnerDialog.isVisible())
                            spinnerDialog.DismissDialog();
                    }

                    openErrorAlertDialog();
                }
            });
        } else {
            // Without a network no spinner is shown and no request is sent, so the list keeps its
            // current rows.
            Toast.makeText(requireActivity(), "No internet available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getContext is null once the fragment is detached. In that case nothing is shown and the
     * event is only logged.
     */
    private void openErrorAlertDialog() {
        if (getContext() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setMessage(R.string.dialog_message);
            dialogBuilder.setMessage(R.string.dialog_message).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = dialogBuilder.create();
            alert.show();
        } else {
            LogMetricsService.LogException(
                    "EmployeeListFragment.openErrorAlertDialog Class: \nContext was null "
            );
        }
    }

    /**
     * Static, so setting it on one instance affects the next resume of any instance in the
     * process. Row taps and every menu item except add set it; onResume clears it.
     */
    public static boolean isReloadEmployee = false;

    @Override
    public void onPause() {
        super.onPause();

    }

    //to dsplay the employee details
    public void listItemClick(View v, int position, long l) {
        System.out.println("asasa: ");
        // The ListView position matches the list index, because the adapter was built over this
        // same list.
        employee = mEmployeeObjList.get(position);
        if (employee != null) {
            // Makes the next onResume reload, so changes made on the detail screen show up after
            // returning.
            if (!isReloadEmployee) {
                isReloadEmployee = true;
            }
            System.out.println("Call m123e: "+employee.jobCodeList);
            Intent j1 = new Intent(getActivity(), EmployeeDetailActivity.class);
            // The id is stored as a string and sent as an int, so an id that is not a number
            // throws here.
            j1.putExtra("employee_id", Integer.parseInt(employee.id));
            j1.putExtra("employee_name", employee.name);
            j1.putExtra("employee_email", employee.email);
            j1.putExtra("employee_acceptedInvite", employee.invited);
            // This is the JSON text built during the load, or null when the employee has no job
            // codes.
            j1.putExtra("employee_jobcodelist", employee.jobCodeList);
            startActivity(j1);
        }
        // Kept for the team mode menu item, which forwards the job codes, id and email of the last
        // tapped employee.
        jobcode = employee.jobCodeList;
        employeeId = Integer.parseInt(employee.id);
        email = employee.email;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only for a real position, which is why onViewCreated checks
        // containsKey before restoring.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Only stores the position; it does not change the list's checked or activated state.
     */
    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        requireActivity().getMenuInflater().inflate(R.menu.employee_list_context_menu, menu);
    }

    /**
     * Only the delete item is handled here. While a delete is running a second request is ignored,
     * but it still returns true so the event counts as handled. Any exception is logged and also
     * returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.menu_time_delete) {
                if (mDeleteEmployeeTask == null) {
                    mDeleteEmployeeTask = new DeleteEmployeeTask();
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                            .getMenuInfo();

                    // The position of the long-pressed row, used both to find the employee id now
                    // and to remove the row once the delete succeeds.
                    selectedEmployeeIdx = info.position;
                    Employee employee = mEmployeeObjList.get(selectedEmployeeIdx);
                    mDeleteEmployeeTask.selEmployeeId = employee.id;
                    // The spinner is shown in the parent fragment manager, unlike the child
                    // manager used by employeeApiCall.
                    FragmentManager fm = getFragmentManager();
                    mSpinnerDialog = SpinnerDialog.newInstance("Connecting to server..");
                    mSpinnerDialog.show(fm, "some_tag");
                    // The task takes no input; selEmployeeId must be set before this call, as it
                    // is above.
                    mDeleteEmployeeTask.execute((Void) null);
                }
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            LogMetricsService.LogException(
                    "EmployeeListFragment.onContextItemSelected Class: " + e.getClass().toString() + "\n" +
                            e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
            );
            return true;
        }

    }

    /**
     * An inner class, so it reads and writes the fragment's fields directly (deleteVerify,
     * selectedEmployeeIdx, mSpinnerDialog). The caller sets selEmployeeId before execute.
     */
    public class DeleteEmployeeTask extends AsyncTask<Void, Void, Boolean> {
        public String selEmployeeId;

        /**
         * Removes the selected employee on a background thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            User user = User.getInstance();
            String authToken = user.AuthToken;
            // The employer id and the employee id are both path segments of the removal request.
            String url = "https://service.example/employee/remove/" + user.employer.getEmployerID() + "/" + selEmployeeId;
            System.out.println("^^^^^^^^^" + url);
            // The token is form-encoded, for example "a b/c" becomes "a+b%2Fc", giving a body of
            // the form "authToken=a+b%2Fc".
            String data = "";
            try {
                data += "authToken=" + URLEncoder.encode(authToken, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogMetricsService.LogException(
                        "EmployeeListFragment.DeleteEmployeeTask UnsupportedEncodingException Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                );
                e.printStackTrace();
            }

            // A null reply makes getString below throw, which the catch treats as a failed delete.
            JSONObject jsonObj = (JSONObject) JSONWebService.requestWebService(url, data);

            try {

                String message = jsonObj.getString("message");
                deleteVerify = message.equalsIgnoreCase("Success");

            } catch (Exception e) {
                LogMetricsService.LogException(
                        "EmployeeListFragment.DeleteEmployeeTask Exception1 Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                );
                deleteVerify = false;
            }

            // Returns true on every path, so the outcome in onPostExecute rests only on
            // deleteVerify.
            return true;
        }

        /**
         * Updates the list on the UI thread once the removal has finished.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            // Clearing the task first lets the next long press start a new delete. A successful
            // delete removes the row from the shared list in place and refreshes the adapter
            // without asking the server again.
            mDeleteEmployeeTask = null;
            mSpinnerDialog.dismiss();
            if (result && deleteVerify) {
                mEmployeeObjList.remove(selectedEmployeeIdx);
                m_employeeAdapter.notifyDataSetChanged();
            } else {
                showAlert("Error deleting time entry");
            }
        }

        /**
         * Clears the guard and closes the spinner, just as a finished task does, so the menu is
         * usable again.
         */
        @Override
        protected void onCancelled() {
            mDeleteEmployeeTask = null;
            mSpinnerDialog.dismiss();
        }
    }

    // Show alert method for showing Alert with Error numbers.
    private void showAlert(String error) {
        // The message is logged as an exception and then shown to the user unchanged.
        LogMetricsService.LogException(
                error
        );
        AlertDlgBuilder alert = new AlertDlgBuilder();
        alert.ShowAlert(getActivity(), error);
    }

    /**
     * A package name check picks which menu file to inflate. Under the other menu, subscription
     * shows only for employers or managers. Both menu files must contain menu_subscription and
     * action_settings, because the findItem results are used without a null check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (EmployeeListActivity.packageName.equalsIgnoreCase("com.pelmelix")) {
            inflater.inflate(R.menu.employer_main_menu2, menu);
            MenuItem mmenu = menu.findItem(R.id.menu_subscription);
            mmenu.setVisible(false);
        } else {
            inflater.inflate(R.menu.employer_main_menu, menu);
            if (user.UserType
                    .equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()) {
                MenuItem mmenu = menu.findItem(R.id.menu_subscription);
                mmenu.setVisible(true);
            } else {
                MenuItem mmenu = menu.findItem(R.id.menu_subscription);
                mmenu.setVisible(false);
            }
        }
        MenuItem actionsettings = menu.findItem(R.id.action_settings);
        actionsettings.setVisible(false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that do not return true (dashboard, locations, team mode, job codes, and the
        // refusal shown to managers) fall through to super.onOptionsItemSelected.
        final int itemId = item.getItemId();

        // Every item except add marks the list for reload, so returning from any of these screens
        // refetches it.
        if (itemId != R.id.menu_add_employee) {
            // Allow for the employee list to be updated if needed from anywhere except the Add button
            isReloadEmployee = true;
        }

        if (itemId == R.id.menu_add_employee) {
            try {
                getActivity().getSupportFragmentManager();

                // Goes through the licence check, which opens EmployeeAddActivity only when slots
                // remain.
                checkSubscription("add");

            } catch (Exception e) {
                LogMetricsService.LogException(
                        TAG + ".onOptionsItemSelected Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                );
            }

            return true;
        } else if (itemId == R.id.menu_employer_settings) {
            Intent j1 = new Intent(getActivity(), EmployerSettingsActivity.class);
            startActivity(j1);
            return true;
        } else if (itemId == R.id.menu_subscription) {

            // Non-managers run the licence check with "sub", which always ends on the purchase
            // screen. Managers get a refusal dialog instead.
            CommanLibrary commanLibrary = new CommanLibrary();
            if (!commanLibrary.isUserisManager()) {
                try {
                    mViewSubscription = true;
                    checkSubscription("sub");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You are not authorized to view the subscription screen of this account.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Alert");
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            }
        } else if (itemId == R.id.menu_send_feedback) {
            Intent j6 = new Intent(getActivity(), SendFeedbackActivity.class);
            startActivity(j6);
            return true;
        } else if (itemId == R.id.menu_dashboard) {

            // Replaces this fragment with a new instance, which loads the list in its
            // onCreateView. isReloadEmployee was set above, so that instance's onResume also
            // requests the list.
            EmployeeListFragment newFragment = new EmployeeListFragment();
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.contentFragment, newFragment);
            transaction.commit();
        } else if (itemId == R.id.menu_schedule) {
            openEmployeeSchedule(null);
            return true;
        } else if (itemId == R.id.menu_employee) {
            Intent j6 = new Intent(getActivity(), EmployeesActivity.class);
            startActivity(j6);
            return true;
        } else if (itemId == R.id.menu_email_timeSheets) {
            Intent j6 = new Intent(getActivity(), EmailTimeSheetActivity.class);
            j6.putExtra(ProgramConstants.EMAIL_ALL_TIME_SHEETS, true);
            startActivity(j6);
            return true;
        } else if (itemId == R.id.menu_locations) {
            Intent j1 = new Intent(getActivity(), BusinessLocationsActivity.class);
            startActivity(j1);
        } else if (itemId == R.id.team_mode) {
                // Saves the flag and the last tapped email to two separate preference files and
                // passes that employee's job codes and id along. With no earlier tap, email is
                // null and employeeId is 0.
                teamactivity = true;
                SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("teamactivity", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("teamactivity", teamactivity);
                editor.apply();


                SharedPreferences sharedPreferences2 = requireActivity().getSharedPreferences("email", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                editor2.putString("email", email);
                editor2.apply();
                Intent intent = new Intent(getActivity(), Team_modeActivity.class);
                intent.putExtra("employee_jobcodelist", jobcode);
                intent.putExtra("employeeid", employeeId);
                intent.putExtra("email", email);
            startActivity(intent);
        } else if (itemId == R.id.menu_jobcodes) {
            // Job codes open only when the enabled features include "JOBS". checkSubscription
            // refreshes that list from the licence response.
            if (Const.enabledFeatures != null && Const.enabledFeatures.size() > 0 && Const.enabledFeatures.contains("JOBS")) {
                Intent j1 = new Intent(getActivity(), JobCodeActivity.class);
                startActivity(j1);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage("Please purchase the Standard or\nPremium subscription to access this\nfeature.")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setNeutralButton("Watch Demo", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent j6 = new Intent(getActivity(), VideoActivity.class);
                                j6.putExtra("videopath", "joblist");
                                startActivity(j6);
                            }
                        });
                AlertDialog alert = dialogBuilder.create();
                alert.setTitle("Alert");
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            }
        } else if (itemId == R.id.menu_logout) {

            // Logout clears the stored preferences, resets the first-time flag, releases the User
            // singleton and deletes the notification token. NEW_TASK together with CLEAR_TASK then
            // leaves LoginActivity as the only screen.
            SharedPreferences prefs = getActivity().getSharedPreferences("prisanix-Pref", Activity.MODE_PRIVATE);
            prefs.edit().clear().apply();
            Helper.setFirstTimeUser(getActivity(), false);
            User.releaseInstance();
            Helper.deleteNotificationToken();

            // Set the login activity on top of the stack
            // and close all other activities since we
            // logged out
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

            getActivity().finish();

            return true;

        } else if (itemId == R.id.menu_timeoff) {

            // Time off is gated on the User's own feature list, not on the Const.enabledFeatures
            // list used for job codes.
            List<String> enabledFeatures = user.subscription_enabledFeatures;
            if (enabledFeatures != null && enabledFeatures.contains("TIME_OFF")) {
                Intent j1 = new Intent(getActivity(), TimeOffActivity.class);
                startActivity(j1);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setMessage("Please purchase the Standard or Premium subscription to access this feature");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.setNeutralButton("Watch Demo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent j6 = new Intent(getActivity(), VideoActivity.class);
                        j6.putExtra("videopath", "timeoff");
                        startActivity(j6);
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.setTitle("Alert");
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the licence, then acts on type. "sub" opens the purchase screen; any other value,
     * here "add", opens the add-employee screen if slots remain. The finally block clears
     * mPrisaNixAsyncTask as soon as execute() returns, so the null check only covers the time
     * spent building the request.
     */
    private void checkSubscription(final String type) {
                /* Re-check if another prisanix Async task is running
		 * If yes, Then escape all operations */

        if (mPrisaNixAsyncTask == null) {

            try {

                // A new spinner is created only when none exists or the last one is no longer
                // added, so a spinner already showing is reused.
                if (mSpinnerDialog == null || !mSpinnerDialog.isAdded()) {
                    FragmentManager fm = getFragmentManager();
                    mSpinnerDialog = SpinnerDialog.newInstance("Checking for licensing...");
                    mSpinnerDialog.show(fm, "show tag");
                }
                final String url = "https://service.example/api/v1/licenses";
                User user = User.getInstance();


                // The auth token, employer id and accept header go into one JSON object, which is
                // passed to PrisaNixAsyncTask along with the URL and the method name.
                JSONObject requestBodyParams = new JSONObject();

                requestBodyParams.put("x-prisanix-authtoken", user.AuthToken);
                requestBodyParams.put("x-prisanix-employerid", String.valueOf(user.employer.getEmployerID()));
                requestBodyParams.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(getActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Log.d(TAG, "checkSubscription: =======<<<>>> " + result);
                        // Parsed outside the try below, so a malformed body is thrown out of this
                        // listener, as its signature allows, and the steps after it do not run.
                        JSONObject jsonObject = new JSONObject(result);
                        try {
                            String message = jsonObject.getString("message");
                            if (message.equalsIgnoreCase("Success")) {
                                //fetching the subscription plan details
                                mSubscriptionVerify = true;
                                // Read as a double and compared with 0 below. For example, 0.0
                                // leads to the upgrade prompt and 2.0 to the add screen.
                                mAvailableSlots = jsonObject.getDouble("availableEmployeeSlots");
                                user.subscriptionProvider = jsonObject.getString("planProvider");

                                //unwrapping the first object of the json object
                                JSONObject internal_details = jsonObject.getJSONObject("subscriptionPlan");
                                mPlanDescription = internal_details.getString("description");
                                mNextBillingDate = jsonObject.getString("nextBillingDate");
                                mPlanName = internal_details.getString("name");
                                user.SubscriptionID = internal_details.getString("andriodPlanName");
                                mFreeTrialLeft = jsonObject.getDouble("freeTrialDaysLeft");
                                mMonthlyFee = internal_details.getDouble("monthlyFee");
                                mMaxEmployeesinPlan = internal_details.getDouble("maximumEmployees");
                                mPlanProvider = jsonObject.getString("planProvider");
                                // A TypeToken keeps the List<String> element type, which Gson
                                // needs to turn an array such as ["JOBS","TIME_OFF"] into a list
                                // of strings.
                                final Type stringListType = new TypeToken<List<String>>() {
                                }.getType();
                                JSONArray array = internal_details.getJSONArray("enabledFeatures");
                                if (array != null) {
                                    Const.enabledFeatures = new Gson().fromJson(
                                            array.toString(),
                                            stringListType
                                    );
                                }

                            } else {
                                mSubscriptionVerify = false;
                                mErrorMessage = jsonObject.getString("message");
                            }
                        } catch (JSONException e) {
                            LogMetricsService.LogException(
                                    "EmployeeListFragment.checkSubscription Exception1 Class: " + e.getClass().toString() + "\n" +
                                            e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                            );
                            mSubscriptionVerify = false;
                        }


                        // "sub" opens the purchase screen even after a failed check; the extras
                        // then hold values from an earlier check, or defaults. The spinner is left
                        // showing, and onActivityResult closes it when the purchase screen
                        // returns.
                        if (type.equalsIgnoreCase("sub")) {
                            StartSubscriptionActivity();
                            return;
                        }
                        // The add path: a verified licence opens either the upgrade prompt or the
                        // add screen. Request code 0 makes onActivityResult reload the list when
                        // the add screen returns RESULT_OK.
                        if (mSubscriptionVerify) {
                            mViewSubscription = true;
                            if (mAvailableSlots == 0) {
                                ShowSubscriptionPromptDlg();
                            } else {
                                if (mViewSubscription) {
                                    Intent i = new Intent(getActivity(), EmployeeAddActivity.class);
                                    startActivityForResult(i, 0);
                                } else {
                                    Intent i = new Intent(getActivity(), EmployeeAddActivity.class);
                                    startActivityForResult(i, 0);
                                }
                            }
                        } else {
                            // Logs the stored server message and shows a fixed connection error
                            // text.
                            showAlert();
                        }

                        if (mSpinnerDialog != null) {
                            mSpinnerDialog.dismiss();
                        }
                    }
                });
                // Arguments are URL, request JSON, then method. The finally block below clears
                // mPrisaNixAsyncTask right after this returns.
                mPrisaNixAsyncTask.execute(url, requestBodyParams.toString(), "GET");
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        "EmployeeListFragment.checkSubscription Exception2 Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                );
                Helper.logInfo(e.toString());
                // Closes the spinner opened above when building or starting the request throws.
                mSpinnerDialog.dismiss();
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Picks one of three dialogs. For the provider value compared here, employers get a YES/NO
     * prompt whose YES opens the purchase screen, while other users are told to ask their
     * employer. Every other provider gets a plain notice.
     */
    public void ShowSubscriptionPromptDlg() {
        if (mPlanProvider.equalsIgnoreCase("PRISANIX_SUBSCRIPTION")) {
            if (user.UserType.equalsIgnoreCase("employer")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You have reached the maximum number of employees for the free plan. Please pick a subscription and get 30 days FREE using the subsciption page.")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        StartSubscriptionActivity();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setTitle("Information");
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(
                                "You have reached the maximum number of employees for the free plan. Please ask the employer to pick a subscription and get 30 days FREE using the account page from the prisanix website and try again."

                        )
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Alert");
                alert.show();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You have reached the maximum number of employees. You are not authorized to upgrade the subscription. Please contact your employer to upgrade your account and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Information");
            alert.setIcon(R.drawable.ic_launcher);
            alert.show();
        }
    }

    /**
     * The View argument is not read, so the menu passes null.
     */
    public void openEmployeeSchedule(View v) {
        deletedScheduleListIds.clear();
        Intent j1 = new Intent(getActivity(), ScheduleManagementActivity.class);
        startActivity(j1);
    }

    /**
     * Passes the figures from the last licence response. Request code 100 makes onActivityResult
     * close the spinner that the "sub" path leaves open.
     */
    private void StartSubscriptionActivity() {
        Intent i = new Intent(getActivity(), PurchaseActivity.class);
        i.putExtra("purchase_desc", mPlanDescription);
        i.putExtra("purchase_exceded_employee_count", true);
        i.putExtra("purchase_name", mPlanName);
        i.putExtra("monthlyFee", mMonthlyFee);
        i.putExtra("purchase_nextBilling", mNextBillingDate);
        i.putExtra("purchase_freeTrialDaysLeft", mFreeTrialLeft);
        startActivityForResult(i, 100);
    }

    /**
     * The user sees a generic message; the server's own text in mErrorMessage goes only to the
     * log.
     */
    private void showAlert() {
        LogMetricsService.LogException(
                mErrorMessage
        );
        AlertDlgBuilder alert = new AlertDlgBuilder();
        alert.ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
    }

    /**
     * Get employee data
     */
    private void getEmployeeData() {
        // Starts a load only while no EmployeesListTask is registered. Any exception is shown to
        // the user and logged.
        try {
            // If no task is running, then load the employees
            if (mGetEmployeesTask == null) {
                getFragmentManager();

                employeeApiCall();
            }

        } catch (Exception e) {
            new AlertDlgBuilder().ShowAlert(getActivity(), e.getMessage());
            LogMetricsService.LogException(
                    "EmployeeListFragment.getEmployeeData Class: " + e.getClass().toString() + "\n" +
                            e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
            );
        }


    }

    /*
     * Overriding onactivity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the purchase screen and 0 is the add screen; other request codes only reach
        // super. A successful add reloads the list through getEmployeeData.
        switch (requestCode) {
            case (100):
                // Dismisses only if the dialog is still added. After the YES prompt path the
                // spinner was already dismissed, so this is skipped.
                if (mSpinnerDialog.isAdded()) {
                    mSpinnerDialog.dismiss();
                }
                break;
            case (0):
                if (resultCode == Activity.RESULT_OK) {
                    getEmployeeData();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A second loader that makes a blocking JSONWebService request on a background thread and
     * parses the reply with org.json. The activity given to the constructor is used to build the
     * adapter.
     */
    @SuppressLint("StaticFieldLeak")
    public class EmployeesListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This field hides the fragment's mErrorMessage inside the task, so showAlert() never sees
         * what the task stores here.
         */
        private String mErrorMessage;
        private int mErrorCode;

        public EmployeesListTask(Activity activity) {
            passingActivity = activity;
        }

        /**
         * Loads the employee list on a background thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                User user = User.getInstance();
                // A missing user type defaults to "employer" and is saved with commit, which
                // blocks, but this runs off the UI thread.
                if (user.UserType == null) {
                    user.UserType = "employer";

                    SharedPreferences prefs = getActivity().getSharedPreferences("prisanix-Pref",
                            Activity.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("UserType", user.UserType);
                    editor.commit();
                }
                String serviceUrl = "https://service.example/api/v1/thin/employee";

                String authToken = user.AuthToken;

                JSONObject requestParams = new JSONObject();

                // accumulate on a new key stores the value as is, so each header name here maps to
                // a single string.
                requestParams.accumulate("x-prisanix-authToken", authToken);
                requestParams.accumulate("x-prisanix-employerId",
                        String.valueOf(user.employer.getEmployerID()));


                Object value = JSONWebService.requestWebService(serviceUrl, requestParams,
                        "GET", null);

                String apiResult = "{message:\"Could not read response body\", errorCode: 99}";
                if (value != null) {
                    apiResult = value.toString();
                }
                Log.d("MyCheck", "doInBackground: =======<<<><>><>> " + apiResult);

                Helper.logInfo(apiResult);

                JSONObject jsonObj = new JSONObject(apiResult);

                String message = jsonObj.getString("message");
                if (message.equalsIgnoreCase("Success")) {
                    //fetching the employee array list
                    JSONArray employeesLIst = jsonObj.getJSONArray("employees");

                    Log.d(TAG, "doInBackground: ======<<<> " + employeesLIst.length());
                    mEmployeeObjList.clear();
                    try {


                        if (employeesLIst.length() > 0) {
                            ((EmployeeListActivity) getActivity()).EmployeesCount = employeesLIst.length();
                            for (int i = 0; i < employeesLIst.length(); i++) {
                                JSONObject obj = employeesLIst.getJSONObject(i);
                                String mEmployeeId = obj.getString("id");
                                String mEmployeeName = obj.getString("employeeName");
                                String mEmployeeContactEmail = obj.getString("employeeContactEmail");
                                // isNull is true both for a missing key and for an explicit JSON
                                // null, so either one means not clocked in.
                                boolean mActiveTimeEntry = !obj.isNull("activeTimeEntry");
                                boolean mAcceptedInvite = obj.getBoolean("acceptedInvite");

                                JSONObject dataTagAssignmentsObj = obj.getJSONObject("dataTagAssignments");
                                String mJobCode = null;
                                if (dataTagAssignmentsObj.has("JOB_CODE")) {
                                    // getString on an array value returns its JSON text, which
                                    // gives the same kind of string that employeeApiCall builds
                                    // with Gson.
                                    mJobCode = dataTagAssignmentsObj.getString("JOB_CODE");
                                }
                                String mJobName = "";
                                if (!obj.isNull("activeTimeEntry")) {
                                    JSONObject activeTimeEntry = obj.getJSONObject("activeTimeEntry");
                                    if (activeTimeEntry.has("jobName")) {
                                        mJobName = activeTimeEntry.getString("jobName");
                                    }
                                }

                                Employee emp = new Employee(
                                        mEmployeeId,
                                        mEmployeeName,
                                        mEmployeeContactEmail,
                                        mAcceptedInvite,
                                        mActiveTimeEntry,
                                        mJobCode,
                                        mJobName
                                );

                                mEmployeeObjList.add(emp);
                            }
                        }
                        isSuccessful = true;
                    } catch (Exception e) {
                        LogMetricsService.LogException("EmployeeListFragment.doInBackground Exception1 Class: EmployeeListFragment.java Exception when getting employees\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                        isSuccessful = false;
                        e.printStackTrace();
                    }
                } else {
                    // getInt throws if errorCode is missing; the outer catch then logs the
                    // exception instead of the server error.
                    mErrorCode = jsonObj.getInt("errorCode");
                    mErrorMessage = jsonObj.getString("message");
                    String errMsg = "" + user.employer.getEmployerID();
                    LogMetricsService.LogException("EmployeeListFragment.doInBackground Class: EmployeeListFragment.java "
                            + "serviceUrl= " + serviceUrl + ", \n" + "x-prisanix-employerId= " +
                            errMsg + "\nErrorCode= " + mErrorCode + "\nMessage= " + mErrorMessage);

                }


            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        "EmployeeListFragment.doInBackground Exception2 Class: " + e.getClass().toString() + "\n" +
                                e.getMessage() + "\n" + Arrays.toString(e.getStackTrace())
                );
            }
            // Returns true on every path, so onPostExecute decides only from isSuccessful and the
            // error fields.
            return true;
        }

        /**
         * Shows the loaded employees on the UI thread.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the guard before anything else, so later loads can start even if showing the
            // result fails. An IllegalStateException from dismissing is swallowed.
            mGetEmployeesTask = null;
            try {
                mSpinnerDialog.dismiss();
            } catch (IllegalStateException e) {
                //do nothing
            }

            Log.d(TAG, "onPostExecute: ====>> 1 " + success + " " + isSuccessful);
            Log.d(TAG, "onPostExecute: ====>> 2 " + !success + " " + !isSuccessful);
            Log.d(TAG, "onPostExecute: ====>> 3 " + (!success || !isSuccessful));
            if (success && isSuccessful) {
                mSpinnerDialog.dismiss();

                m_employeeAdapter = new EmployeeListAdapter(passingActivity, mEmployeeObjList);

                // Set the empty view for the list
                mList.setEmptyView(mEmptyEmployeeListLayout);

                mList.setAdapter(m_employeeAdapter);
            } else {
                // If the task failed before reading an error, mErrorCode is 0 and mErrorMessage is
                // null, and the alert reads "ErrorCode= 0 ErrorMsg= null". For code 99 the stored
                // message is shown on its own.
                if (mErrorCode != 99) {
                    String errorString = "Error getting list of employees: ErrorCode= " + mErrorCode +
                            " ErrorMsg= " + mErrorMessage;
                    showAlert(errorString);
                } else {
                    //Display exact error message
                    showAlert(mErrorMessage);
                }
            }
        }

        /**
         * Set by the constructor and used as the adapter's context in onPostExecute.
         */
        private Activity passingActivity;

        /**
         * Clears the guard and the spinner, as a finished task does, so the next load can start.
         */
        @Override
        protected void onCancelled() {
            mGetEmployeesTask = null;
            mSpinnerDialog.dismiss();
        }
    }
}
