/*
 * Shows a place autocomplete fragment limited to US results and logs the chosen place's address,
 * or the error status if the lookup fails. A separate private helper builds a PrisaNixAsyncTask,
 * sends a GET to the Places autocomplete endpoint and logs the raw response text. Any exception
 * raised while building or starting that task is printed, logged, and reported through
 * LogMetricsService.
 */
package com.prisanix.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;

import java.util.Arrays;

import org.json.JSONException;

public class AddressSearchActivity extends AppCompatActivity {

    /**
     * Holds the task between its construction and execute. getAddressList only builds a new task
     * while this is null.
     */
    PrisaNixAsyncTask mPrisaNixAsyncTask;
    public boolean mFetchData = true;
    User mUser = User.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);

        // The layout must contain a SupportPlaceAutocompleteFragment under this id. Otherwise the
        // cast fails, or findFragmentById returns null and the next line cannot set the filter.
        SupportPlaceAutocompleteFragment autocompleteFragment = (SupportPlaceAutocompleteFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        // With the country set to "US", the widget only suggests places in the United States.
        autocompleteFragment.setFilter(new AutocompleteFilter.Builder()
                .setCountry("US")
                .build());
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The selection is only logged; nothing is stored on the activity or the User
                // instance.
                Helper.logInfo("Place >>> " + place.getAddress());
            }

            @Override
            public void onError(Status status) {
                Helper.logInfo("An error occurred >>> " + status);
            }
        });
    }

    private void getAddressList() {
        if (mPrisaNixAsyncTask == null) {
            try {
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(AddressSearchActivity.this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        Helper.logInfo("Places API >>> " + result);
                    }
                });
                // Passes the full request URL, a null second argument and the "GET" verb. The
                // result arrives asynchronously in the listener above.
                mPrisaNixAsyncTask.execute("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=100+Example+Street&key=YOUR_API_KEY&sessiontoken=1234567890",
                        null, "GET");
            } catch (Exception e) {
                e.printStackTrace();
                // Sends the exception class, message and stack trace to LogMetricsService as one
                // newline-separated string.
                LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                Helper.logInfo(">>> " + e.toString());
            } finally {
                // Runs whether execute succeeded or threw. The field is cleared each time, so the
                // null check on entry passes and every call builds a fresh task.
                mPrisaNixAsyncTask = null;
            }
        }
    }
}
