/*
 * Shows a searchable list of business location names fetched from a web service and returns the
 * row the user taps to the calling activity. onCreate binds the views and starts the fetch. A
 * successful response fills businessLocationNames and builds the adapter over it. Each change in
 * the search box rebuilds tempTagList from that list and hands it to the adapter. A tap finishes
 * with RESULT_OK and the chosen string in the "seleclocation" extra, back finishes with
 * RESULT_CANCELED, and the cancel view only calls finish.
 */
package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.adapter.Location_list_Adapter;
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

public class Location_List_Activity extends AppCompatActivity {
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    User mUser;
    RecyclerView rv_location;
    TextView cancel;
    EditText et_search;

    /**
     * Source for both display and search: index 0 holds a blank entry and the rest follow the
     * order of mBusinessLocations, so a list position is one more than the matching location's
     * index.
     */
    List<String> businessLocationNames = new ArrayList<>();

    /**
     * Replaced outright by the Gson result rather than refilled; only its names are used on this
     * screen.
     */
    private List<BusinessLocation> mBusinessLocations = new ArrayList<>();
    /**
     * The instance made in onCreate is replaced in onPreExecute before any dialog is shown, so
     * dismiss acts on the one actually displayed.
     */
    SpinnerDialog mSpinnerDialog;

    /**
     * Stays null until a successful, non-empty response; the filtering branch of the search
     * listener checks for that.
     */
    Location_list_Adapter locationadapter;

    /**
     * Reused across keystrokes: it is cleared and refilled on every change, so the adapter is
     * handed the same list object each time.
     */
    private List<String> tempTagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        cancel = findViewById(R.id.cancel);
        et_search = findViewById(R.id.et_search);
        rv_location = findViewById(R.id.rv_location);
        mUser = User.getInstance();
        mSpinnerDialog = SpinnerDialog.newInstance("Retrive Data. Please wait...");
        GetBusinessLocationList();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is a case-insensitive substring test. Example: with names ["", "Main
                // St", "Mainz"], typing "MAIN" keeps "Main St" and "Mainz"; the blank entry never
                // matches a non-empty query.
                tempTagList.clear();
                if (charSequence.length() > 0) {
                    for (int j = 0; j < businessLocationNames.size(); j++) {
                        if ((businessLocationNames.get(j).toLowerCase().contains(charSequence.toString().toLowerCase()))) {
                            tempTagList.add(businessLocationNames.get(j));
                        }
                    }
                    if (tempTagList != null && locationadapter != null) {
                        locationadapter.setSeachList(tempTagList);
                    }
                } else {
                    // An empty query restores every name, blank entry included, in the original
                    // order.
                    tempTagList.addAll(businessLocationNames);
                    if (tempTagList != null && tempTagList.size() > 0) {
                        locationadapter.setSeachList(tempTagList);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Fetches the location list and builds the RecyclerView from the response. The finally block
     * clears mPrisaNixAsyncTask as soon as execute returns, so the null check only covers the
     * setup inside this call.
     */
    private void GetBusinessLocationList() {
        if (mPrisaNixAsyncTask == null) {
            try {
                JSONObject params = new JSONObject();
                params.put("authtoken", mUser.AuthToken);
                params.put("employerId", String.valueOf(mUser.employer.getEmployerID()));
                params.put("accept", "application/json");
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        FragmentManager fm = getSupportFragmentManager();
                        mSpinnerDialog = SpinnerDialog.newInstance("Get Location. Please wait...");
                        mSpinnerDialog.show(fm, "some_tag");
                    }

                    @Override
                    public void onPostExecute(String responseBody) throws JSONException {
                        super.onPostExecute(responseBody);
                        Helper.logInfo("Business Locations >>> " + responseBody);
                        // The dialog is dismissed before parsing, so a JSONException from a
                        // malformed body leaves no spinner on screen.
                        mSpinnerDialog.dismiss();
                        JSONObject jsonResult = new JSONObject(responseBody);
                        // getString throws if "message" is absent; any message other than
                        // "Success", in any letter case, leaves the RecyclerView without an
                        // adapter.
                        String message = jsonResult.getString("message");
                        if (message.equalsIgnoreCase("Success")) {
                            JSONArray locationsArray = jsonResult.getJSONArray("locations");
                            String json = locationsArray.toString();
                            mBusinessLocations.clear();
                            Type listType = new TypeToken<List<BusinessLocation>>() {
                            }.getType();
                            // Gson maps each element of "locations" onto BusinessLocation; an
                            // empty array gives an empty list and nothing is shown.
                            mBusinessLocations = (new Gson()).fromJson(json, listType);
                            if (mBusinessLocations.size() > 0) {
                                // The blank row goes in first, ahead of the names, which shifts
                                // every location down by one position.
                                businessLocationNames.add(0, "");
                                for (BusinessLocation location : mBusinessLocations) {
                                    businessLocationNames.add(location.getName());
                                }
                                RecyclerView.LayoutManager locationlayoutManager = new LinearLayoutManager(Location_List_Activity.this, LinearLayoutManager.VERTICAL, false);
                                locationadapter = new Location_list_Adapter(Location_List_Activity.this, businessLocationNames, new SelectLocation() {
                                    @Override
                                    public void onItemSelect(String libraryInfo) {
                                        // The result reuses the launching intent, so its original
                                        // extras travel back alongside "seleclocation".
                                        Intent intent = getIntent();
                                        intent.putExtra("seleclocation", libraryInfo);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                                RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_location.getContext(), LinearLayoutManager.VERTICAL);
                                // Decoration, layout manager and adapter are attached only here,
                                // once there is data to show.
                                rv_location.addItemDecoration(dividerItemDecoration);
                                rv_location.setLayoutManager(locationlayoutManager);
                                rv_location.setAdapter(locationadapter);
                                locationadapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                String endPoint = "https://service.example/api/v1/location";
                // The params JSON travels as a string together with the method "GET"; how
                // PrisaNixAsyncTask sends them is decided there.
                mPrisaNixAsyncTask.execute(endPoint, params.toString(), "GET");
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception while building the params or starting the task goes to
                // LogMetricsService as well as the local log.
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
                Helper.logInfo(">>> " + ex.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with the launching intent, so the caller can tell a
        // dismissal from a pick.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
