/*
 * Shows the employer's job codes in a list. It fetches the employee-type data tags from the server
 * when the view is created, and again on resume when a reload flag is set. On a reply whose
 * message is Success, it parses the entities with Gson into the shared static jobcodeList and
 * swaps a new JobCodesAdapter into the RecyclerView. DisplayNoDataMessage then shows either the
 * list or the empty-state text. The add button hands the current list, serialized to JSON, to
 * JobCodeDetailsActivity.
 */
package com.prisanix.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveJobFragment extends Fragment {
    static final String TAG = "TimeClock Purchase";
    RecyclerView activelist;
    Active_list_Adapter adapter;
    ImageView back;
    ImageView ic_add;
    TextView edit;
    TextView cancel;
    /**
     * Static, so the list outlives this fragment and is shared by every instance. GetJobCodesList
     * repoints this field on each successful load, so code that kept the old reference sees it
     * emptied by clear().
     */
    public static List<Entity> jobcodeList = new ArrayList<>();
    User user;
    TextView mEmptyTextView;
    private ProgressDialog mSpinnerDialog;
    private RecyclerView.Adapter mAdapter;
    private EmployeeListFragment.EmployeesListTask mGetEmployeesTask = null;
    private PrisaNixAsyncTask mPrisaNixAsyncTask;
    private String mErrorMessage = "";
    private boolean mViewSubscription = false;
    public static List<com.prisanix.common.model8.Employee> employeelist = new ArrayList<>();
    /**
     * Public static one-shot flag: onResume reloads the list when it is true and resets it to
     * false either way.
     */
    public static boolean isactiveReloadEmployee = false;
    User mUser = User.getInstance();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_active_job, container, false);

        activelist = inflate.findViewById(R.id.activelist);
        back = inflate.findViewById(R.id.back);
        ic_add = inflate.findViewById(R.id.ic_add);
        edit = inflate.findViewById(R.id.edit);
        cancel = inflate.findViewById(R.id.cancel);
        mEmptyTextView = inflate.findViewById(R.id.textView_jobcodes_empty);

        user = User.getInstance();

        mSpinnerDialog = new ProgressDialog(getActivity());
        mSpinnerDialog.setMessage("Please wait...");

        // Starts the first load once the views exist, because the response handler writes to
        // activelist and mEmptyTextView and needs them already bound.
        GetJobCodesList();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        ic_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iv = new Intent(requireContext(), JobCodeDetailsActivity.class);
                Gson gson = new Gson();
                // Sends whatever jobcodeList holds at tap time as a JSON array under the "entity"
                // extra; before any successful load that can be an empty array.
                iv.putExtra("entity", gson.toJson(jobcodeList));
                requireActivity().startActivities(new Intent[]{iv});
            }
        });

        return inflate;
    }

    /**
     * Gets Final JobCodes list mapped to Employee
     */
    private void GetJobCodesList() {
        // The finally below resets this field whether setup succeeded or failed, so each call
        // builds a fresh task.
        if (mPrisaNixAsyncTask == null) {
            try {
                JSONObject postData = new JSONObject();
                // These header values go in as a JSON object. PrisaNixAsyncTask receives them as
                // its second argument, with the URL first and the HTTP method third.
                postData.put("x-prisanix-authtoken", mUser.AuthToken);
                postData.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
                postData.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(requireContext());
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Log.d(TAG, "onPostExecute: =================<><> " + result);

                        // A reply that is not JSON, or that lacks "message" or "entities", throws
                        // JSONException out of this listener; the try/catch around the setup does
                        // not cover it.
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("message");
                        // Any other message leaves jobcodeList, the adapter and the empty-state
                        // view as they were.
                        if (status.equalsIgnoreCase("Success")) {
                            JSONArray jsonObject = jsonObj.getJSONArray("entities");
                            String aaa = jsonObject.toString();
                            // Empties the old list object before the field is pointed at the newly
                            // parsed one, so anything still holding the old reference sees no
                            // entries.
                            jobcodeList.clear();
                            // The anonymous TypeToken keeps the generic element type at runtime,
                            // so Gson builds Entity objects rather than generic maps.
                            Type listType = new TypeToken<List<Entity>>() {
                            }.getType();
                            jobcodeList = new Gson().fromJson(aaa, listType);
                            System.out.println("Call me : " + jobcodeList.size());
                            // A new adapter is made on each load instead of updating the old one,
                            // so it has to be set on the RecyclerView again.
                            mAdapter = new JobCodesAdapter(jobcodeList);
                            activelist.setAdapter(mAdapter);
                            DisplayNoDataMessage();
                        }
                    }
                });
                mPrisaNixAsyncTask.execute("https://api.example/api/v1/datatags?ez-entity-type=EMPLOYEE", postData.toString(), "GET");
            } catch (Exception e) {
                e.printStackTrace();
                // Setup failures, such as a JSONException from put or a NullPointerException when
                // the user or employer is null, are logged to the metrics service and the helper
                // log instead of being shown.
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isactiveReloadEmployee) {
            isactiveReloadEmployee = false;
            GetJobCodesList();
        } else {
            isactiveReloadEmployee = false;
        }
    }

    /**
     * Makes exactly one of the empty-state text and the list visible, based on whether jobcodeList
     * has entries.
     */
    private void DisplayNoDataMessage() {
        if (jobcodeList.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            activelist.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            activelist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the stored mErrorMessage, then shows a fixed connection-error alert instead of that
     * message.
     */
    private void showAlert() {
        LogMetricsService.LogException(mErrorMessage);
        AlertDlgBuilder dlg = new AlertDlgBuilder();
        dlg.ShowAlert(getActivity(), "There was an error connecting to the server. Please try again later");
    }
}
