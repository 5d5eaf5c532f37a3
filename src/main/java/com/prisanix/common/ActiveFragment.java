/*
 * Shows the employer's active employees in a list and puts adding a new employee behind a license
 * check. onCreateView builds the Retrofit API and the progress dialog before calling
 * getemployeelist. That call's Retrofit callback refills the static employeelist, attaches a new
 * Active_list_Adapter and closes the spinner, or reports errors through dialogs and
 * LogMetricsService. The add icon calls checkSubscription, whose async task stores the license
 * reply in plan fields and the User singleton. It then opens EmployeeAddActivity, the subscription
 * prompt or an error alert. onResume reloads the list only when the static isactiveReloadEmployee
 * flag is set.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.network.RetrofitClient;
import com.prisanix.common.network.employee.EmployeeListApi;
import com.prisanix.common.network.employee.model.EmployeeInfo;
import com.prisanix.common.network.employee.model.EmployeeListModel;
import com.prisanix.common.util.Const;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the list UI references, the plan details from the last license reply, and one progress
 * dialog that both the list load and the license check show and dismiss.
 */
public class ActiveFragment extends Fragment {
    /**
     * Read and cleared in onResume, where a true value fetches the employee list again; being
     * static, it is shared by every instance of this fragment.
     */
    public static boolean isactiveReloadEmployee = false;
    boolean reddotvisible = false;
    RecyclerView activelist;
    ImageView back;
    Active_list_Adapter adapter;
    TextView cancel;
    TextView edit;
    EmployeeListFragment employeeListFragment = new EmployeeListFragment();
    private EmployeeListFragment.EmployeesListTask mGetEmployeesTask = null;
    ImageView ic_add;
    /**
     * Static list shared by all instances; each successful load clears it and refills it from the
     * server reply, and each new adapter is built over this same list object.
     */
    public static List<com.prisanix.common.model8.Employee> employeelist = new ArrayList<>();
    User user;

    static final String TAG = "Clockwork Purchase";
    private PrisaNixAsyncTask mPrisaNixAsyncTask = null;
    /**
     * Becomes true only when the license reply's message is Success and every required field
     * parsed without a JSONException.
     */
    private boolean mSubscriptionVerify = false;
    /**
     * Holds the server message from the last failed list load or license check; showAlert logs it.
     */
    private String mErrorMessage = "";
    /**
     * Available employee slots from the last license reply; a value of exactly zero sends the add
     * action to the subscription prompt.
     */
    double mAvailableSlots;
    private double mMonthlyFee;
    private double mFreeTrialLeft;
    private String mNextBillingDate;
    private String mPlanDescription;
    private String mPlanProvider;
    private String mPlanName;
    private double mMaxEmployeesinPlan;
    private ProgressDialog mSpinnerDialog;
    private boolean mViewSubscription = false;
    private EmployeeListApi employeeListApi;
    public ActiveFragment() {
        super();
    }

    /**
     * Must run before any employee request, because employeeApiCall uses employeeListApi directly;
     * onCreateView calls it first for that reason.
     */
    private  void initAPI(){
        employeeListApi = RetrofitClient.getInstance().create(EmployeeListApi.class);
    }
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        final View noteslistView = inflater.inflate(
                R.layout.fragment_active, container, false);
        initAPI();
        activelist = (RecyclerView) noteslistView.findViewById(R.id.activelist);
        back = (ImageView) noteslistView.findViewById(R.id.back);
        ic_add = (ImageView) noteslistView.findViewById(R.id.ic_add);
        edit = (TextView) noteslistView.findViewById(R.id.edit);
        cancel = (TextView) noteslistView.findViewById(R.id.cancel);
        user = User.getInstance();

        // The dialog is built before getemployeelist runs, because employeeApiCall shows it at
        // once when the network is available.
        mSpinnerDialog = new ProgressDialog(getActivity());
        mSpinnerDialog.setMessage("Please wait...");
        getemployeelist();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back closes the hosting activity rather than returning to an earlier fragment.
                getActivity().finish();
            }
        });


        ic_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The add action always goes through the license check; any type other than "sub"
                // lets the check's result choose between adding an employee and prompting for a
                // plan.
                checkSubscription("add");
            }
        });


        return  noteslistView;
    }

    /**
     * Called by onCreateView and onResume; it only hands off to the Retrofit request.
     */
    public void getemployeelist() {
        employeeApiCall();
    }

    /**
     * Needs the network; when offline it shows a toast and sends nothing, so the list keeps its
     * previous contents.
     */
    private void employeeApiCall() {
        User user = User.getInstance();

        if (CommanLibrary.isNetworkAvailable(getContext())) {
            mSpinnerDialog.show();

            // Authenticates with the User singleton's token and sends the employer id as a string.
            Call<EmployeeListModel> call = employeeListApi.getEmployeeList(user.AuthToken, String.valueOf(user.employer.getEmployerID()));

            // enqueue runs the request off the main thread, and on Android Retrofit delivers both
            // callbacks on the main thread, so the views below can be changed directly.
            call.enqueue(new Callback<EmployeeListModel>() {
                @Override
                public void onResponse(Call<EmployeeListModel> call, Response<EmployeeListModel> response) {
                    // The fragment may have detached before the reply arrives; returning here
                    // avoids using a missing context or view.
                    if (getContext() == null || getView() == null) {
                        return;
                    }
                    // isSuccessful means an HTTP 2xx code; any other code closes the spinner and
                    // shows the generic error dialog.
                    if (response.isSuccessful()) {
                        EmployeeListModel listResponse = response.body();
                        List<EmployeeInfo> employees = new ArrayList<>();
                        // The body's message must equal Success ignoring case, so SUCCESS also
                        // passes; any other message is logged with its error code instead of
                        // updating the list.
                        if (listResponse.getMessage().equalsIgnoreCase("Success")) {
                            employees = listResponse.getEmployees();
                            Log.d(TAG, "doInBackground: ======<<<> " + employees.size());
                            // Clearing first keeps a reload from adding duplicates to the shared
                            // static list.
                            ActiveFragment.employeelist.clear();
                            for (EmployeeInfo info : employees) {
                                // Copies each EmployeeInfo into the model8 Employee type in server
                                // order, so a reply with two employees gives two rows.
                                ActiveFragment.employeelist.add(new com.prisanix.common.model8.Employee(
                                        info.getCreatedIso(),
                                        info.getUpdatedIso(),
                                        info.getSource(),
                                        info.getAcceptedInvite(),
                                        info.getActiveTimeEntry(),
                                        info.getEmployeeContactEmail(),
                                        info.getEmployeeName(),
                                        info.getEmployerId(),
                                        info.getId(),
                                        info.getIndividualAccount(),
                                        info.getTeamPin(),
                                        info.getPrimaryJobCode(),
                                        info.getPrisaNixApiSource()
                                ));
                            }
                            // Each load makes a new adapter over the static list and the parent
                            // fragment, passing the red-dot flag as it is currently stored.
                            adapter = new Active_list_Adapter(getContext(), getParentFragment(), employeelist, reddotvisible);

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activelist.getContext(), mLayoutManager.getOrientation());
                            // Dividers are added only once; without this check every reload would
                            // add another divider under each row.
                            if (activelist.getItemDecorationCount() == 0) {
                                activelist.addItemDecoration(dividerItemDecoration);
                            }
                            activelist.setLayoutManager(mLayoutManager);
                            activelist.setAdapter(adapter);
                            mSpinnerDialog.dismiss();
                        } else {
                            int mErrorCode = listResponse.getErrorCode();
                            mErrorMessage = listResponse.getMessage();

                            String employerId = String.valueOf(user.employer.getEmployerID());

                            // The service url and auth token appear as literal placeholder words,
                            // so only the employer id, error code and message carry real values
                            // into the log.
                            LogMetricsService.LogException("EmployeeListFragment.doInBackground Class: EmployeeListFragment.java" +
                                    " serviceUrl= serviceUrl, " +
                                    "\nx-prisanix-authToken= authToken\nx-prisanix-employerId= " + employerId +
                                    "\nErrorCode= " + mErrorCode + "\nMessage= " + mErrorMessage);
                        }
                        // Runs after both outcomes, so the spinner closes whether the list loaded
                        // or the server reported an error.
                        if(mSpinnerDialog != null) {
                            mSpinnerDialog.dismiss();
                        }
                    } else {
                        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                            mSpinnerDialog.dismiss();
                        }
                        openErrorAlertDialog();
                    }
                }

                @Override
                public void onFailure(Call<EmployeeListModel> call, Throwable t) {
                    // onFailure covers transport errors and exceptions; all feedback here is shown
                    // only while the fragment still has a context.
                    User suser = User.getInstance();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        if (mSpinnerDialog != null && mSpinnerDialog.isShowing()) {
                            mSpinnerDialog.dismiss();
                        }
                        // An unauthorized reply is recognised only by the text 401 inside the
                        // throwable message, for example HTTP 401 Unauthorized; that path logs the
                        // case, then sends the user to LoginActivity and finishes this activity.
                        if (t.getMessage() != null && t.getMessage().contains(Integer.toString(401))) {
                            LogMetricsService.LogException("ActiveFragment" +
                                    ".Unauthorized " +
                                    "Msg: " + "\nemployeeId = " + suser.EmployeeID);
                            AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
                            alertDlgBuilder.showUnauthorizedSyncAlert(requireContext(), new AlertDlgBuilder.AlertDialogCallback() {
                                @Override
                                public void onPositiveButtonClick() {
                                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                                    requireActivity().finish();
                                }
                            });
                        } else {
                            // Any other failure is logged with the employee id and gets the
                            // generic error dialog.
                            LogMetricsService.LogException("ActiveFragment.getEmployeeDetail \nThrowable Msg = " +
                                    t.getMessage() + "\nemployeeId = " + suser.EmployeeID);
                            openErrorAlertDialog();
                        }
                    }
                }
            });
        } else {
            // requireActivity throws IllegalStateException if the fragment is no longer attached.
            Toast.makeText(requireActivity(), "No internet available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the dialog_message string resource; the dialog cannot be cancelled, so only Ok closes
     * it.
     */
    private void openErrorAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.dialog_message)
                .setCancelable(false)

                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is used up here, so setting it once causes exactly one reload at the next
        // resume.
        if (isactiveReloadEmployee) {

            isactiveReloadEmployee = false;
            getemployeelist();
        } else {
            isactiveReloadEmployee = false;
        }
    }

    /**
     * With type "sub" the purchase screen opens after the check whatever its result; with any
     * other type the result chooses between EmployeeAddActivity, the subscription prompt and an
     * error alert.
     */
    private void checkSubscription(final String type) {
        // A new check starts only while no task is stored in mPrisaNixAsyncTask.
        if (mPrisaNixAsyncTask == null) {
            try {
                mSpinnerDialog.setMessage("Checking for licensing...");
                mSpinnerDialog.show();
                final User mUser = User.getInstance();
                JSONObject jsonObjInput = new JSONObject();
                // The request headers go to the async task as a JSON object, along with the
                // endpoint and the GET method, in a three-string array.
                jsonObjInput.put("x-prisanix-authtoken", mUser.AuthToken);
                jsonObjInput.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                jsonObjInput.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(getActivity());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String response) throws JSONException {
                        super.onPostExecute(response);
                        Log.d(TAG, "checkSubscription: =======<<<>>> " + response);
                        // A reply that is not a JSON object throws here, outside the inner try, so
                        // it leaves onPostExecute without any of the handling below.
                        JSONObject jsonObject1 = new JSONObject(response);
                        try {
                            // Any missing field below throws JSONException, which is caught and
                            // turns the check into a failure, even if some plan fields were
                            // already stored.
                            if (jsonObject1.getString("message").equalsIgnoreCase("Success")) {
                                mSubscriptionVerify = true;

                                mAvailableSlots = jsonObject1.getDouble("availableEmployeeSlots");
                                mUser.subscriptionProvider = jsonObject1.getString("planProvider");

                                JSONObject jsonObject = jsonObject1.getJSONObject("subscriptionPlan");
                                mPlanDescription = jsonObject.getString("description");
                                mNextBillingDate = jsonObject1.getString("nextBillingDate");
                                mPlanName = jsonObject.getString("name");
                                // The key andriodPlanName is read exactly as spelled; its value
                                // becomes the user's SubscriptionID.
                                mUser.SubscriptionID = jsonObject.getString("andriodPlanName");
                                mFreeTrialLeft = jsonObject1.getDouble("freeTrialDaysLeft");
                                mMonthlyFee = jsonObject.getDouble("monthlyFee");
                                mMaxEmployeesinPlan = jsonObject.getDouble("maximumEmployees");
                                mPlanProvider = jsonObject1.getString("planProvider");

                                Type type1 = new TypeToken<List<String>>() {
                                }.getType();
                                JSONArray jsonArray = jsonObject.getJSONArray("enabledFeatures");
                                List<String> master_features = new ArrayList<>();
                                if (jsonArray != null) {

                                    // Gson turns the array into a List<String> kept in the global
                                    // Const.enabledFeatures; master_features gets its own copy, so
                                    // adding packages later leaves the global unchanged.
                                    Const.enabledFeatures = new Gson().fromJson(jsonArray.toString(), type1);

                                    if (Const.enabledFeatures != null) {
                                        master_features = new ArrayList<>(Const.enabledFeatures);
                                    }
                                }

                                // featurePackages is optional, and only a package whose
                                // featurePackageId is TIME_OFF is added; for example,
                                // enabledFeatures [A] with packages TIME_OFF and B gives [A,
                                // TIME_OFF].
                                JSONArray featurePackagesArr = jsonObject1.optJSONArray("featurePackages");
                                if (featurePackagesArr!= null && featurePackagesArr.length() > 0) {
                                    for (int i = 0; i < featurePackagesArr.length(); i++) {
                                        try {
                                            JSONObject packageObject = featurePackagesArr.getJSONObject(i);
                                            String packageName = packageObject.optString("featurePackageId");
                                            if(!TextUtils.isEmpty(packageName) && packageName.equals("TIME_OFF")) {
                                                master_features.add(packageName);
                                            }
                                        } catch (JSONException e) {
                                            Log.e("JSON Error", e.getMessage());
                                        }
                                    }
                                }

                                // The merged list replaces the user's enabled features only when
                                // parsing reaches this point; a failed reply leaves the previous
                                // list in place.
                                mUser.subscription_enabledFeatures = master_features;

                            } else {
                                mSubscriptionVerify = false;
                                mErrorMessage = jsonObject1.getString("message");
                            }
                        } catch (JSONException je) {

                            LogMetricsService.LogException("EmployeeListFragment.checkSubscription Exception1 Class: " + je.getClass().toString() +
                                    "\n" + je.getMessage() + "\n" + Arrays.toString(je.getStackTrace()));

                            mSubscriptionVerify = false;
                        }
                        if (type.equalsIgnoreCase("sub")) {
                            StartSubscriptionActivity();
                        } else {
                            if (mSubscriptionVerify) {
                                mViewSubscription = true;
                                // Slots are compared as a double: 0.0 shows the subscription
                                // prompt, while 3.0 or any other value, including a negative one,
                                // opens the add screen.
                                if (mAvailableSlots == 0) {

                                    ShowSubscriptionPromptDlg();
                                } else {
                                    if (mViewSubscription) {
                                        // getActivity returns null once the fragment has detached;
                                        // in that case the add screen is skipped and the miss is
                                        // logged.
                                        if (getActivity() != null) {
                                            Intent i = new Intent(getActivity(), EmployeeAddActivity.class);
                                            startActivity(i);
                                        } else {
                                            LogMetricsService.LogException("Error checkSubscription1 in ActiveFragment.java");
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            Intent i = new Intent(getActivity(), EmployeeAddActivity.class);
                                            startActivity(i);
                                        } else {
                                            LogMetricsService.LogException("Error checkSubscription2 in ActiveFragment.java");
                                        }
                                    }
                                }
                            } else {
                                showAlert();
                            }
                            if (mSpinnerDialog != null) {
                                mSpinnerDialog.dismiss();
                            }
                        }
                    }
                });
                // Starts the request in the background; the listener set above handles the reply
                // when it arrives.
                mPrisaNixAsyncTask.execute(new String[]{"https://service.example/api/v1/licenses", jsonObjInput.toString(), "GET"});
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException("EmployeeListFragment.checkSubscription Exception2 Class: " + e.getClass().toString() +
                        "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));

                Helper.logInfo(e.toString());
                mSpinnerDialog.dismiss();
            } finally {
                // The finally clears the task reference as soon as execute returns, before the
                // reply has arrived.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Passes the plan details stored by the last license reply, or nulls and zeros if no check has
     * succeeded; request code 100 identifies the result when PurchaseActivity returns.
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
     * Three outcomes: an employer on the PRISANIX_SUBSCRIPTION provider is offered the purchase
     * screen; a non-employer on that provider is told to ask the employer; any other provider gets
     * an OK-only notice.
     */
    public void ShowSubscriptionPromptDlg() {

        // mPlanProvider comes from the last successful check, and the user type comes from the
        // User captured in onCreateView.
        if (mPlanProvider.equalsIgnoreCase("PRISANIX_SUBSCRIPTION")) {
            if (user.UserType.equalsIgnoreCase("employer")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You have reached the maximum number of employees for the free plan. Please pick a subscription and get 30 days FREE using the subsciption page.")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                StartSubscriptionActivity();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setTitle("Information");
                dialog.setIcon(R.drawable.ic_launcher);
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You have reached the maximum number of employees for the free plan. Please ask the employer to pick a subscription and get 30 days FREE using the account page from the clockwork website and try again.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setTitle("Alert");
                dialog.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You have reached the maximum number of employees. You are not authorized to upgrade the subscription. Please contact your employer to upgrade your account and try again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setTitle("Information");
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.show();
        }
    }

    /**
     * Logs the stored server message, then shows a fixed connection-error text instead of that
     * message.
     */
    private void showAlert() {
        LogMetricsService.LogException(mErrorMessage);
        AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
        alertDlgBuilder.ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
    }
}
