/*
 * Shows one job code for viewing, creating or editing, along with the employees assigned to it.
 * onCreate reads the selected job code and the full job code list from intent extras as JSON. It
 * fills the form and the assigned-employee rows, then fetches the employer's employees so the
 * picker can mark who is already assigned. mAvailableEmployees and mAssignedEmployees are shared
 * by the adapter callback, the picker hand-off and save. Delete and a successful archive remove
 * the entry at position from jobcodeList and hand that list and a reload flag to ActiveJobFragment
 * through its static fields before finishing. With no job code in the extras the screen works in
 * create mode.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.Fragments.interfaces.SelectEmpDelete;
import com.prisanix.common.adapter.JobCodeAssignedEmployeesAdapter;
import com.prisanix.common.model4.Archive;
import com.prisanix.common.retrofit.Apiclient;
import com.prisanix.common.retrofit.Apiinterface;
import com.prisanix.common.util.AssignEmpBottomsheet;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

public class JobCodeDetailsActivity extends AppCompatActivity {

    private static final String TAG = "JobCodeDetailsActivity";
    /**
     * Request code sent with the Places autocomplete intent, so a result for it would arrive in
     * onActivityResult with requestCode 1.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private EditText mEditTextJobCodeName, mEditTextAddress, mEditTextBusinessLocationPhone, mEditTextJobCode;
    private Switch assToAllSwitch;
    private ProgressDialog mSpinnerDialog;
    /**
     * Job code being edited, parsed from the "jobcodeDetails" extra. Null means create mode: the
     * menu hides delete and archive, and save sends a POST instead of a PUT.
     */
    private Entity entityJobCode;
    private User mUser;
    private LinearLayout llMain;
    private ConstraintLayout clempboard;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerViewAssignedEmployeeList;
    /**
     * mAvailableEmployees holds every employee of the employer, each with isAssign and
     * isFlagedPrimary marks, and is replaced wholesale by addAssignEmployee. mAssignedEmployees is
     * the list handed to the adapter and sent by save. In this class it is only cleared and
     * refilled, never reassigned.
     */
    private List<Employee> mAvailableEmployees = new ArrayList<>(), mAssignedEmployees = new ArrayList<>();
    private PrisaNixAsyncTask mPrisaNixAsyncTask;
    private Geocoder mGeocoder;
    private ImageButton mImageButtonSave;
    /**
     * All job codes from the "entity" extra; it stays an empty list when the activity starts
     * without extras.
     */
    private List<Entity> jobcodeList = new ArrayList<>();
    /**
     * Index of this job code inside jobcodeList, defaulting to 0 when the extra is absent; delete
     * and archive remove the entry at this index.
     */
    int position;
    private User user;

    /**
     * Both user fields take whatever User.getInstance() returns when the activity object is
     * created, before onCreate runs.
     */
    public JobCodeDetailsActivity() {
        mUser = User.getInstance();
        user= User.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcode_details);
        getSupportActionBar().setTitle("Job Details");

        // Places is initialized at most once per process, so reopening this screen skips the call.
        // The argument is whatever AESUtils.decrypt returns. Any exception from decrypting or
        // initializing is printed and onCreate carries on.
        if (!Places.isInitialized()) {

            try {


                Places.initialize(getApplicationContext(), AESUtils.decrypt("9A20489B5E7B0263C5BEF852A8750E7CE3941E4544CA34000E300955DC770EA2BB5FA3F43C308333B166D8E1A392ABF7"));
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        mEditTextJobCodeName = findViewById( R.id.editText_jobcode_name );
        mEditTextAddress = findViewById( R.id.editText_jobcode );
        mEditTextJobCode = findViewById( R.id.editText_code );
        assToAllSwitch = findViewById( R.id.switch_assign_emp );
        llMain = findViewById( R.id.ll_main );
        clempboard = findViewById( R.id.cl_empboard );
        mEditTextBusinessLocationPhone = findViewById( R.id.editText_business_location_phone );
        // A single progress dialog is reused; the archive path changes its message before showing
        // it.
        mSpinnerDialog = new ProgressDialog( this );
        mSpinnerDialog.setMessage( "Refreshing Please wait..." );
        // Delete callback from the adapter. It finds the entry in mAvailableEmployees with the
        // same id, compared case-insensitively, and clears its assign and primary marks, so the
        // next picker opened by displayBottomSheet serializes it as unassigned. If
        // getAvailableEmployees has not filled the list yet, the loop matches nothing.
        mAdapter = new JobCodeAssignedEmployeesAdapter( JobCodeDetailsActivity.this, mAssignedEmployees, new SelectEmpDelete() {
            @Override
            public void selectEmpDelete(String employeeId) {
                for (int i = 0; i < mAvailableEmployees.size(); i++) {
                    if (mAvailableEmployees.get( i ).id.equalsIgnoreCase( employeeId )) {
                        mAvailableEmployees.get( i ).isAssign = false;
                        mAvailableEmployees.get( i ).isFlagedPrimary = false;
                    }
                }
            }
        } );

        mRecyclerViewAssignedEmployeeList = findViewById( R.id.recyclerView_assignedEmployeeList );
        mRecyclerViewAssignedEmployeeList.setHasFixedSize( true );
        mRecyclerViewAssignedEmployeeList.setItemAnimator( new DefaultItemAnimator() );
        mRecyclerViewAssignedEmployeeList.setLayoutManager( new LinearLayoutManager(this) );
        mRecyclerViewAssignedEmployeeList.addItemDecoration( new DividerItemDecoration(mRecyclerViewAssignedEmployeeList.getContext(), DividerItemDecoration.VERTICAL) );
        mRecyclerViewAssignedEmployeeList.setAdapter( mAdapter );

        mGeocoder = new Geocoder( this );
        mImageButtonSave = findViewById( R.id.imageButton_add );

        // Registered before the intent data is applied, so each setChecked below that changes the
        // state runs this listener. Checking clears mAssignedEmployees and hides the employee
        // board. Unchecking only shows the board and leaves the list as it is.
        assToAllSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAssignedEmployees.clear();
                    clempboard.setVisibility(View.GONE);
                } else {
                    clempboard.setVisibility(View.VISIBLE);

                }
            }
        } );

        //Getting the intent extras
        if (getIntent().getExtras() != null) {

            // The "jobcodeDetails" extra is the selected Entity as JSON, "entity" is the whole job
            // code list as JSON, and "position" is the selected one's index in that list.
            String jobcodeDetails = getIntent().getStringExtra("jobcodeDetails");
            String entityListJson = getIntent().getStringExtra("entity");
            position = getIntent().getIntExtra("position",0);
            Log.d(TAG, "onCreate: =================<<>>> "+entityListJson);
            Gson gson = new Gson();
            entityJobCode = gson.fromJson(jobcodeDetails,Entity.class);

            // The anonymous TypeToken subclass keeps the List<Entity> element type at runtime, so
            // Gson builds Entity objects rather than generic maps.
            final Type listType = new TypeToken<List<Entity>>() {}.getType();
            jobcodeList = new Gson().fromJson(entityListJson,listType);


            Log.d(TAG, "onCreate: ====="+"<<<>> "+jobcodeDetails);


        }

        //checking if the extra contains any data
        //if yes then set the details of selected job code on UI
        //else do nothing
        if (entityJobCode != null) {

            // tagName goes into the name field and description into the editText_code field; save
            // reads them back the same way.
            mEditTextJobCodeName.setText(entityJobCode.tagName);
            mEditTextJobCode.setText(entityJobCode.description);
            if (entityJobCode.assignedToAllEntities == true){
                assToAllSwitch.setChecked(true);
            }
            else {
                assToAllSwitch.setChecked(false);
            }



            // Example: entries for employee 7 at level 1 and employee 9 at level 2, neither
            // flagged assignedToAllEntities, give two rows. Employee 7 is marked primary, 9 is
            // not, and the switch ends unchecked. An entry with assignedToAllEntities true adds no
            // row but makes the switch end checked; a null or empty list also ends checked. This
            // result overrides the setChecked made just above from
            // entityJobCode.assignedToAllEntities.
            if(entityJobCode.assignedToEntities!=null&&entityJobCode.assignedToEntities.size()>0){
               boolean assingall =  false;
                for (int i = 0 ; i<entityJobCode.assignedToEntities.size(); i++){

                    if(entityJobCode.assignedToEntities.get(i).assignedToAllEntities){
                        assingall = true;
                    }

                    else if(entityJobCode.assignedToEntities.get(i).assignedEzEntity!=null){
                        Employee employee = new Employee();
                        employee.id = entityJobCode.assignedToEntities.get(i).assignedEzEntity.id.toString();
                        employee.name = entityJobCode.assignedToEntities.get(i).assignedEzEntity.employeeName;
                        if(entityJobCode.assignedToEntities.get(i).level==1){
                            employee.isFlagedPrimary = true;
                        }
                        else{
                            employee.isFlagedPrimary = false;
                        }
                        mAssignedEmployees.add(employee);
                    }

                }

                if(mAssignedEmployees.size()>0)
                    mAdapter.notifyDataSetChanged();

                if(assingall){
                    // If this call moves the switch from unchecked to checked, the listener above
                    // runs and clears the rows just added to mAssignedEmployees.
                    assToAllSwitch.setChecked(true);
                }
                else{
                    assToAllSwitch.setChecked(false);
                }
            }
            else{
                assToAllSwitch.setChecked(true);
            }


        }


        // TYPE_NULL stops the keyboard from typing into the address field. Input goes through the
        // Places autocomplete screen, which the focus and touch listeners below open.
        mEditTextAddress.setInputType( InputType.TYPE_NULL );
        mEditTextAddress.setTextIsSelectable( false );
        mEditTextAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DisplayPlaceAutocomplete();
                }
            }
        } );

        mEditTextAddress.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN opens autocomplete, and returning true consumes that touch;
                // other actions return false and fall through to default handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayPlaceAutocomplete();
                    return true;
                }
                return false;
            }
        } );

        // The add button hides the keyboard and opens the employee picker. Saving is done from the
        // options menu instead.
        mImageButtonSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom( JobCodeDetailsActivity.this, v );
                displayBottomSheet();
            }
        } );


         // Called last, after mAssignedEmployees has been filled from the extras, so the merge in
         // its callback can mark those employees as assigned and primary.
         getAvailableEmployees();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate( R.menu.joblist_menu, menu );

        MenuItem mitem = menu.findItem(R.id.jobcode_delete);
        MenuItem archiveItem = menu.findItem(R.id.archive);

        // Delete and archive only appear for an existing job code. onOptionsItemSelected depends
        // on this, since both branches read entityJobCode.tagName.
        if(entityJobCode==null){
            mitem.setVisible(false);
            archiveItem.setVisible(false);
        }
        else{
            mitem.setVisible(true);
            archiveItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.business_location_details_save) {
            save();
        } else if (id == R.id.archive) {


            // Archive confirmation. Yes shows the spinner before calling archiveitem, which
            // dismisses it in each of its callback paths.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage( "Are you sure you want to archive " +entityJobCode.tagName +" ?");
            builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSpinnerDialog.setMessage("Please wait...");
                    mSpinnerDialog.show();
                    archiveitem();

                }
            } );
            builder.setNegativeButton( "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } );
            builder.create().show();

        }
        else if (id == R.id.jobcode_delete) {
            // Delete confirmation. YES sends the delete request for entityJobCode.id and closes
            // the dialog right away, without a spinner.
            AlertDialog.Builder builder = new AlertDialog.Builder( this );

            builder.setTitle("Delete Job Code?");
            builder.setMessage("Are you sure to delete " + entityJobCode.tagName);

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    delete(entityJobCode.id);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.show();
        }
        // Each branch falls through to the superclass, and its return value becomes this method's
        // result.
        return super.onOptionsItemSelected( item );
    }
    /**
     * Archives the job code through the Retrofit Apiinterface, passing content and accept types,
     * employer id, auth token and the job code id. enqueue runs the call off the main thread, and
     * Retrofit on Android delivers callbacks on the main thread, so the toasts and dialog calls
     * here are made there. A non-successful response shows its HTTP message; a transport failure
     * shows "fail".
     */
    private void archiveitem() {

        Apiinterface apiinterface = (Apiinterface) Apiclient.getApiClient().create(Apiinterface.class);
        Call<Archive> call = apiinterface.postJobArchive("application/json;charset=UTF-8","application/json", user.employer.getEmployerID(), user.AuthToken,entityJobCode.id);
        call.enqueue(new Callback<Archive>() {
            @Override
            public void onResponse(Call<Archive> call, Response<Archive> response) {
                if (response.isSuccessful()) {

                    System.out.println("B jobcodeList:  "+jobcodeList.size());
                    System.out.println("response:  "+response.body());

                    // Removal is by index, so position must match the order of the "entity" extra.
                    // With 5 entries and position 2, the list shrinks to 4 and the later entries
                    // shift down by one.
                    jobcodeList.remove(position);
                    System.out.println("A jobcodeList:  "+jobcodeList.size());
                    ActiveJobFragment.isactiveReloadEmployee = true;
                    ActiveJobFragment.jobcodeList = jobcodeList;
                    finish();
                    mSpinnerDialog.dismiss();



                } else {
                    mSpinnerDialog.dismiss();
                    Toast.makeText(JobCodeDetailsActivity.this, "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Archive> call, Throwable t) {
                mSpinnerDialog.dismiss();
                Toast.makeText(JobCodeDetailsActivity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Passes every result to the superclass without reading requestCode or data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a full-screen Places Autocomplete intent that asks for five place fields: id, name,
     * coordinates, address and address components. It starts that intent with
     * PLACE_AUTOCOMPLETE_REQUEST_CODE. Exceptions are printed, sent to LogMetricsService and
     * logged through Helper.
     */
    private void DisplayPlaceAutocomplete() {
        try {

            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);
            Intent intentDone = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields).build(this);
            startActivityForResult( intentDone, PLACE_AUTOCOMPLETE_REQUEST_CODE );

        } catch (Exception e) {
            e.printStackTrace();
            LogMetricsService.LogException( "Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString( e.getStackTrace() ) );
            Helper.logInfo( e.getMessage() );
        }
    }

    /**
     * Fetches the employer's employees with a GET through PrisaNixAsyncTask, using camel-case auth
     * and employer headers. The callback rebuilds mAvailableEmployees only when the response
     * message is "Success", compared case-insensitively.
     */
    private void getAvailableEmployees() {

        if (mPrisaNixAsyncTask == null) {

            try {

                JSONObject httpRequestHeaders = new JSONObject();
                httpRequestHeaders.put( "x-prisanix-authToken", mUser.AuthToken );
                httpRequestHeaders.put( "x-prisanix-employerId", String.valueOf( mUser.employer.getEmployerID() ) );

                mPrisaNixAsyncTask = new PrisaNixAsyncTask( this );
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener( new PrisaNixAsyncTaskListener() {

                    @Override
                    public void onPostExecute(String result) throws JSONException {

                        super.onPostExecute( result );
                        Log.d(TAG, "onPostExecute: ==================>><<<><> "+result);
                        JSONObject jsonResult = new JSONObject( result );

                        if (jsonResult.getString( "message" ).equalsIgnoreCase( "Success" )) {

                            // The list is cleared only on a successful response, so any other
                            // message leaves the previous list untouched.
                            mAvailableEmployees.clear();
                            JSONArray results = jsonResult.getJSONArray( "employees" );

                            if (results.length() > 0) {

                                for (int i = 0; i < results.length(); i++) {

                                    JSONObject employeeList = results.getJSONObject( i );
                                    String id = employeeList.getString( "id" );
                                    String employeeName = employeeList.getString( "employeeName" );
                                    String employeeContactEmail = employeeList.getString( "employeeContactEmail" );
                                    // org.json isNull is true for both a missing field and a JSON
                                    // null. The flag is therefore true only when activeTimeEntry
                                    // is present and non-null; its contents are not read.
                                    boolean activeTimeEntry = !employeeList.isNull( "activeTimeEntry" );
                                    // getString and getBoolean throw JSONException when a field is
                                    // missing or has the wrong type. That stops the loop, and the
                                    // employees already added stay in the list.
                                    boolean acceptedInvite = employeeList.getBoolean( "acceptedInvite" );
                                     boolean isAssign = false,isFlagedPrimary = false;
                                    // Merge with the rows already shown, by case-insensitive id.
                                    // If mAssignedEmployees holds id "12" flagged primary, the
                                    // server's employee 12 is built with isAssign and
                                    // isFlagedPrimary both true. An unmatched employee gets both
                                    // false.
                                    for (int j = 0; j < mAssignedEmployees.size(); j++) {
                                        if (mAssignedEmployees.get( j ).id.equalsIgnoreCase( id )) {
                                            if (mAssignedEmployees.get( j ).isFlagedPrimary){
                                                isFlagedPrimary = true;
                                            }
                                            isAssign = true;
                                        }
                                    }



                                    Employee employee = new Employee(id, employeeName, employeeContactEmail, acceptedInvite, activeTimeEntry, isAssign,isFlagedPrimary);
                                    mAvailableEmployees.add( employee );


                                }
                            }
                        }
                    }
                } );
                // Arguments are URL, headers as a JSON string and method; a GET sends no body.
                mPrisaNixAsyncTask.execute( "https://shiftapp.example/api/v1/thin/employee", httpRequestHeaders.toString(), "GET" );

            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException( "Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString( e.getStackTrace() ) );
                Helper.logInfo( e.getMessage() );
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Passes the employee list and the job code list to the picker as JSON strings in the fragment
     * arguments. It also passes the current job code name, which is the stored tagName when
     * editing and the text field's current text when creating.
     */
    private void displayBottomSheet() {
        AssignEmpBottomsheet assignEmpBottomsheet = new AssignEmpBottomsheet();
        Bundle bundle = new Bundle();
        bundle.putString("mAvilEmp", new Gson().toJson(mAvailableEmployees));
        bundle.putString("entity", new Gson().toJson(jobcodeList));
        if (entityJobCode != null) {
            bundle.putString("curJCode", entityJobCode.tagName);
        } else {
            bundle.putString("curJCode", mEditTextJobCodeName.getText().toString());
        }
        assignEmpBottomsheet.setArguments(bundle);
        assignEmpBottomsheet.show(getSupportFragmentManager(), "assignEmp");
    }

    /**
     * Saves the job code name, description and assigned employees in one bulk request. An existing
     * job code is updated with PUT; otherwise a new one is created with POST.
     */
    private void save() {

        hideKeyboardFrom( JobCodeDetailsActivity.this, llMain );

        if (mPrisaNixAsyncTask == null) {

            try {

                // The trim only guards against a blank name. The stored value is the untrimmed
                // text, so "  Paint " is sent with its spaces.
                if (mEditTextJobCodeName.getText().toString().trim().length() != 0) {

                    String url,
                            httpRequestType = "POST";

                    JSONObject httpRequestHeaders = new JSONObject();
                    httpRequestHeaders.put( "x-prisanix-authtoken", mUser.AuthToken );
                    httpRequestHeaders.put( "x-prisanix-employerid", String.valueOf( mUser.employer.getEmployerID() ) );
                    httpRequestHeaders.put( "accept", "application/json" );

                    Entity entity = new Entity();


                    entity.tagName = mEditTextJobCodeName.getText().toString();
                    entity.description = mEditTextJobCode.getText().toString();
                    entity.ezDataTagType = "JOB_CODE";

                    // An id above 0 marks an existing job code. The bulk URL then includes that id
                    // and the method becomes PUT.
                    if (entityJobCode != null && entityJobCode.id > 0) {
                        url = "https://shiftapp.example/api/v1/datatags/" + entityJobCode.id + "/bulk";
                        httpRequestType = "PUT";

                        // JSONObject keys are case-sensitive, so the update request carries both
                        // the lowercase and the camel-case spellings of these headers.
                        httpRequestHeaders.put( "x-prisanix-authToken", mUser.AuthToken );
                        httpRequestHeaders.put( "x-prisanix-employerId", String.valueOf( mUser.employer.getEmployerID() ) );

                        entity.id = entityJobCode.id;
                        // An update keeps the employerId stored on the existing record; the create
                        // branch below takes it from the session.
                        entity.employerId = entityJobCode.employerId;
                    }

                    else {
                        url = "https://shiftapp.example/api/v1/datatags/bulk";
                        entity.employerId = mUser.employer.getEmployerID();
                    }

                    mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
                    mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener( new PrisaNixAsyncTaskListener() {

                        @Override
                        public void onPostExecute(String result) throws JSONException {

                            super.onPostExecute(result);
                            // The list screen is told to reload only when the response message
                            // reports success.
                            boolean saved;
                            try {
                                saved = result != null && new JSONObject(result).optString("message").equalsIgnoreCase("Success");
                            } catch (JSONException e) {
                                saved = false;
                            }
                            if (!saved) {
                                showSnackBarOnSave("Save action failed.");
                                return;
                            }
                            // On success the list screen's reload flag is set, and onBackPressed
                            // hides the keyboard and leaves this screen.
                            showSnackBarOnSave("Save action completed.");
                            mAdapter.notifyDataSetChanged();

                            ActiveJobFragment.isactiveReloadEmployee = true;

                            onBackPressed();
                        }
                    } );


                    // Stays empty when no employees are assigned, for example after checking the
                    // switch, and is then serialized as an empty list.
                    List<AssignedEmployee> assignedEmployees= new ArrayList<>();

                    Log.d(TAG, "save: =====================>>>mytest "+assignedEmployees.size());
                    Log.d(TAG, "onCheckedChanged: =================??? 777 "+mAssignedEmployees.size());

                    // Lists.transform returns a lazy view, so apply runs only when Gson walks the
                    // list below. Employee id "42", name "Ann", primary true becomes an
                    // AssignedEmployee with id 42, name "Ann" and primary true. A non-numeric id
                    // makes Integer.valueOf throw NumberFormatException during serialization; the
                    // catch below logs it and no request is sent.
                    if(mAssignedEmployees.size()>0)
                    assignedEmployees = Lists.transform(mAssignedEmployees, new Function<Employee, AssignedEmployee>() {
                        public AssignedEmployee apply(Employee employee) {
                            AssignedEmployee assignedEmployee = new AssignedEmployee();
                            assignedEmployee.setEmployeeId(Integer.valueOf(employee.id));
                            assignedEmployee.setEmployeeName(employee.name);
                            assignedEmployee.setPrimary(employee.isFlagedPrimary);
                            return assignedEmployee;
                        }

                    });


                    JobCodeEmployee jobCodeEmployee = new JobCodeEmployee(entity,assignedEmployees);
                   // Only the top-level wrapper key is renamed. This is how the payload's
                   // entity field is sent under the name dataTag.
                   JSONObject jobCodeObject = new JSONObject(new Gson().toJson(jobCodeEmployee, JobCodeEmployee.class));
                   jobCodeObject.put("dataTag", jobCodeObject.remove("entity"));
                   String jobCodeJson = jobCodeObject.toString();


                    Log.d(TAG, "onClick: ================<<<>>>111 "+jobCodeJson);
                    // Arguments are URL, headers, method and the JSON body.
                    mPrisaNixAsyncTask.execute( url, httpRequestHeaders.toString(), httpRequestType, jobCodeJson );


                } else {
                    // A blank or whitespace-only name shows a message and sends nothing.
                    showSnackBarOnSave( "Job Code name cannot be empty" );
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException( "Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString( e.getStackTrace() ) );
                Helper.logInfo( ">>> " + e.toString() );
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }

    /**
     * Fetches the assigned employees for entityJobCode.id and rebuilds mAssignedEmployees from
     * each entry's nested "employee" object. Only id and name are copied. entityJobCode must be
     * non-null; otherwise building the URL throws, and the catch logs it.
     */
    private void getAssignedEmployees() {
        Log.d(TAG, "getAssignedEmployees: =======>> 00000 ");
        if (mPrisaNixAsyncTask == null) {

            try {

                String url = "https://shiftapp.example/api/v1/location/" + entityJobCode.id+"/assigned_employees";

                JSONObject httpRequestHeaders = new JSONObject();
                httpRequestHeaders.put( "x-prisanix-authToken", mUser.AuthToken );
                httpRequestHeaders.put( "x-prisanix-employerId", String.valueOf( mUser.employer.getEmployerID() ) );
                httpRequestHeaders.put( "accept", "application/json" );
                Log.d(TAG, "getAssignedEmployees: =======>> 11111 ");
                mPrisaNixAsyncTask = new PrisaNixAsyncTask( this );
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener( new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute( result );
                        Log.d(TAG, "getAssignedEmployees: =======>> 33333 "+result);
                        JSONObject jsonResult = new JSONObject( result );
                        if (jsonResult.getString( "message" ).equalsIgnoreCase( "Success" )) {
                            JSONArray jsonArray = jsonResult.getJSONArray("employees");
                            Log.d(TAG, "onCheckedChanged: =================??? 8888 "+mAssignedEmployees.size());
                            // The list is cleared on any successful response, but the adapter is
                            // only notified when the array has at least one entry.
                            mAssignedEmployees.clear();
                            if (jsonArray.length()>0){
                                Log.d(TAG, "getAssignedEmployees: =======>> 55555 ");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject( i );
                                    JSONObject jobCode = jsonObject1.getJSONObject("employee");
                                    Employee employee = new Employee();
                                    employee.id = jobCode.getString("id");
                                    employee.name = jobCode.getString("employeeName");
                                    mAssignedEmployees.add(employee);
                                }
                                Log.d(TAG, "onCheckedChanged: =================??? 9999 "+mAssignedEmployees.size());
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                } );
                mPrisaNixAsyncTask.execute( url, httpRequestHeaders.toString(), "GET" );
            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException( "Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString( e.getStackTrace() ) );
                Helper.logInfo( e.getMessage() );
                Log.d(TAG, "getAssignedEmployees: =======>> 444444 ");

            } finally {
                mPrisaNixAsyncTask = null;
            }

        }

    }

    private void showSnackBarOnSave(String text) {
        // Snackbar uses the save button only to find a parent view to attach to.
        Snackbar snackBar = Snackbar.make( mImageButtonSave, text, Snackbar.LENGTH_SHORT );
        snackBar.show();
    }

    /**
     * The keyboard is hidden before the normal back handling; the success path in save also leaves
     * the screen through this method.
     */
    @Override
    public void onBackPressed() {

        hideKeyboardFrom( JobCodeDetailsActivity.this, llMain );
        super.onBackPressed();
    }

    /**
     * Needs a view whose window token is valid, meaning it is attached to a window; flag 0 asks
     * for no special hide behaviour.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
    }

    /**
     * Receives the full employee list with updated marks and keeps that list object as
     * mAvailableEmployees. It then refills mAssignedEmployees in place with the employees marked
     * isAssign, in input order. Given employees A, B and C with only A and C marked, the rows
     * become A then C.
     */
    public void addAssignEmployee(List<Employee> availableEmp) {
        mAssignedEmployees.clear();
        mAvailableEmployees = availableEmp;
        for (Employee employee : availableEmp) {
            if (employee.isAssign) {
                mAssignedEmployees.add( employee );
            }
        }
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Deletes the job code with an HTTP DELETE and lowercase auth headers. The callback does not
     * read the result: whenever it runs, the entry at position is removed, ActiveJobFragment gets
     * the list and reload flag, and the screen finishes.
     */
    private void delete(int entityJobCodeId){

        if (mPrisaNixAsyncTask == null) {
            try {
                mPrisaNixAsyncTask = new PrisaNixAsyncTask(JobCodeDetailsActivity.this);
                mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener( new PrisaNixAsyncTaskListener() {
                    @Override
                    public void onPostExecute(String result) throws JSONException {
                        super.onPostExecute( result );
                        jobcodeList.remove(position);

                        ActiveJobFragment.isactiveReloadEmployee = true;
                        ActiveJobFragment.jobcodeList = jobcodeList;
                        finish();
                    }
                } );
                User user = User.getInstance();
                String employerId =  String.valueOf(user.employer.getEmployerID());
                String authToken = user.AuthToken;

                String url = "https://shiftapp.example/api/v1/datatags/"+entityJobCodeId;

                JSONObject httpRequestHeaders = new JSONObject();
                httpRequestHeaders.put( "x-prisanix-authtoken", authToken );
                httpRequestHeaders.put( "x-prisanix-employerid", employerId );
                httpRequestHeaders.put( "accept", "application/json" );

                // DELETE carries no body, so null is passed as the fourth argument.
                mPrisaNixAsyncTask.execute(url, httpRequestHeaders.toString(), "DELETE", null);

            } catch (Exception e) {
                e.printStackTrace();
                LogMetricsService.LogException( "Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString( e.getStackTrace() ) );
                Helper.logInfo(">>> " + e.toString());
            } finally {
                mPrisaNixAsyncTask = null;
            }
        }
    }
}
