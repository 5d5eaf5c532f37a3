/*
 * Lets a user view, create, edit or delete one business location and choose which employees are
 * assigned to it. onCreate fills the form from a BusinessLocation passed in the intent, or leaves
 * it blank for a new one, and then loads that location's assigned employees. Touching the address
 * field opens the Places autocomplete screen, and the chosen place's coordinates are
 * reverse-geocoded into separate street, city, state and postal code fields. The add button
 * fetches the employer's employees and shows a multi-choice dialog that edits mAssignedEmployees
 * in place, which the RecyclerView adapter displays. The menu sends a save (POST to create, PATCH
 * to update) or a confirmed DELETE, and each closes the screen only when the response message is
 * Success, with every request gated on the shared mPrisaNixAsyncTask field being null.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.util.BusinessLocationSerializerAdapter;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLocationDetailsActivity extends AppCompatActivity {
    private static final String TAG = "BusinessLocationDetails";

    private EditText mEditTextBusinessLocationName;
    private EditText mEditTextBusinessLocationAddress;
    private EditText mEditTextBusinessLocationPhone;
    private RecyclerView mRecyclerViewAssignedEmployeeList;
    private RecyclerView.Adapter mAdapter;
    /**
     * Location passed in the intent under businessLocationDetails; null when the screen opens for
     * a new location, which makes save create instead of update and makes the delete item do
     * nothing.
     */
    private BusinessLocation mBusinessLocation;
    private ImageButton mImageButtonSave;
    /**
     * Address parts start from the passed location and are replaced piece by piece by
     * getPlaceInfo; save copies these fields, not the address text box, into the request.
     */
    private String mBusinessLocationStreetNumber;
    private String mBusinessLocationStreetName;
    private String mBusinessLocationCity;
    private String mBusinessLocationState;
    private String mBusinessLocationPostalCode;
    private String mBusinessLocationPhoneNumber;
    private String mBusinessLocationName;
    private Geocoder mGeocoder;
    /**
     * Current request task; every request method starts only when it is null. save keeps it set
     * until its response arrives, while the other request methods clear it in a finally block
     * right after execute returns.
     */
    private PrisaNixAsyncTask mPrisaNixAsyncTask;
    /**
     * Singleton read once when the activity is built; its AuthToken and employer ID go into the
     * parameter object of the create, update and fetch requests.
     */
    private User mUser = User.getInstance();
    /**
     * Filled by getAvailableEmployees; its order fixes the item indexes used by the selection
     * dialog.
     */
    private List<Employee> mAvailableEmployees = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter in onCreate and is afterwards only cleared,
     * added to or removed from, never reassigned.
     */
    private List<Employee> mAssignedEmployees = new ArrayList<>();
    /**
     * Request code matched in onActivityResult to recognise the Places autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Index of this location in the caller's list, used by delete; 0 when no position extra is
     * present.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_location_details);
        getSupportActionBar().setTitle("Location Details");
        // Initialize the SDK
        if (!Places.isInitialized()) {
            try {
                // Places must be initialized before the autocomplete intent is built; if
                // decrypting the key or initializing fails, the exception is only printed and the
                // screen still opens.
                Places.initialize(getApplicationContext(), AESUtils.decrypt("9A20489B5E7B0263C5BEF852A8750E7CE3941E4544CA34000E300955DC770EA2BB5FA3F43C308333B166D8E1A392ABF7"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // RecyclerView purposes

        mEditTextBusinessLocationName = findViewById(R.id.editText_business_location_name);
        mEditTextBusinessLocationAddress = findViewById(R.id.editText_business_location_address);
        mEditTextBusinessLocationPhone = findViewById(R.id.editText_business_location_phone);
        mRecyclerViewAssignedEmployeeList = findViewById(R.id.recyclerView_assignedEmployeeList);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full layout pass on each update.
        mRecyclerViewAssignedEmployeeList.setHasFixedSize(true);
        mRecyclerViewAssignedEmployeeList.setItemAnimator(new DefaultItemAnimator());

        // use a linear layout manager
        mRecyclerViewAssignedEmployeeList.setLayoutManager(new LinearLayoutManager(this));

        // use the divider item decoration
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerViewAssignedEmployeeList.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecyclerViewAssignedEmployeeList.addItemDecoration(dividerItemDecoration);

        mGeocoder = new Geocoder(this);
        mImageButtonSave = findViewById(R.id.imageButton_add);
        position = getIntent().getIntExtra("position", 0);
        mBusinessLocation = getIntent().getParcelableExtra("businessLocationDetails");
        // Only an existing location fills the form and requests its assigned employees; for a new
        // one the address parts stay null until a place is picked.
        if (null != mBusinessLocation) {
            mEditTextBusinessLocationName.setText(mBusinessLocation.getName());
            mBusinessLocationStreetNumber = mBusinessLocation.getStreetNumber();
            mBusinessLocationStreetName = mBusinessLocation.getStreetName();
            mBusinessLocationCity = mBusinessLocation.getCity();
            mBusinessLocationState = mBusinessLocation.getState();
            mBusinessLocationPostalCode = mBusinessLocation.getPostalCode();
            // Rebuilds a display address from the parts; for example 12, Main St, Springfield, IL
            // and 62701 become "12 Main St, Springfield, IL 62701", and a null part prints as the
            // word null.
            mEditTextBusinessLocationAddress.setText(String.format("%s %s, %s, %s %s", mBusinessLocationStreetNumber, mBusinessLocationStreetName, mBusinessLocationCity, mBusinessLocationState, mBusinessLocationPostalCode));
            mEditTextBusinessLocationPhone.setText(mBusinessLocation.getPhoneNumber());
            // Needs mBusinessLocation set, since the request URL contains its id.
            getAssignedEmployees();
        }

        /*
      Objective: Prepare EditText to accept touch or focus event.
     */
        mEditTextBusinessLocationAddress.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL and no text selection the field opens no soft keyboard, so the address is
        // meant to change only through the autocomplete result.
        mEditTextBusinessLocationAddress.setTextIsSelectable(false);

        // Focus can reach the field without a touch, for example through keyboard navigation, so
        // focus also opens autocomplete.
        mEditTextBusinessLocationAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DisplayPlaceAutocomplete();
                }
            }
        });

        mEditTextBusinessLocationAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the touch, so the EditText's own touch
                // handling does not run for it and the autocomplete screen opens once per press;
                // other actions fall through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayPlaceAutocomplete();
                    return true;
                }
                return false;
            }
        });
        // The button loads the employer's employees; the selection dialog appears from that
        // request's callback, not from here.
        mImageButtonSave.setOnClickListener(v -> {
            getAvailableEmployees();
        });

        // The adapter is built over mAssignedEmployees itself, so later clear and add calls on
        // that list show up after notifyDataSetChanged.
        mAdapter = new BusinessLocationAssignedEmployeesAdapter(this, mAssignedEmployees);
        mRecyclerViewAssignedEmployeeList.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.business_location_details_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save runs for new and existing locations; delete is ignored while mBusinessLocation is
        // null, since a new location has no id to send.
        if (id == R.id.business_location_details_save) {
            save();
        } else if (id == R.id.location_delete && null != mBusinessLocation) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BusinessLocationDetailsActivity.this);
            builder.setTitle("Delete Location?");
            // Falls back to a question mark when the location has no name.
            builder.setMessage("Are you sure to delete " + ((null != mBusinessLocation.getName()) ? mBusinessLocation.getName() : "?"));
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the id and the list index from the intent; the screen stays open
                    // until delete's response reports Success.
                    delete(mBusinessLocation.getId(), position);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", (DialogInterface.OnClickListener) (dialog, which) -> {
                dialog.dismiss();
            });

            builder.show();
        }

        // Both handled items still fall through to the superclass, whose result becomes the return
        // value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        // Only the autocomplete request is handled here; other request codes go straight to the
        // superclass.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                // Shows the place's formatted address, while the separate parts sent by save come
                // from reverse geocoding the coordinates, not from this text.
                mEditTextBusinessLocationAddress.getText().clear();
                mEditTextBusinessLocationAddress.setText(place.getAddress());

                try {
                    // If geocoding throws, the text box already shows the new address but the
                    // stored address parts keep their old values.
                    getPlaceInfo(place.getLatLng().latitude, place.getLatLng().longitude);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogMetricsService.LogException(
                            new StringBuilder()
                                    .append("Class: ")
                                    .append(e.getClass().toString())
                                    .append("\n")
                                    .append(e.getMessage())
                                    .append("\n")
                                    .append(Arrays.toString(e.getStackTrace()))
                                    .toString()
                    );
                    Helper.logInfo(e.getMessage());
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An error or a cancel only logs; the address text and parts are left unchanged.
                Status status = Autocomplete.getStatusFromIntent(intent);
                Helper.logInfo("RESULT_ERROR >>> " + status.getStatusMessage());
            } else if (resultCode == RESULT_CANCELED) {
                Helper.logInfo("RESULT_CANCELED >>> " + resultCode);

            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void DisplayPlaceAutocomplete() {
        // The requested fields must include LAT_LNG and ADDRESS, which onActivityResult reads; any
        // exception while building or starting the intent is logged and no screen opens.
        try {
            // Set the fields to specify which types of place data to
            // return after the user has made a selection.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);

            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields).build(this);
            // The result comes back through onActivityResult tagged with
            // PLACE_AUTOCOMPLETE_REQUEST_CODE.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
            // Each catch in this class reports the exception class, message and stack trace as one
            // newline-separated string, then logs the message separately.
            LogMetricsService.LogException(
                    new StringBuilder()
                            .append("Class: ")
                            .append(e.getClass().toString())
                            .append("\n")
                            .append(e.getMessage())
                            .append("\n")
                            .append(Arrays.toString(e.getStackTrace()))
                            .toString()
            );
            Helper.logInfo(e.getMessage());
        }
    }

    /**
     * Fetches the employer's employees, replaces mAvailableEmployees with them on Success and then
     * opens the selection dialog.
     */
    private void getAvailableEmployees() {
        if (mPrisaNixAsyncTask == null) {

            try {
                String urlString = "https://timeclock.example/api/v1/thin/employee";
                // The auth token and employer ID travel as a JSON object string passed to the task
                // as its second argument.
                String urlParameters = new JSONObject().put("x-prisanix-authToken", mUser.AuthToken).put("x-prisanix-employerId", String.valueOf(mUser.employer.getEmployerID())).toString();
                String methodType = "GET";

                // fire the async task to run
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(BusinessLocationDetailsActivity.this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        JSONObject root = new JSONObject(result);
                        // getString throws if the response lacks a message key, and any message
                        // other than Success leaves the list untouched and shows no dialog.
                        if (root.getString("message").equalsIgnoreCase("Success")) {
                            // Cleared only after a Success message, so a failed fetch keeps the
                            // previous list.
                            mAvailableEmployees.clear();
                            JSONArray employees = root.getJSONArray("employees");
                            if (employees.length() > 0) {
                                for (int i = 0; i < employees.length(); i++) {
                                    JSONObject employee = employees.getJSONObject(i);
                                    String id = employee.getString("id");
                                    String name = employee.getString("employeeName");
                                    String email = employee.getString("employeeContactEmail");
                                    // isNull is true for both a missing key and a JSON null, so
                                    // activeTimeEntry is true only when a non-null value is
                                    // present.
                                    boolean activeTimeEntry = !employee.isNull("activeTimeEntry");
                                    boolean acceptedInvite = employee.getBoolean("acceptedInvite");
                                    {
                                        Employee emp = new Employee(id, name, email, acceptedInvite, activeTimeEntry);
                                        mAvailableEmployees.add(emp);
                                    }
                                }
                                // Refreshes the adapter, which displays mAssignedEmployees rather
                                // than this list.
                                mAdapter.notifyDataSetChanged();
                            }
                            // Runs even when the array is empty, giving a dialog with no items.
                            displayDialog();
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(urlString, urlParameters, methodType);

            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        new StringBuilder()
                                .append("Class: ")
                                .append(e.getClass().toString())
                                .append("\n")
                                .append(e.getMessage())
                                .append("\n")
                                .append(Arrays.toString(e.getStackTrace()))
                                .toString()
                );
                Helper.logInfo(e.getMessage());
            } finally {
                // Cleared as soon as execute returns, so this method's guard only stops a call
                // made while a save request is still pending.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Shows a multi-choice list of mAvailableEmployees and edits mAssignedEmployees live as boxes
     * are ticked; OK only logs the count, and nothing is undone when the dialog closes.
     */
    private void displayDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Select Employee(s)");

        List<String> names = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();

        // names and checked grow in step with mAvailableEmployees, so dialog index i always refers
        // to mAvailableEmployees.get(i).
        for (Employee e : mAvailableEmployees) {
            String employeeName = e.name;
            names.add(employeeName);
            // An employee is pre-checked when any assigned entry has the same id.
            if (Iterables.any(mAssignedEmployees, new Predicate<Employee>() {
                @Override
                public boolean apply(Employee input) {
                    return input.id.equals(e.id);
                }
            })) {
                checked.add(true);
            } else {
                checked.add(false);
            }
        }
        // The dialog needs a CharSequence array and a boolean array; Booleans.toArray turns the
        // Boolean list into the matching boolean[], one entry per available employee.
        final CharSequence[] namesAvailable = names.toArray(new String[]{});
        builder.setMultiChoiceItems(namesAvailable, Booleans.toArray(checked), new DialogInterface.OnMultiChoiceClickListener() {

            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    Helper.logInfo("Selected Employee Index >>> " + indexSelected);
                    // Ticking appends the available employee's object; a box starts unticked only
                    // when no assigned entry shares that id, so a first tick does not add a second
                    // entry for the same id.
                    Employee selectedEmployee = mAvailableEmployees.get(indexSelected);
                    mAssignedEmployees.add(selectedEmployee);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Helper.logInfo("Selected Employee Index >>> " + indexSelected);
                    Employee selectedEmployee = mAvailableEmployees.get(indexSelected);
                    // Remove from mAssignedEmployees, also matching by id
                    mAssignedEmployees.remove(selectedEmployee);
                    // Entries loaded by getAssignedEmployees are separate Employee objects built
                    // from another response, so the id match removes them even if remove(Object)
                    // above does not match them.
                    Iterables.removeIf(mAssignedEmployees, new Predicate<Employee>() {
                        @Override
                        public boolean apply(Employee input) {
                            return input.id.equals(selectedEmployee.id);
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Set the action buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                // Selections are already applied by the click handler, so OK has nothing left to
                // apply.
                Helper.logInfo("Clicked OK mAssignedEmployees Count >>> " + mAssignedEmployees.size());
            }
        });

        builder.create().show();
    }

    /**
     * Sends the form and assigned employees, as POST to create when there is no passed location
     * with an id above 0 and as PATCH to update otherwise; a blank name only shows a message.
     */
    private void save() {
        if (mPrisaNixAsyncTask == null) {

            String urlString = "";
            String methodType = "POST";
            String urlParameters = "";
            String postData = "";
            try {

                // The guard trims, so a name of only spaces counts as empty, but the untrimmed
                // text is what gets sent.
                if (0 != mEditTextBusinessLocationName.getText().toString().trim().length()) {
                    JSONObject params = new JSONObject();
                    params.put("accept", "application/json");
                    params.put("content-type", "application/json");
                    urlString = "https://timeclock.example/api/v1/location";
                    BusinessLocation newBizLocation = new BusinessLocation();
                    newBizLocation.setName(mEditTextBusinessLocationName.getText().toString());
                    newBizLocation.setPhoneNumber(mEditTextBusinessLocationPhone.getText().toString());

                    // Address parts come from the fields set by onCreate or getPlaceInfo; for a
                    // new location with no picked place they are all null.
                    newBizLocation.setStreetNumber(mBusinessLocationStreetNumber);
                    newBizLocation.setStreetName(mBusinessLocationStreetName);
                    newBizLocation.setCity(mBusinessLocationCity);
                    newBizLocation.setState(mBusinessLocationState);
                    newBizLocation.setPostalCode(mBusinessLocationPostalCode);

                    // An id of 0 or less counts as not yet created, so such a location is posted
                    // as new.
                    if (null != mBusinessLocation && mBusinessLocation.getId() > 0) {
                        // update an existing business location
                        methodType = "PATCH";
                        urlString = "https://timeclock.example/api/v1/location/modify";
                        // The modify call uses x-prisanix-prefixed keys, while create and delete
                        // use authtoken and employerid. Keep each key set with its own endpoint.
                        params.put("x-prisanix-authToken", mUser.AuthToken);
                        params.put("x-prisanix-employerId", String.valueOf(mUser.employer.getEmployerID()));
                        // An update keeps the location's stored employer ID, while a create uses
                        // the current user's employer.
                        newBizLocation.setId(mBusinessLocation.getId());
                        newBizLocation.setEmployerId(mBusinessLocation.getEmployerId());
                    } else {
                        // add a new business location
                        params.put("authtoken", mUser.AuthToken);
                        params.put("employerid", String.valueOf(mUser.employer.getEmployerID()));
                        newBizLocation.setEmployerId(mUser.employer.getEmployerID());
                    }

                    urlParameters = params.toString();
                    // Assigned before execute and not cleared in a finally, so the null guards in
                    // this class block other requests until this response arrives or an exception
                    // is caught.
                    mPrisaNixAsyncTask = new PrisaNixAsyncTask(BusinessLocationDetailsActivity.this);
                    mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                        @Override
                        public void onPostExecute(String result) throws JSONException {
                            super.onPostExecute(result);
                            // Cleared before parsing so a failed save can be retried; new
                            // JSONObject throws if the result is not JSON.
                            mPrisaNixAsyncTask = null;
                            // A Success message closes the screen. Any other result keeps it
                            // open so the input can be saved again.
                            JSONObject root = new JSONObject(result);
                            if (!root.optString("message").equalsIgnoreCase("Success")) {
                                showSnackBarOnSave("Save failed.");
                                return;
                            }
                            showSnackBarOnSave("Save action completed.");
                            mAdapter.notifyDataSetChanged();
                            finish();
                        }
                    });

                    // Start of: Create the payload in the form of string based JSON and supply to prisanix AsyncTask
                    List<AssignedEmployeeLocation> assignedEmployeeLocations = new ArrayList<>();
                    // With no assigned employees the empty ArrayList is sent as the employee list.
                    if (mAssignedEmployees.size() > 0) {
                        // Lists.transform returns a lazy view, so the conversion, including
                        // Integer.valueOf on each id, runs during gson.toJson; a non-numeric id
                        // throws there and lands in the catch below.
                        assignedEmployeeLocations = Lists.transform(mAssignedEmployees, new Function<Employee, AssignedEmployeeLocation>() {
                            @Override
                            public AssignedEmployeeLocation apply(Employee employee) {
                                AssignedEmployeeLocation assignedEmployeeLocation = new AssignedEmployeeLocation();
                                assignedEmployeeLocation.setEmployeeId(Integer.valueOf(employee.id));
                                assignedEmployeeLocation.setEmployeeName(employee.name);
                                return assignedEmployeeLocation;
                            }
                        });
                    }
                    BusinessLocationEmployees businessLocationEmployees = new BusinessLocationEmployees(newBizLocation, assignedEmployeeLocations);

                    // The registered serializer decides the JSON shape of
                    // BusinessLocationEmployees, replacing Gson's default field-by-field output
                    // for that type.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(BusinessLocationEmployees.class, new BusinessLocationSerializerAdapter())
                            .create();

                    // postData becomes the fourth execute argument, after the URL, the parameter
                    // object and the method.
                    postData = gson.toJson(businessLocationEmployees, BusinessLocationEmployees.class);

                    // End of: String payload code created

                    mPrisaNixAsyncTask.execute(urlString, urlParameters, methodType, postData);
                } else {
                    // Nothing is sent and the guard field stays null, so the user can fix the name
                    // and save again.
                    showSnackBarOnSave("Location name cannot be empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        new StringBuilder()
                                .append("Class: ")
                                .append(e.getClass().toString())
                                .append("\n")
                                .append(e.getMessage())
                                .append("\n")
                                .append(Arrays.toString(e.getStackTrace()))
                                .toString()
                );

                Helper.logInfo(">>> " + e.toString());
                // Releases the guard so another save can start when building or sending the
                // request failed.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Loads the employees already assigned to this location into mAssignedEmployees; called only
     * from onCreate when a location was passed in.
     */
    private void getAssignedEmployees() {
        if (mPrisaNixAsyncTask == null) {
            try {
                String urlString = "https://timeclock.example/api/v1/location/" + mBusinessLocation.getId() + "/assigned_employees";
                JSONObject params = new JSONObject();
                params.put("x-prisanix-authToken", mUser.AuthToken);
                params.put("x-prisanix-employerId", String.valueOf(mUser.employer.getEmployerID()));
                params.put("accept", "application/json");
                String urlParameters = params.toString();
                String methodType = "GET";
                // fire the async task to run
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(BusinessLocationDetailsActivity.this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        JSONObject root = new JSONObject(result);
                        // Each array entry wraps the employee under an employee key, and only its
                        // id and name are read, so other Employee fields keep their defaults.
                        if (root.getString("message").equalsIgnoreCase("Success")) {
                            JSONArray employees = root.getJSONArray("employees");
                            // Cleared only on Success, so a response with any other message leaves
                            // the current entries in place.
                            mAssignedEmployees.clear();
                            if (employees.length() > 0) {
                                for (int i = 0; i < employees.length(); i++) {
                                    JSONObject e = employees.getJSONObject(i);
                                    JSONObject currentRow = e.getJSONObject("employee");
                                    // Generate assigned employee list from JSONObject
                                    {
                                        Employee emp = new Employee();
                                        emp.id = currentRow.getString("id");
                                        emp.name = currentRow.getString("employeeName");
                                        mAssignedEmployees.add(emp);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                mPrisaNixAsyncTask.execute(urlString, urlParameters, methodType);

            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        new StringBuilder()
                                .append("Class: ")
                                .append(e.getClass().toString())
                                .append("\n")
                                .append(e.getMessage())
                                .append("\n")
                                .append(Arrays.toString(e.getStackTrace()))
                                .toString()
                );
                Helper.logInfo(e.getMessage());
            } finally {
                // Released right after the request is queued, the same as in
                // getAvailableEmployees.
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Reverse-geocodes the picked coordinates to at most one address and copies its street number,
     * street, city, state and postal code into the fields that save sends.
     */
    private void getPlaceInfo(double lat, double lng) throws IOException {
        // Geocoder.getFromLocation throws IOException when the lookup cannot be done, which
        // onActivityResult catches and logs.
        List<Address> addresses = mGeocoder.getFromLocation(lat, lng, 1);
        // the geocoder may find no address for the coordinates
        if (addresses == null || addresses.isEmpty())
            return;
        // Each part is replaced only when the geocoder returns it, so a missing part keeps its
        // previous value; for example, with no postal code in the result an edited location still
        // sends its old postal code.
        if (addresses.get(0).getSubThoroughfare() != null)
            mBusinessLocationStreetNumber = addresses.get(0).getSubThoroughfare();
        if (addresses.get(0).getThoroughfare() != null)
            mBusinessLocationStreetName = addresses.get(0).getThoroughfare();
        if (addresses.get(0).getLocality() != null)
            mBusinessLocationCity = addresses.get(0).getLocality();
        if (addresses.get(0).getAdminArea() != null)
            mBusinessLocationState = addresses.get(0).getAdminArea();
        if (addresses.get(0).getPostalCode() != null)
            mBusinessLocationPostalCode = addresses.get(0).getPostalCode();
    }

    private void showSnackBarOnSave(String message) {
        // Anchored to mImageButtonSave, which onCreate must already have found, so this works for
        // any message shown after setup.
        Snackbar.make(mImageButtonSave, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Deletes the location by id and, on Success, removes index position from
     * BusinessLocationsActivity's static mBusinessLocations list before closing.
     */
    private void delete(int location_id, int position) {
        if (mPrisaNixAsyncTask == null) {
            try {
                // fire the async task to run
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(BusinessLocationDetailsActivity.this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute(result);
                        // position must be this location's index in
                        // BusinessLocationsActivity.mBusinessLocations. It defaults to 0 when the
                        // caller sends no "position" extra. Only a Success message removes it and
                        // closes the screen.
                        if (!new JSONObject(result).optString("message").equalsIgnoreCase("Success")) {
                            showSnackBarOnSave("Delete failed.");
                            return;
                        }
                        BusinessLocationsActivity.mBusinessLocations.remove(position);
                        finish();
                    }
                });
                // Reads the singleton again instead of mUser; delete sends the same authtoken and
                // employerid keys as create.
                User user = User.getInstance();
                String urlString = "https://timeclock.example/api/v1/location/" + location_id;
                String methodType = "DELETE";
                JSONObject params = new JSONObject();
                params.put("accept", "application/json");
                params.put("content-type", "application/json");
                params.put("authtoken", user.AuthToken);
                params.put("employerid", String.valueOf(user.employer.getEmployerID()));
                String urlParameters = params.toString();
                // Passes null where save passes the JSON body.
                mPrisaNixAsyncTask.execute(urlString, urlParameters, methodType, null);
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException(
                        new StringBuilder()
                                .append("Class: ")
                                .append(e.getClass().toString())
                                .append("\n")
                                .append(e.getMessage())
                                .append("\n")
                                .append(Arrays.toString(e.getStackTrace()))
                                .toString()
                );

                Helper.logInfo(">>> " + e.toString());
            } finally {
                // Released right after execute, as in the fetch methods, so the guard does not
                // hold while the delete is pending.
                mPrisaNixAsyncTask = null;
            }
        }
    }
}
