/*
 * Shows the address for a shift's location and opens map directions to it. onCreate reads the
 * Shift from the "shift" extra. If the shift has a positive location id, LocationTask fetches the
 * location JSON behind a spinner and fills mLocation. The Directions button and updateDisplay read
 * mLocation, which is set only when that fetch succeeds.
 */
package com.prisanix.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.prisanix.util.Helper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends AppCompatActivity {
    private Location mLocation;
    private TextView mTextViewAddress;
    private int mLocationId;
    private GoogleMap mGoogleMap;
    private LatLng mLatLng;
    private String mStringAddress;
    private TextView mNotes;
    private Button mDirection;
    private User mUser;
    SpinnerDialog mSpinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only when the package name equals that exact value, ignoring case.
        String theme = this.getApplicationContext().getPackageName();
        if (theme.equalsIgnoreCase("com.prisanix")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_location);
        setTitle("Address");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(4.0f);
        }

        //Creating the instance of User class
        mUser = User.getInstance();
        mDirection = (Button) findViewById(R.id.relativeLayout_location_direction);
        mTextViewAddress = (TextView) findViewById(R.id.textView_address);
        mNotes = (TextView) findViewById(R.id.textView_notes);

        //Getting the shift from the Intent
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because a null bundle throws here.
        Shift shift = (Shift) bundle.getSerializable("shift");
        if (shift != null) {
            mLocationId = shift.getLocationId();
            mNotes.setText(shift.getNotes());
            // A zero or negative id hides the Directions button and makes no request.
            if (mLocationId > 0) {
                new LocationTask().execute();
                mDirection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The location may not be loaded yet
                        if (mLocation == null) {
                            // Taps before the fetch finishes, or after a failed fetch, are
                            // ignored.
                            return;
                        }
                        try {
                            String street_number = (mLocation != null && mLocation.getStreetNumber() != null) ? mLocation.getStreetNumber() : "";
                            String streetName = mLocation.getStreetName();
                            String city = mLocation.getCity();
                            String state = mLocation.getState();
                            String postalCode = mLocation.getPostalCode();

                            street_number = (mLocation.getStreetNumber() == null) ? "" : street_number;
                            streetName = (mLocation.getStreetName() == null) ? "" : streetName;
                            city = (mLocation.getCity() == null) ? "" : city;
                            state = (mLocation.getState() == null) ? "" : state;
                            postalCode = (mLocation.getPostalCode() == null) ? "" : postalCode;

                            // Null parts become empty strings. For example, a null street number
                            // with "Main St", "Springfield", "IL" and "62701" gives " Main St,
                            // Springfield, IL 62701".
                            mStringAddress = street_number + " " + streetName + ", " + city + ", " + state + " " + postalCode;
                            Helper.logInfo(">>> " + mStringAddress);
                            // Encoding turns spaces into "+" and commas into "%2C" so the address
                            // can sit in the query. The catch is there only because the method
                            // declares a checked exception.
                            String encodedMap = URLEncoder.encode(mStringAddress, "UTF-8");
                            Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + encodedMap));
                            startActivity(intentMaps);
                        } catch (UnsupportedEncodingException e1) {
                            Helper.logInfo(">>> " + e1.toString());
                            e1.printStackTrace();
                            LogMetricsService.LogException("Class: " + e1.getClass().toString() + "\n" + e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));
                        }
                    }
                });
            } else {
                mDirection.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateDisplay() {
        // Nothing is shown unless a location with a positive id was parsed.
        if (mLocation != null && mLocation.getId() > 0) {
            Helper.logInfo("mLocation.getId() >>> " + mLocation.getId());

            String fullAddress = mLocation.getName() + "\r\n" +
                    mLocation.getStreetNumber() + " " + mLocation.getStreetName() + "\r\n" +
                    mLocation.getCity() + ", " + mLocation.getState() + " " + mLocation.getPostalCode();

            mTextViewAddress.setText(fullAddress);

            // With all five address parts null or empty there is no destination, so the button is
            // disabled and greyed.
            if (TextUtils.isEmpty(mLocation.getStreetNumber()) && TextUtils.isEmpty(mLocation.getStreetName()) && TextUtils.isEmpty(mLocation.getCity()) && TextUtils.isEmpty(mLocation.getState()) && TextUtils.isEmpty(mLocation.getPostalCode())) {
                mDirection.setEnabled(false);
                mDirection.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. The URL,
     * employer id and token are captured before the background step, and the spinner is shown
     * before the request starts.
     */
    public class LocationTask extends AsyncTask<Void, Void, String> {
        String serviceUrl = "";
        int employerId;
        String authToken;

        @Override
        protected void onPreExecute() {
            serviceUrl = "https://timeclock.example/api/v1/location/" + mLocationId;
            employerId = mUser.employer.getEmployerID();
            authToken = mUser.AuthToken;
            FragmentManager fm = getSupportFragmentManager();
            mSpinnerDialog = SpinnerDialog.newInstance("Fetching Data. Please wait..");
            mSpinnerDialog.show(fm, "some_tag");
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject requestData = null;
            String results = "";

            try {
                // accumulate on a fresh object behaves like put. These values go with the URL and
                // the GET method to JSONWebService.
                requestData = new JSONObject();
                requestData.accumulate("AuthToken", authToken);
                requestData.accumulate("employerId", Integer.toString(employerId));
                requestData.accumulate("Content-type", "application/json");
                requestData.accumulate("Accept", "application/json");
                Object response = JSONWebService.requestWebService(serviceUrl, requestData, "GET", null);

                // A null response leaves the result empty. The JSONObject parse in onPostExecute
                // then throws, and that exception is caught and logged.
                if (response != null) {
                    results = response.toString();
                    Helper.logInfo(">>> " + results);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            JSONObject jsonObject = null;
            JSONObject jsonObjectLocation = null;

            try {
                jsonObject = new JSONObject(results);
                String message = jsonObject.getString("message");

                // Only a message equal to "success", ignoring case, reads the "location" object.
                // Any other message is shown to the user as a toast.
                if (message.toLowerCase().equals("success")) {
                    jsonObjectLocation = jsonObject.getJSONObject("location");
                } else {
                    message = jsonObject.getString("message");
                    Toast.makeText(LocationActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            }

            if (jsonObjectLocation != null) {
                Gson gson = new Gson();
                // Every occurrence of the text "_state" in the raw JSON becomes "state" before
                // Gson maps it to Location. This includes occurrences inside values.
                mLocation = gson.fromJson(jsonObjectLocation.toString().replace("_state", "state"), Location.class);
                updateDisplay();
            } else {
                Helper.logInfo("Unable to parse location from json object.");
            }

            // The spinner is dismissed on both success and failure. dismissAllowingStateLoss does
            // not throw if the activity's state has already been saved.
            if (mSpinnerDialog != null && mSpinnerDialog.isAdded()) {
                if (mSpinnerDialog._dialog.isShowing()) {
                    mSpinnerDialog.dismissAllowingStateLoss();
                }
            }
        }
    }
}
