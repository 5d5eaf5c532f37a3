/*
 * Shows the employer's business locations in a vertical list, fetched from a location endpoint
 * whenever the screen is created or resumed. GetBusinessLocationList builds a JSON object from the
 * shared User's auth token and employer id and runs it through PrisaNixAsyncTask. Its listener
 * parses the "locations" array with Gson into the static mBusinessLocations list. Each successful
 * response builds a fresh adapter over that list, and DisplayNoDataMessage then switches between
 * the list and an empty-state text. The options menu opens the detail screen to add a location,
 * and the home button goes back.
 */
package com.prisanix.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLocationsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView mEmptyTextView;
    private static final String TAG = "BusinessLocationsActivi";

    /**
     * Static, so the list outlives any one activity instance; each successful response replaces
     * the list object itself, not just its contents.
     */
    public static List<BusinessLocation> mBusinessLocations = new ArrayList<BusinessLocation>();
    User mUser = User.getInstance();
    PrisaNixAsyncTask mPrisaNixAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_locations);
        getSupportActionBar().setTitle("Locations");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_business_locations);
        // This runs before mEmptyTextView and the layout manager are set, and the listener uses
        // both. onResume, which follows onCreate, also calls this, so opening the screen starts
        // the request twice.
        GetBusinessLocationList();
        mRecyclerView.setHasFixedSize(true);


        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        mEmptyTextView = findViewById(R.id.textView_business_location_empty);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_locations_menu, menu);
        return true;
    }
    @Override
    protected void onResume() {
        GetBusinessLocationList();
        super.onResume();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.business_location_add) {
            // The add action starts BusinessLocationDetailsActivity with no extras, through a
            // one-element array passed to startActivities.
            Intent[] intents = new Intent[1];
            intents[0] = new Intent(this, BusinessLocationDetailsActivity.class);
            startActivities(intents);
        }
        if(id == android.R.id.home){
            onBackPressed();
        }
        // Returns super's result for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void DisplayNoDataMessage()
    {
        // Called only after a Success response, so the state shown matches the last parsed list;
        // an empty locations array shows the text and hides the list.
        if(mBusinessLocations.isEmpty())
        {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            mEmptyTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void GetBusinessLocationList()
    {
        // The finally block clears this field as soon as execute returns, so each later call
        // builds and starts a new task.
        if (mPrisaNixAsyncTask == null) {

            try {

                org.json.JSONObject object = new org.json.JSONObject();
                object.put("authtoken", mUser.AuthToken);
                object.put("employerId", String.valueOf(mUser.employer.getEmployerID()));
                object.put("accept", "application/json");

                mPrisaNixAsyncTask = new PrisaNixAsyncTask(BusinessLocationsActivity.this);

                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String response) throws JSONException {
                        Log.d(TAG, "onPostExecute: =======<<<>>> 111 " + response);
                        super.onPostExecute(response);
                        org.json.JSONObject obj = new org.json.JSONObject(response);

                        // Any other message leaves the current list and adapter untouched. A
                        // missing "message" makes getString throw, which also leaves them
                        // untouched.
                        if(obj.getString("message").equalsIgnoreCase("Success")) {

                            String strEmployeeInfo = obj.getJSONArray("locations").toString();
                            mBusinessLocations.clear();
                            Type listType = new TypeToken<List<BusinessLocation>>() { }.getType();
                            // Gson maps each element of the locations array to a BusinessLocation;
                            // for example, "[]" yields an empty list, which then shows the empty
                            // text.
                            mBusinessLocations = new Gson().fromJson(strEmployeeInfo, listType);
                            mAdapter = new BusinessLocationsAdapter(BusinessLocationsActivity.this, mBusinessLocations);
                            mRecyclerView.setAdapter(mAdapter);
                            DisplayNoDataMessage();
                        }

                    }
                });
                // The URL, the request JSON as a string, and "GET" are passed as the task's three
                // arguments.
                mPrisaNixAsyncTask.execute("https://timeclock.example/api/v1/location", object.toString(), "GET");

            } catch (Exception e) {
                // A failure while building or starting the request is printed, sent to
                // LogMetricsService and logged through Helper; the shown list stays as it was.
                e.printStackTrace();
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + java.util.Arrays.toString(e.getStackTrace()));
                Helper.logInfo(e.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
