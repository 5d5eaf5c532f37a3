/*
 * Shows an employee's time entries between two dates as an expandable list grouped by day, fetched
 * from a web service, and lets the user add, edit, delete, map and audit entries. Start and end
 * dates come from shared preferences and the date pickers; UpdateTimeSheet saves them and starts
 * TimeSheetTask, whose reply is parsed into the static timeEntryList that ExpandListAdapter
 * renders, along with a grand total of hours. Context-menu actions hand the selected entry to
 * other activities or run DeleteTimeEntryTask, which refetches the list after a confirmed delete.
 * At most one fetch task and one delete task exist at a time, tracked by fields that each task
 * clears in onPostExecute. For employers and managers, each refresh also checks counters and dates
 * in the "app_review" preferences to decide whether to offer an in-app review prompt.
 */
package com.prisanix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisanix.common.model.DataTag;
import com.prisanix.common.util.Const;
import com.prisanix.location.EZLocationConfig;
import com.prisanix.location.EZMapActivity;
import com.prisanix.location.LocationEntityFields;
import com.prisanix.util.Helper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns both background tasks and every dialog on this screen; the inner tasks read
 * and write its fields directly, so their results reach the UI through shared state rather than
 * through return values.
 */
public class TimeSheet_Fragment extends Fragment{
	
	private static final String TAG = "TimeSheet_Fragment";
	
	/**
	 * Zero is the "not set yet" value for mEmployeeId; onCreateView only reads the id from the
	 * arguments while mEmployeeId still equals it.
	 */
	private static final int STATIC_INTEGER_VALUE = 0;
    
    /**
     * Static, so every instance of this fragment shares one list; readJSONResponse clears and
     * refills it and the adapter holds the same list object, so notifyDataSetChanged is enough to
     * show new data.
     */
    public static ArrayList<ExpandListGroup> timeEntryList = new ArrayList<ExpandListGroup>();
	    
    public int mEmployeeId=0;
    /**
     * Static as well, so the dates survive view recreation and are shared by all instances; the
     * accessors below read and write these static fields rather than per-instance state.
     */
    public static String mStartDate = "", mEndDate = "";
    private ExpandableListView mExpandList;
    private ExpandListAdapter mExpAdapter;
    public LinearLayout mLayoutDateStart,mLayoutDateEnd;
    public TextView mTextViewDateStart,mTextViewDateEnd;
    ImageView  menu_timeSheet_compose,menu_timeSheet_send, menu_timeSheet_overflow;
    RelativeLayout actionbar;    
    public String mEmployeeJobCodes;
    String employeeName;
    
    private DeleteTimeEntryTask mDeleteTimeEntryTask;
    private TimeSheetTask mTimeSheetTask;
    private TextView mTotalHoursTextView;
    
    public User mUser;
    
    boolean deleteVerify;
    /**
     * Written by TimeSheetTask.doInBackground and readJSONResponse, read in onPostExecute:
     * timeEntriesVerify marks a usable reply, timeEntriesEmpty marks a reply array with no days.
     */
    boolean timeEntriesVerify = false, timeEntriesEmpty = false;
    /**
     * Last JSON array returned by the query; doInBackground sets it to null before each request,
     * and readJSONResponse walks it on the main thread afterwards.
     */
    private JSONArray response;
    /**
     * Children of the day group being built; readJSONResponse creates a fresh list for each day,
     * so groups never share a child list.
     */
    ArrayList<ExpandListChild> list2;
    
    /**
     * in app review
     */
    ReviewManager manager;
    /**
     * Filled asynchronously by initInAppReview; the review button in reviewAlert does nothing
     * while it is still null.
     */
    ReviewInfo reviewInfo;
    /**
     * Holds the review bookkeeping: launch counter, install date, last prompt date and the rated
     * flag.
     */
    SharedPreferences app_review_preference;
    
    public int getEmployeeId() {
		return mEmployeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.mEmployeeId = employeeId;
	}

	/**
	 * Reads the static field, so any instance returns the range last chosen in any instance.
	 */
	public String getStartDate() {
        return TimeSheet_Fragment.mStartDate;
    }

    public void setStartDate(String startDate) {
    	TimeSheet_Fragment.mStartDate = startDate;
    }

    public String getEndDate() {
        return TimeSheet_Fragment.mEndDate;
    }

    public void setEndDate(String endDate) {
    	TimeSheet_Fragment.mEndDate = endDate;
    }
	    
    /**
     * Kept outside the view so a recreated view can show the last computed total right away.
     */
    private String mTotalHoursMinutes = "";
    SpinnerDialog mSpinnerDialog;
    
    /**
     * Refreshes whenever the fragment becomes the visible page, but only after its view exists,
     * because UpdateTimeSheet reads the date text views.
     */
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
    		if(getView() != null ){
    			UpdateTimeSheet();
    		}
		}
	}
    
    /**
     * Inflates the employee menu only when the send item is missing, so repeated prepares do not
     * add duplicate items; the compose item is shown to employers and managers, and to others only
     * when they are not blocked and time entry editing is allowed.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if (menu.findItem(R.id.menu_timeSheet_send) == null) {
            getActivity().getMenuInflater().inflate(R.menu.employee_options_menu, menu);
        }

        MenuItem menuItem = menu.findItem(R.id.menu_timeSheet_send);
        MenuItem itemCompose = menu.findItem(R.id.menu_timeSheet_compose);       
        // A null UserType hides compose; itemCompose is dereferenced in the employer branch
        // without the null check used in the else branch.
        if(mUser.UserType != null) {
	        if(mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()){
	            itemCompose.setVisible(true);
	        }else{
	        	if((itemCompose != null) && (!User.getInstance().isBlocked && mUser.TimeEntryEditingAllowed == true)){        		
	        		itemCompose.setVisible(true);
	        	}else{
	        		itemCompose.setVisible(false);
	        	}
	        }
        } else {
        	itemCompose.setVisible(false);
        }
        menuItem.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    
    /**
     * Warns on each resume when the cached network flag says offline; UpdateTimeSheet skips the
     * fetch in that state, so the list would otherwise stay stale without notice.
     */
    @Override
    public void onResume(){
    	super.onResume();
    	User user = User.getInstance();
		if (! user.IsNetworkAvailable) {
			new AlertDlgBuilder().ShowAlert(getActivity(), "Not connected to Internet");
	    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);       
        mUser = User.getInstance();
        // Private preferences file shared by all the in-app review helpers below; opened here
        // because those helpers may run before any view exists.
        app_review_preference = getActivity().getSharedPreferences("app_review",Context.MODE_PRIVATE);
    }
    
    /**
     * Builds the view, wires the header buttons and date pickers, restores the saved date range,
     * resolves the employee id and starts the first fetch; any exception is logged and null is
     * returned instead of a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	try{
	        View view = inflater.inflate(R.layout.time_sheet_list, container, false);
	
	        mLayoutDateStart = (LinearLayout)view.findViewById(R.id.layout_start_date); 
	        mLayoutDateEnd = (LinearLayout)view.findViewById(R.id.layout_end_date);
	        mTextViewDateStart = (TextView)view.findViewById(R.id.textView_start_date);
	        mTextViewDateEnd = (TextView)view.findViewById(R.id.textView_end_date);
	        menu_timeSheet_compose  = (ImageView)view.findViewById(R.id.menu_timeSheet_compose);
	        menu_timeSheet_send = (ImageView)view.findViewById(R.id.menu_timeSheet_send);
	        menu_timeSheet_overflow  = (ImageView)view.findViewById(R.id.menu_timeSheet_overflow);
	        actionbar = (RelativeLayout)view.findViewById(R.id.actionbar);
	        
	        // Same visibility rule as onPrepareOptionsMenu, applied to the compose icon in this
	        // fragment's own header bar.
	        if(mUser.UserType != null) {
		        if(mUser.UserType.equalsIgnoreCase("employer") || new CommanLibrary().isUserisManager()){
		        	menu_timeSheet_compose.setVisibility(View.VISIBLE);
		        }else{
		        	if((menu_timeSheet_compose != null) && (!User.getInstance().isBlocked && mUser.TimeEntryEditingAllowed == true))		        		
		        		menu_timeSheet_compose.setVisibility(View.VISIBLE);
		        	else
		        	   menu_timeSheet_compose.setVisibility(View.GONE);
		        }
	        } else {
	        	menu_timeSheet_compose.setVisibility(View.GONE);
	        }
	        
	        // Hide the action bar when shown from the employee detail screen
	        String belong = getArguments().getString("from");
	        // Any other "from" value leaves the bar as inflated; a missing "from" argument makes
	        // belong null, so the call throws and the outer catch returns null.
	        if(belong.equalsIgnoreCase("detailscreen")){
	        	actionbar.setVisibility(View.GONE);
	        }else if(belong.equalsIgnoreCase("employeemainscreen")){
	        	actionbar.setVisibility(View.VISIBLE);
	        }
	        menu_timeSheet_compose.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(getActivity(),TimeEntryActivity.class);
	                intent.putExtra("employee_id", mUser.EmployeeID);
	                intent.putExtra("Action", "Create");
	                intent.putExtra("employee_jobcodelist",EmployeeMainActivity.mEmployeeJobcode);
	                intent.putExtra("userName", TextUtils.isEmpty(mUser.empName) ? mUser.eMailAddress : mUser.empName); // falls back to the e-mail address when no name is set
	                // Request code 0 ties this launch to onActivityResult, which refetches the
	                // list when the new entry is saved with RESULT_OK.
	                startActivityForResult(intent, 0);
	            }
	        });
	        // OnClickListener of menu_timeSheet_send
	        menu_timeSheet_send.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(getActivity(),EmailTimeSheetActivity.class);
	                intent.putExtra("employee_id", mUser.EmployeeID);         
	                startActivity(intent);
	            }
	        });
	        
	        menu_timeSheet_overflow.setOnClickListener(new View.OnClickListener(){
				@SuppressWarnings("Convert2Lambda")
				@Override
				public void onClick(View v) {
					try{
						// Looking up the overflow id on the clicked view itself returns that same
						// view, so the popup anchors to the icon.
						View viewOverflow = v.findViewById(R.id.menu_timeSheet_overflow);
						showPopup(viewOverflow);
					}
					catch (Exception ex){
						LogMetricsService.LogException( "Class: " + ex.getClass().toString() +
								"\n" + ex.getMessage() +
								"\n" + Arrays.toString(ex.getStackTrace()));
					}
				}
			});
	        
	        // Get Date from Pref
	        SharedPreferences pref = getActivity().getSharedPreferences("prisanix-Pref", 0);
	        // The default range runs from today to seven days ahead, used only when no range was
	        // saved before.
	        String currentDate = Helper.getCurrentDateString("MM/dd/yyyy");
	        String endDatePlus7DaysDate = Helper.getCurrentDateString("MM/dd/yyyy", 7);
	    	// The keys match those written in UpdateTimeSheet, so the range chosen last time is
	    	// restored here.
	    	mStartDate = pref.getString("timesheet_begin_date", currentDate);
	        mEndDate = pref.getString("timesheet_get_end_date", endDatePlus7DaysDate);
	        employeeName = getArguments().getString("employee_name");
	        /**
	         * if we select from list
	         */
	        if(mEmployeeId == STATIC_INTEGER_VALUE) {
	        	mEmployeeId = getArguments().getInt("employee_id");
	        	mEmployeeJobCodes = getArguments().getString("employee_jobcodelist");
	        	Log.d(TAG, "onCreateView: --------------------<><><> " + mEmployeeJobCodes);
	        	if (mEmployeeId ==STATIC_INTEGER_VALUE){
	        		mEmployeeId = mUser.EmployeeID;  
	        	}
	        }
	 
	        mTextViewDateStart.setText(mStartDate);
	        mTextViewDateEnd.setText(mEndDate);
	 
	        mLayoutDateStart.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	                showDatePickerDialog( mTextViewDateStart );
	            }
	        }); 
	 
	        mLayoutDateEnd.setOnClickListener(new View.OnClickListener() {
	 
	            @Override
	            public void onClick(View v) {
	                showDatePickerDialog( mTextViewDateEnd );
	            }
	        }); 
	        
	        // Update Time Sheet
	        UpdateTimeSheet();
	        
	        // The fetch started just above finishes in onPostExecute, which runs on the main
	        // thread after this method returns, so the list, adapter and total view assigned below
	        // already exist by then.
	        mExpandList = (ExpandableListView)view.findViewById(R.id.list_times);
	        registerForContextMenu(mExpandList);
	
	        // Consumes child taps so nothing happens on a plain tap; entries are acted on through
	        // the long-press context menu registered above.
	        mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	            @Override
	            public boolean onChildClick(ExpandableListView parent, View v,
	                    int groupPosition, int childPosition, long id) {
	            	return true;
	            }
	        });
	        
	        // Shows the cached total at once; the running fetch replaces it when it completes.
	        mTotalHoursTextView = (TextView) view.findViewById(R.id.total_hours_value);
	        mTotalHoursTextView.setText(mTotalHoursMinutes);
	        
	        mExpAdapter = new ExpandListAdapter(getActivity(), timeEntryList);
	        mExpandList.setAdapter(mExpAdapter);
	        // Expands every group present now; groups added later by a fetch are expanded in
	        // TimeSheetTask.onPostExecute.
	        for(int i=0; i<mExpAdapter.getGroupCount();i++)
	        {
	            mExpandList.expandGroup(i);
	        }
	        return view;
   		}
    	catch(Exception ex){
            LogMetricsService.LogException("Class: " + ex.getClass().toString() +
                    "\n" + ex.getMessage() +
                    "\n" + Arrays.toString(ex.getStackTrace()));
   		}
    	return null;
    }

    /**
     * Handles the overflow popup; it returns true only for the four items it knows, so any other
     * id falls through as not handled.
     */
    private PopupMenu.OnMenuItemClickListener popupListener = new PopupMenu.OnMenuItemClickListener(){
        public boolean onMenuItemClick(MenuItem item) {

            boolean isOverflowOptionClicked = false;
            int itemId = item.getItemId();
            if (itemId == R.id.menu_send_feedback) {
                Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(intent);
                isOverflowOptionClicked = true;
            } else if (itemId == R.id.menu_logout) {
                //clearing shared preferences
                final SharedPreferences pref = getActivity().getSharedPreferences("prisanix-Pref", 0);
                // commit writes synchronously, so the preferences are empty before the login
                // screen starts and this activity finishes.
                SharedPreferences.Editor pref_editor = pref.edit();
                pref_editor.clear().commit();

                Helper.setFirstTimeUser(getActivity(),false);
                // Drops the cached user singleton so the next login builds a fresh one.
                User.releaseInstance();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                isOverflowOptionClicked = true;
            } else if (itemId == R.id.timeOff) {
                // Time off opens only when the subscription list names TIME_OFF; a null list or a
                // missing feature shows the alert instead, after asking Const to recheck the
                // subscription.
                List<String> subscriptionEnabled = mUser.subscription_enabledFeatures;
                if (subscriptionEnabled != null && subscriptionEnabled.contains("TIME_OFF")) {
                    Intent timeOffIntent = new Intent(getActivity(), TimeOffActivity.class);
                    startActivity(timeOffIntent);
                }
                else {
                    Const.checkSubscription(getContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You do not have access to time off because your employer did not purchase this feature.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setTitle("Alert");
                    alert.setIcon(R.drawable.ic_launcher);
                    alert.show();
                }
                isOverflowOptionClicked = true;
            } else if (itemId == R.id.home) {
                // Casts the host to EmployeeMainActivity and selects its first tab, so this item
                // only works inside that activity.
                TabLayout.Tab homeTab = ((EmployeeMainActivity)getActivity()).tabLayout.getTabAt(0) ;
                ((EmployeeMainActivity)getActivity()).tabLayout.selectTab(homeTab);
                isOverflowOptionClicked = true;
            }

            return isOverflowOptionClicked;
        }
    };

    /**
     * Chooses the popup menu by mode: personal users get one of two menus depending on whether an
     * account was created, every other mode gets the individual menu.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(popupListener);
        MenuInflater inflater = popup.getMenuInflater();

        User user = User.getInstance();
        // appMode and UsernameGenerate are compared with equals directly, so both must be non-null
        // here.
        if ( user.appMode.equals("personal") ) {
            if (! user.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext(), "personal, !accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_overflow_options, popup.getMenu());
            } else if (user.UsernameGenerate.equals("accountCreated")) {
                Helper.logInfo(getContext(), "personal accountCreated - don't show log options");
                inflater.inflate(R.menu.personal_employee_account_created_overflow_options, popup.getMenu());
            }
        }
        else {
            Helper.logInfo(getContext(), "business mode - don't show log options");
            inflater.inflate(R.menu.individual_overflow_options, popup.getMenu());
        }

        popup.show();
    }
    /**
     * Opens a date picker seeded from the date shown in the given text view, writes the picked
     * date back into that view and refetches with the new range.
     */
    private void showDatePickerDialog(View v) {
 
        final TextView textView = (TextView) v;
 
        Calendar mCalendar = Calendar.getInstance();
 
        // The text must be in MM/dd/yyyy form, the same form onDateSet writes back.
        Date strDate = Helper.getStringToDate(textView.getText().toString(), "MM/dd/yyyy");
        mCalendar.setTime( strDate );
 
        DatePickerDialog dateDialog = new DatePickerDialog(this.getActivity(),new DatePickerDialog.OnDateSetListener() {
            @SuppressWarnings("Convert2Lambda")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) 
            {
                // DatePicker months are zero-based, so one is added before formatting.
                month = month + 1;
                String sMonth = "";
                if (month < 10)
                    sMonth = "0" + Integer.toString(month);
                else 
                    sMonth = Integer.toString(month);
 
                // Only the month is zero-padded: month index 2 with day 5 gives "03/5/" followed
                // by the year, which still parses with the MM/dd/yyyy pattern.
                String date = sMonth + "/" + day + "/" + year; 
 
                textView.setText(date);
                // UpdateTimeSheet reads both text views, so the new date becomes part of the saved
                // and requested range.
                UpdateTimeSheet();
            }
        }, 
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
 
        dateDialog.show();   
    }
    /**
     * show on map location
     * @param item
     */
    private void showOnMap(ExpandListChild item) {
    	// Opens the map for one clock-in or clock-out child; GPS disabled for that mode, or no
    	// usable coordinates, show a toast and return instead.
    	Log.d(EZLocationConfig.DEBUG_TAG,"showing map");    	
    	// Check if GPS was disabled
    	if(item.getMode().equals("IN") && item.getClockInGpsStatus().equals("DISABLED")){
    		Toast.makeText(getActivity().getApplicationContext(), R.string.toast_gps_disabled, Toast.LENGTH_LONG).show();
    		return;
    	}else if(item.getMode().equals("OUT") && item.getClockOutGpsStatus().equals("DISABLED")){
    		Toast.makeText(getActivity().getApplicationContext(), R.string.toast_gps_disabled, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// A point at exactly 0,0 counts as no location, matching parseLocationData, which leaves
    	// latitude and longitude at 0.0 when the reply has none.
    	if(item.getLatLng() == null || (item.getLatLng().latitude == 0 && item.getLatLng().longitude == 0)){
    		Toast.makeText(getActivity().getApplicationContext(), R.string.toast_location_not_available, Toast.LENGTH_LONG).show();
    		return;
    	}	
    	
    	Intent showMap = new Intent(getActivity().getApplicationContext(),EZMapActivity.class);
    	showMap.putExtra("employee_name", item.getName() );
    	showMap.putExtra("employee_lat", String.valueOf(item.getLatLng().latitude) );
    	showMap.putExtra("employee_lon", String.valueOf(item.getLatLng().longitude));
    	showMap.putExtra("employee_accuracy", String.valueOf(item.getAccuracy()));
    	showMap.putExtra("clock_mode", item.getMode());
    	startActivity(showMap);
	}

    /**
     * Central refresh: may prompt for a review, then, when online and no fetch is running, saves
     * the range shown in the date views and starts TimeSheetTask.
     */
    public void UpdateTimeSheet() {       
    	User user = User.getInstance();
    	if (user.UserType != null) {
            // The review prompt is offered only to employers and to users whose authorities
            // include ROLE_MANAGER.
            if (user.UserType.equalsIgnoreCase("employer") || (user.userAuthorities != null && Arrays.asList(user.userAuthorities).contains("ROLE_MANAGER"))) {
                ReviewDialog();
            }
        }else {
        	LogMetricsService.LogException("Class: TimeSheet_Fragement.UpdateTimeSheet UserType is null UserName = "+ user.empName);
        }
    	
    	// Offline calls do nothing further; onResume is where the offline alert is shown.
    	if (user.IsNetworkAvailable) {
    	    try {
	            // A running fetch blocks a second one; onPostExecute sets mTimeSheetTask back to
	            // null, so later refreshes can start again.
	            if(mTimeSheetTask == null) {
	            	mStartDate = mTextViewDateStart.getText().toString();
	                mEndDate = mTextViewDateEnd.getText().toString();
	                
	                // saving Date to Pref
	                SharedPreferences pref = getActivity().getSharedPreferences("prisanix-Pref", 0);
	                // Saved under the keys onCreateView reads, so the range outlives the view and
	                // the process.
	                SharedPreferences.Editor pref_editor = pref.edit();
	                pref_editor.putString("timesheet_begin_date", mStartDate);
	                pref_editor.putString("timesheet_get_end_date", mEndDate);
	                pref_editor.apply();
	                mTimeSheetTask = new TimeSheetTask();
	        		mTimeSheetTask.execute((Void) null);
	            }    		
    		} catch (Exception e) {
    			LogMetricsService.LogException("Class: " + e.getClass().toString() +
    	                "\n" + e.getMessage() +
    	                "\n" + Arrays.toString(e.getStackTrace()));
    			e.printStackTrace();
    		}
    	} 
    }
   
    /**
     * On creating context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_time_sheet, menu);
        // Personal mode removes the map and audit actions, so they only appear outside that mode.
        if( mUser.appMode.toLowerCase().equals("personal")) {
            menu.removeItem(R.id.menu_time_showOnMap);
            menu.removeItem(R.id.menu_time_history_and_audit);
        }
    }
    
    /**
     * on selected item of context menu
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Finds the selected child from the packed position, stores its data tag in the "expchild"
    	// preferences, then dispatches on the chosen action; any exception is logged, shown in an
    	// alert and reported as handled.
    	try{        
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            // The packed position encodes both group and child index; the group index selects the
            // day in timeEntryList and the child index selects the IN or OUT row within it.
            long packedPosition = info.packedPosition;
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            int index=0;
            String dateClockIn=null;
            String dateClockOut=null;

            ExpandListGroup group = timeEntryList.get(groupPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
            ArrayList<ExpandListChild> items = group.getItems();
            String date = group.getDate();
            ExpandListChild itemSelected = items.get(childPosition);  
    
	        // The tag is stored before any branch, so every action, including map and delete,
	        // overwrites the saved tag; commit writes it synchronously.
	        SharedPreferences.Editor complextPrefsEditor = getActivity().getSharedPreferences("expchild", Context.MODE_PRIVATE).edit();
	        complextPrefsEditor.putString("datatag", new Gson().toJson(itemSelected.getDataTag()));
	        complextPrefsEditor.commit();
    
            int itemId = item.getItemId();
            if (itemId == R.id.menu_time_showOnMap) {
                showOnMap(itemSelected);
                return true;
            } else if (itemId == R.id.menu_time_edit) {
                try {
                    String timeEntryType = itemSelected.getTimeEntryType();
                    String TimeEntryId = "";

                    // Each entry appears as an IN child followed by an OUT child with the same id;
                    // the first match gives the clock-in time, any later match the clock-out time.
                    for (ExpandListChild cin : group.getItems()) {
                        if (cin.getId().equals(itemSelected.getId())) {
                            TimeEntryId = itemSelected.getId();
                            // index works as a flag: 0 before the first match, -1 after it, so
                            // only the first match fills dateClockIn.
                            if (index == 0) {
                                dateClockIn = cin.getName();
                                index = -1;
                            } else
                                dateClockOut = cin.getName();
                        }
                    }

                    Intent detailIntent = new Intent(getActivity(), TimeEntryActivity.class);
                    detailIntent.putExtra("Date", date);
                    detailIntent.putExtra("employee_id", mEmployeeId);
                    // Each time is joined to the group date, giving a value shaped like
                    // "MM/dd/yyyy 09:15 AM"; for an entry with only an IN child, dateClockOut
                    // stays null.
                    detailIntent.putExtra("ClockIn", date + " " + dateClockIn);
                    detailIntent.putExtra("ClockOut", date + " " + dateClockOut);
                    detailIntent.putExtra("Action", "Edit");
                    detailIntent.putExtra("TimeEntryId", TimeEntryId);
                    detailIntent.putExtra("TimeEntryType", timeEntryType);

                    String selectedDataTag = new Gson().toJson(itemSelected.getDataTag());
                    detailIntent.putExtra("selectDataTag", selectedDataTag);

                    String userName = TextUtils.isEmpty(mUser.empName) ? mUser.eMailAddress : mUser.empName;
                    detailIntent.putExtra("userName", userName); // falls back to the e-mail address when no name is set

                    // Without job codes from the arguments, the codes held in Const are passed
                    // instead.
                    if (mEmployeeJobCodes == null)
                        detailIntent.putExtra("employee_jobcodelist", Const.EmpJobCode);
                    else
                        detailIntent.putExtra("employee_jobcodelist", mEmployeeJobCodes);

                    startActivityForResult(detailIntent, 0);
                } catch (Exception e) {
                    LogMetricsService.LogException(
                            "FILE: " + "TimeSheet_Fragment.onContextItemSelected" +
                                    "\nCLASS: " + e.getClass().toString() +
                                    "\nMESSAGE: " + e.getMessage() + "\n" +
                                    Arrays.toString(e.getStackTrace())
                    );
                    alert(e.getMessage());
                }
                return true; // returing true for successful
            } else if (itemId == R.id.menu_time_delete) {
                String timeEntryType = itemSelected.getTimeEntryType();

                // entries created from approved paid time off can not be deleted here
                boolean payedTimeEntry = timeEntryType.equals("PAID_PTO") || timeEntryType.equals("PAID_SICK") || timeEntryType.equals("PAID_HOLIDAY");
                // Returning false marks the paid entry as not handled, unlike the other branches.
                if (payedTimeEntry) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Disabled");
                    alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                    alertDialogBuilder
                            .setMessage("This time entry is from an approved time off. You can not delete it. Please go to the time off screen and deny the request to remove this time entry.")
                            .setPositiveButton("OK", null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    return false;
                } else {
                    if (hasEditPermission()) {
                        // While a delete is pending, further delete requests are ignored; the task
                        // keeps the id and positions until the confirm dialog runs or clears it.
                        if (mDeleteTimeEntryTask == null) {
                            mDeleteTimeEntryTask = new DeleteTimeEntryTask();

                            mDeleteTimeEntryTask.selTimeEntryId = itemSelected.getId();
                            mDeleteTimeEntryTask.childPosition = childPosition;
                            mDeleteTimeEntryTask.groupPosition = groupPosition;

                            showDeleteConfirmDialog();
                        }
                    }
                }

                return true;
            } else if (itemId == R.id.menu_time_history_and_audit) {
                String timeEntryId = itemSelected.getId();
                // Audit expects an integer id, so a non-numeric id throws here and ends in the
                // outer catch.
                int selTimeEntryId = Integer.parseInt(timeEntryId);
                startActivity(new Intent(this.getActivity().getApplicationContext(), TimeEntryAuditActivity.class).putExtra("timeEntryId", selTimeEntryId).putExtra("employee_name", employeeName));
                return true;
            }
            return super.onContextItemSelected(item);
        }catch(Exception ex){
            LogMetricsService.LogException(
                    "FILE: " + "TimeSheet_Fragment.onContextItemSelected" +
                            "\nCLASS: " + ex.getClass().toString() +
                            "\nMESSAGE: " + ex.getMessage() +
                            "\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace())
            );
    		ex.printStackTrace();
    		alert(ex.getMessage());
    		// Returns true even on failure, so the menu treats the selection as handled.
    		return true;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the Edit action and the add icon. Only a RESULT_OK reply triggers a refetch.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            UpdateTimeSheet();
        }
    }

    /**
     * Logs the message as an exception as well as showing it in an alert.
     */
    private void showAlert(String msg) {
		LogMetricsService.LogException(msg);		
		new AlertDlgBuilder().ShowAlert(getActivity(), msg);
    }
    
    /**
     * Yes runs the task prepared in onContextItemSelected; No and cancel drop it, which allows a
     * new delete request.
     */
    private void showDeleteConfirmDialog(){
    	
    	AlertDialog.Builder deleteAlertDlg = new AlertDialog.Builder(getActivity());        
    	deleteAlertDlg.setTitle("Delete Confirmation");
    	deleteAlertDlg.setIcon(R.drawable.ic_launcher);
    	
    	deleteAlertDlg.setMessage("Are you sure?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// An AsyncTask can be executed only once; the task is set back to null in its
                	// onPostExecute, and the next delete builds a new one.
                	mDeleteTimeEntryTask.execute((Void) null);
                }
            })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	mDeleteTimeEntryTask = null;
                    dialog.cancel();
                }
            })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	mDeleteTimeEntryTask = null;
                }
            })
            .show();
    }
    
    /**
     * Plain message dialog with a single OK button that only closes it.
     */
    void alert(String msg)
    {
    	AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    	bld.setMessage(msg);
    	bld.setNeutralButton("OK", null);
    	bld.create().show();
    }
	
	/**
     * method for employee and permission conditions
     */
    private boolean hasEditPermission(){
    	
    	// Only employees who are not managers are checked; they are refused with a dialog when
    	// time entry editing is off. Every other user type passes, and a null UserType would throw
    	// here.
    	if(mUser.UserType.equalsIgnoreCase("employee") && (!new CommanLibrary().isUserisManager())) {
    		if(mUser.TimeEntryEditingAllowed != true){
    	    			AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    	    			bld.setTitle("Disabled");
    	    			bld.setIcon(R.drawable.ic_launcher);
    	                bld.setMessage("Your employer has turned off the edit feature. You can only add notes.");
    	                bld.setPositiveButton("OK", null);
    	                bld.show();
    	                return false;
    	    	}
    	}    	
        return true;
    }    
    
    /**
     * Deleting Time Entry Task
     */    
    public class DeleteTimeEntryTask extends AsyncTask<Void, Void, Boolean>{
    	
    	/**
    	 * Set by onContextItemSelected before execute; only selTimeEntryId is used by the request.
    	 */
    	public int childPosition, groupPosition;    	
    	public String selTimeEntryId;
    	
    	@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Shows a blocking spinner that onPostExecute dismisses; the same mSpinnerDialog field
			// is used by the fetch task.
			FragmentManager mFragmentManager = getFragmentManager();
			mSpinnerDialog = SpinnerDialog.newInstance("Deleting time entry item..");
			mSpinnerDialog.show(mFragmentManager, "some_tag");			
		}
    	
    	@Override
        protected Boolean doInBackground(Void... params) {        	
            String auth = User.getInstance().AuthToken;
            JSONObject mAdd_Header = Constance.addHeader(mUser, mUser.employer.getEmployerID());            	
            String nameToSubmit = TextUtils.isEmpty(mUser.empName) ? mUser.eMailAddress : mUser.empName; // falls back to the e-mail address when no name is set
            // The editor's name goes in the modifiedBy query parameter, URL-encoded by Uri.encode
            // so spaces and symbols survive.
            String urlAddress = "https://timeclock.example/api/v2/timeentry/"+selTimeEntryId+"?modifiedBy="+Uri.encode(nameToSubmit);            
            JSONObject response;
			try {
				response = (JSONObject)JSONWebService.requestWebService(urlAddress, mAdd_Header,"DELETE", null);
				String message = "";
		        try {
		            Helper.logInfo(response.toString());
		            message=response.getString("message");
		            // Only a reply whose message equals "Success", ignoring case, counts as
		            // deleted; a missing message or a failed request sets deleteVerify to false.
		            deleteVerify = message.equalsIgnoreCase("Success");
		        } catch (Exception e) {
		        	LogMetricsService.LogException(
		        			"FILE: " + "TimeSheet_Fragment.doInBackground DELETE Operation" +
		        					"\nCLASS: " + e.getClass().toString() +
		        					"\nMESSAGE: " + e.getMessage() +
		        					"\nSERVICE URL: " + urlAddress +
		        					"\nSTACK TRACE: " + Arrays.toString(e.getStackTrace())
						);
		        	e.printStackTrace();
		        	deleteVerify = false;
		        }
			}catch (Exception e){
			    e.printStackTrace();
			    deleteVerify = false;
            }
            // Returns true whenever it finishes, so the outcome travels through deleteVerify
            // instead of the result.
            return true;
        }
    	
    	@Override
        protected void onPostExecute(final Boolean success) {

    		mSpinnerDialog.dismiss();
        	// Cleared before the refresh, so another delete can be prepared while the list
        	// reloads.
        	mDeleteTimeEntryTask = null;			

    		if(success && deleteVerify){    
    			UpdateTimeSheet();    			
            }else{
            	showAlert("Error deleting time entry. Please try again.");
            }
        }
    }    
    
    /**
     * Read Time Sheet List
     */
    public class TimeSheetTask extends AsyncTask<Void, Void, Boolean>{
    	/**
    	 * Filled only from an error object in the reply; errorMessage keeps its default text
    	 * unless the server supplies its own message.
    	 */
    	int errorCode;
        String errorMessage = "Error getting time sheet back from server. Please try again later."; 
        
    	@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The spinner is stored in the fragment field so onPostExecute and onCancelled can
			// dismiss it.
			mSpinnerDialog = SpinnerDialog.newInstance("Fetching Data. Please wait...");
			mSpinnerDialog.show(getFragmentManager(), "some_tag");			
		}
		
		@Override
        protected Boolean doInBackground(Void... params) {
			
	        // The device's zone id is sent so the server can group entries into days as the device
	        // sees them.
	        String timeZoneId = TimeZone.getDefault ().getID ();

			String urlAddress = "https://timeclock.example/api/v1/timeentry/query/"+mEmployeeId;
            JSONObject mAdd_Header = Constance.addHeader(mUser, mUser.employer.getEmployerID());
            // Reads the static range fields, which UpdateTimeSheet set from the text views just
            // before starting this task.
            String startDateIso8601 = getDateTimeIso8601(mStartDate);
            String endDateIso8601 = getDateTimeIso8601(mEndDate);
            
            JSONObject json = new JSONObject();
			try {
				json.put("startDateIso8601", startDateIso8601);
				json.put("endDateIso8601", endDateIso8601);
		        json.put("timeZoneId", timeZoneId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When the header is null no request is made and the verify flags keep their earlier
			// values.
			if (params != null && mAdd_Header != null) {
				try {
					// Cleared first so an error reply or no reply cannot leave the previous array
					// in place.
					response = null;
					Object obj = JSONWebService.requestWebService(urlAddress, mAdd_Header,"POST", json.toString());
                    if (obj != null) {
                        Log.d(TAG, "doInBackground: ========================<><>>< " + new Gson().toJson(obj));
                        Helper.logInfo(obj.toString());
                        try {
                        	// A successful query returns a JSON array and an error returns an
                        	// object, so the failed cast is how errorCode and message are picked
                        	// up. response is cleared before each request, so an error object or
                        	// no reply leaves it null.
                        	response = (JSONArray) obj;
                        } catch (ClassCastException ex) {
                        	JSONObject mErrorResponse = (JSONObject)obj;
                        	errorCode = mErrorResponse.getInt("errorCode");
                        	errorMessage = mErrorResponse.getString("message");
                        }
                    }
                    timeEntriesVerify = true;
                    timeEntriesEmpty = false;
                    // When response stayed null, this call throws and the catch below marks the
                    // fetch as failed, so onPostExecute shows errorMessage, which may hold the
                    // server's message.
                    if (response.length() > 0) {
                        timeEntriesVerify = true;
                    } else {
                        timeEntriesEmpty = true;
                    }
				}catch (Exception e){
				    LogMetricsService.LogException(
						    "FILE: " + "TimeSheet_Fragment.doInBackground.UnsupportedEncodingException" +
								    "\nCLASS: " + e.getClass().toString() +
								    "\nMESSAGE: " + e.getMessage() +
								    "\nSERVICE URL: " + urlAddress +
								    "\nPARAM SENT: " + json.toString() +
								    "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace())
				    );
				    // A failed request leaves timeEntriesVerify false, which routes onPostExecute
				    // to the error alert.
				    timeEntriesVerify = false;
				    e.printStackTrace();
                }
			}
            return true;
        }
		
        /**
         * Splits milliseconds into whole hours and leftover minutes, dropping seconds: 9,000,000
         * ms gives 2 hours and 30 minutes, formatted "02hrs:30mins".
         */
        private String formatInterval(long millies) {
			long hrs = TimeUnit.MILLISECONDS.toHours(millies);
			long mins = TimeUnit.MILLISECONDS.toMinutes(millies - TimeUnit.HOURS.toMillis(hrs));
			String elapsed = String.format(Locale.US, "%02dhrs:%02dmins", hrs, mins);		
			return elapsed;
		}
		
        private String convertISO8601toRegular(String iso8601DateTime){
        	// Turns a trailing "Z" into "+0000" because the Z pattern letter expects a numeric
        	// offset; the result is the local 12-hour time, so "14:05:00Z" on a device set to UTC
        	// becomes "02:05 PM".
        	iso8601DateTime = iso8601DateTime.replaceAll("Z", "+0000");
        	SimpleDateFormat SDF_timeEntry = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        	SimpleDateFormat SDF_timeEntry_required = new SimpleDateFormat("hh:mm a", Locale.US);
			Date date;
			try {
				date = SDF_timeEntry.parse(iso8601DateTime);
				SDF_timeEntry_required.setTimeZone(TimeZone.getDefault());	
				iso8601DateTime = SDF_timeEntry_required.format(date.getTime());
			} catch (ParseException e) {
                LogMetricsService.LogException("FILE: " + "TimeSheet_Fragment.convertISO8601toRegular" +
                        "\nCLASS: " + e.getClass().toString() +
                        "\nMESSAGE: " + e.getMessage() +
                        "\niso8601DateTime Value: " + iso8601DateTime +
                        "\nSTACK TRACE: " + Arrays.toString(e.getStackTrace()));

				e.printStackTrace();
				// A value that cannot be parsed becomes an empty string, so the row shows a blank
				// time.
				iso8601DateTime = "";
			}
        	return iso8601DateTime;
        }
        
        /**
         * Copies coordinates into the child from the entry's location list, using only entries
         * whose flag named by location is true; when several qualify, the last one wins.
         */
        private void parseLocationData(ExpandListChild child, JSONObject timeEntryJSON, String location) throws JSONException{
        	if(timeEntryJSON.has(LocationEntityFields.LOCATIONS)){
        		JSONArray locationsJSON = timeEntryJSON.getJSONArray(LocationEntityFields.LOCATIONS);
        		for(int i=0; i<locationsJSON.length(); i++){
        			JSONObject location_info = locationsJSON.getJSONObject(i);
        			if(location_info != null){
	        			Double lat=0.0, lng=0.0, acc=0.0;
	        			String gps_lat="", gps_lng="", gps_acc="";
	        			// Both latitude and longitude keys must exist; accuracy is read
	        			// unconditionally and throws JSONException, ending the parse, if it is
	        			// missing.
	        			if( location_info.has( location ) && location_info.getBoolean( location )){
	        				if(location_info.has(LocationEntityFields.GPS_LATITUDE) && location_info.has(LocationEntityFields.GPS_LONGITUDE)){
	        					gps_lat = location_info.getString(LocationEntityFields.GPS_LATITUDE);
	        					gps_lng = location_info.getString(LocationEntityFields.GPS_LONGITUDE);
	        					gps_acc = location_info.getString(LocationEntityFields.GPS_ACCURACY);
			        			// Empty strings and the text "null" leave the coordinate at 0.0;
			        			// accuracy also treats "undefined" as missing.
			        			if(gps_lat != null && !gps_lat.isEmpty() && !gps_lat.equals("null")) lat = Double.valueOf(location_info.getString(LocationEntityFields.GPS_LATITUDE));	
			        			if(gps_lng != null && !gps_lng.isEmpty() && !gps_lng.equals("null")) lng = Double.valueOf(location_info.getString(LocationEntityFields.GPS_LONGITUDE));	
			        			if(gps_acc != null && !gps_acc.isEmpty() && !gps_acc.equals("null") && !gps_acc.equals("undefined")) acc = Double.valueOf(location_info.getString(LocationEntityFields.GPS_ACCURACY));	
			        			child.setLatLng(new LatLng( lat, lng));
			        			child.setAccuracy(acc);
	        				}		        			
	        			}
        			}
        		}
        	}
        	
        }
        
        /**
         * Rebuilds timeEntryList from response: one group per day, one IN child and an optional
         * OUT child per entry, and hour totals per day and overall; any error is logged and marks
         * the fetch as failed.
         */
        private void readJSONResponse(){
        	try{
        		ExpandListChild child;
    			ExpandListGroup group;
    			String groupName, groupDate, childName;
    	        
        		// Clearing first means a failure part-way leaves only the groups built so far.
        		timeEntryList.clear();
				double totalMilliSeconds=0D;
        		for (int i = 0; i < response.length(); i++) {
        			JSONObject timeEntry = response.getJSONObject(i);    			
        			String timeEntryId = "", timeEntryType = "", clkInGpsStatus = "", clkOutGpsStatus = "";
        			boolean isActiveBreak = false, isActiveClockIn = false;
            	    String dateString = timeEntry.getString("date");
                    // The day's date string must be MM/dd/yyyy; a parse failure leaves the weekday
                    // empty but the group is still built.
                    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    String weekDay ="";
                    
                    Date timeentrydate;
					try {
						timeentrydate = sdf.parse(dateString);
					
						Calendar c = Calendar.getInstance();
	                    c.setTime(timeentrydate);
	                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
						// DAY_OF_WEEK gives a Calendar constant, which getWeekofDay turns into a
						// day name.
						weekDay = getWeekofDay(dayOfWeek);
					} catch (ParseException e) {
						e.printStackTrace();
					}
           	     Log.d(TAG, "readJSONResponse: =====================>>> " + timeEntry.getString("day"));
           	     Log.d(TAG, "readJSONResponse: =====================>>> " + timeEntry.getString("date"));
   	    			groupDate = timeEntry.getString("date");
   	    			// Group titles start as the weekday and date, for example "Monday 03/04/yyyy",
   	    			// and get the day's total appended later.
   	    			groupName = weekDay +" "+ timeEntry.getString("date").trim();    	    			
    	    		group = new ExpandListGroup();    	    		
    	    		JSONArray subArray = timeEntry.getJSONArray("timeEntries");    	    				    	    				
    	    		double subTotalMilliSeconds = 0;
        			list2 = new ArrayList<ExpandListChild>();
    				String timIn ="";		
    	    		for (int j = 0; j < subArray.length(); j++) {
    	    			JSONObject dateEntry = subArray.getJSONObject(j);
    	    			timeEntryId = Integer.toString(dateEntry.getInt("id"));
    	    			// The clock-in time becomes the IN child's display name and is later split
    	    			// back out by the edit action.
    	    			timIn = convertISO8601toRegular(dateEntry.getString("clockInIso8601"));    					    
    	    						
    	    				timeEntryType = dateEntry.getString("timeEntryType");
    	    				if(timeEntryType == null){
    	    					timeEntryType = "NORMAL";
    	    				}

                        clkInGpsStatus = dateEntry.getString("clockInGpsDataStatus");

    	    			    child = new ExpandListChild();
    						child.setName(timIn);
                            child.setMode("IN");
                            child.setTag(null);
                            child.setId(timeEntryId);
                            child.setClockInGpsStatus(clkInGpsStatus);
                            child.setTimeEntryType(timeEntryType);

						    if (dateEntry.has("dataTags")) {
                                JSONArray subArrayTag = dateEntry.getJSONArray("dataTags");

						        for (int k = 0; k < subArrayTag.length(); k++) {
                                    JSONObject tagInfo = subArrayTag.getJSONObject(k);
                                    DataTag dataTag = new Gson().fromJson(tagInfo.toString(), DataTag.class);

                                    // Each tag replaces the previous one, so the child keeps only
                                    // the last tag in dataTags.
                                    child.setDataTag(dataTag);
                                }
                            }

						    parseLocationData(child, dateEntry, LocationEntityFields.CLOCK_IN_LOCATION);
		    	    		list2.add(child);		    	    	
    	    			
    					// Getting clock out time			
    	    			String timOut = convertISO8601toRegular(dateEntry.getString("clockOutIso8601"));
    	    			
    					clkOutGpsStatus = dateEntry.getString("clockOutGpsDataStatus");
    					isActiveBreak = Boolean.parseBoolean(dateEntry.getString("isActiveBreak"));
    					isActiveClockIn = Boolean.parseBoolean(dateEntry.getString("isActiveClockIn"));

    	    			// While a clock-in or a break is still active, no OUT child is added, so
    	    			// the group shows only the clock-in time for that entry.
    	    			boolean clockInSessionOpen = isActiveClockIn || isActiveBreak;

                        if (!clockInSessionOpen) {
                            child = new ExpandListChild();
                            child.setName(timOut);
                            child.setTag(null);
                            child.setMode("OUT");
                            child.setId(timeEntryId);
                            child.setClockOutGpsStatus(clkOutGpsStatus);
                            child.setTimeEntryType(timeEntryType);

                            parseLocationData(child, dateEntry, LocationEntityFields.CLOCK_OUT_LOCATION);
                            list2.add(child);
                        }
    					// Every entry's milliseconds are added to the day total, including entries
    					// with no OUT child.
    					double totalMiliseconds = dateEntry.getDouble("totalMilliseconds");
    					subTotalMilliSeconds = subTotalMilliSeconds + totalMiliseconds;  
						    
						// collecting date-wise hours    					    					
    	    		}
    	    		group.setDate(groupDate);
    	    					 	    			
    	    		// Appends the day's total to the title, for example two entries of 3,600,000
    	    		// and 1,800,000 ms give "  01hrs:30mins".
    	    		groupName = groupName +"  " + formatInterval((long)subTotalMilliSeconds);
					totalMilliSeconds = totalMilliSeconds +subTotalMilliSeconds ;
    	    		group.setName(groupName);	    	    		
    	    		// A day with no entries gets no item list set on its group.
    	    		if(list2.size() > 0){
    	    			group.setItems(list2);
    	    		}    	    		
    	    		// length counts keys of the day object, which holds at least date and
    	    		// timeEntries here, so every parsed day is added.
    	    		if(timeEntry.length() > 0){
    	    			// Inserting at the front reverses the reply order, so the last day in the
    	    			// response appears at the top.
    	    			timeEntryList.add(0, group);
    	    		}    	    		
        		}
    			// Grand total across all days, kept in mTotalHoursMinutes so a recreated view can
    			// show it again.
    			mTotalHoursMinutes = formatInterval((long)totalMilliSeconds);
    			mTotalHoursTextView.setText(mTotalHoursMinutes);
        	}catch(Exception ex){
                LogMetricsService.LogException(
                        "FILE: " + "TimeSheet_Fragment.readJSONResponse" +
                                "\nCLASS: " + ex.getClass().toString() +
                                "\nMESSAGE: " + ex.getMessage() +
                                "\nSTACK TRACE: " + Arrays.toString(ex.getStackTrace())
                );

                timeEntriesVerify = false;
        	}
        }
        
        /**
         * Runs on the main thread: hides the spinner, frees the task slot, then either rebuilds
         * and shows the list or shows the error message.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
        	 
        	if( mSpinnerDialog != null )
                mSpinnerDialog.DismissDialog();
            // Cleared before the outcome is handled so any later UpdateTimeSheet call can start a
            // new fetch.
            mTimeSheetTask = null;
            if(success && timeEntriesVerify) {            	
                // An empty reply still runs readJSONResponse, which clears the list and sets the
                // total to "00hrs:00mins" through formatInterval of zero.
                if (timeEntriesEmpty) {
                	mTotalHoursTextView.setText("00hrs:00mins");
                	readJSONResponse();
                    mExpAdapter.notifyDataSetChanged();
                }else{
                	readJSONResponse();
                	mExpAdapter.notifyDataSetChanged();		            
		            // New groups are expanded here because the expansion in onCreateView only
		            // covered the groups present at that time.
		            for(int i=0; i<timeEntryList.size();i++)
		            {
		                mExpandList.expandGroup(i);
		            }	
                }
            }
            else{
            	showAlert(errorMessage);
            }  
		}
		
		/**
		 * Cancelling only hides the spinner; mTimeSheetTask is not cleared on this path.
		 */
		@Override
		protected void onCancelled() {
			mSpinnerDialog.dismiss();
		}
	}
    
    /**
     * Asks the review service for a ReviewInfo in the background; reviewAlert can launch the
     * review flow only after this has stored one.
     */
    private void initInAppReview(){
        manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    reviewInfo = task.getResult();

                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(),"Issue while accessing in app review",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * True once reviewAlert saw a successful review flow and stored the flag.
     */
    private boolean get_gaveRating_flag(){
        return  app_review_preference.getBoolean("userGaveUsRatingFeedback", false);
    }
    /**
     * True once at least 14 full days have passed since the stored install date; a missing date
     * defaults to now and gives false, and an unparsable date also gives false.
     */
    private boolean num_of_day_installed_more_than_14() {
        try {

            String install_date_string = app_review_preference.getString("appInstallDate",(new Date()).toString());

            // The Date(String) constructor parses the Date.toString form that this default
            // produces; it throws IllegalArgumentException on other text, which the catch turns
            // into false.
            Date installDate = new Date(install_date_string);
            Calendar install_cal = Calendar.getInstance();
            install_cal.setTime(installDate);
            install_cal.add(Calendar.DATE, 14);

            Date curr_date = new Date();
            Calendar today = Calendar.getInstance();
            today.setTime(curr_date);

            // Calendar.compareTo returns -1 when install_cal is earlier, so an install date plus
            // 14 days that is already past returns true.
            if (install_cal.compareTo(today) == -1)
                return true;
            else
                return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    private int get_app_open_counter(){
        return app_review_preference.getInt("appLaunchCounter", 0);
    }
    /**
     * "no_date" marks that no review prompt has ever been recorded.
     */
    private String getReviewDatePreference()
    {
        return app_review_preference.getString("Review_Date", "no_date");
    }
    /**
     * Saved in Date.toString form so inAppReview can read it back with new Date(String); commit
     * writes it synchronously.
     */
    private  void setReviewDatePreference(Date date){
        SharedPreferences.Editor editor = app_review_preference.edit();
        editor.putString("Review_Date", date.toString());
        editor.commit();

    }
    /**
     * Prompts only after more than 10 launches and more than 14 days since install; the first
     * qualifying call prompts at once, later ones only after four months since the last prompt,
     * and each prompt stores the current date first.
     */
    private void inAppReview() throws ParseException {
        int counter = get_app_open_counter();

        if(counter>10 && num_of_day_installed_more_than_14()){

            String date = getReviewDatePreference();

            Date mydate;

            try{
                // "no_date" is not a parsable date, so this throws when nothing was stored, and
                // the catch sets the same literal again, which reaches the first-prompt branch.
                mydate = new Date(date);

            }catch(Exception ex){
                LogMetricsService.LogException("FILE: TimeSheet_Fragment.inAppReview" + "\n" + "CLASS: " + ex.getClass().toString()	+ "\n" + "Message the date: " + date + "\n" + "STACK TRACE: " + Arrays.toString(ex.getStackTrace()));
                date = "no_date";
            }


            // == compares references; both ways of reaching "no_date" use the same string literal,
            // so the comparison matches them.
            if(date == "no_date"){
                setReviewDatePreference(new Date());
                initInAppReview();
                reviewAlert();
                System.out.println("Saving in app review date");
                System.out.println(new Date());
            }
            else{

                // ask again once four months have passed since the last prompt
                Date cuttOffDate =  new Date(date);
                Calendar install_cal = Calendar.getInstance();
                install_cal.setTime(cuttOffDate);
                // Adds four months to the last prompt date; a prompt on the 10th is repeated only
                // after the 10th of the fourth month after it.
                install_cal.add(Calendar.MONTH, 4);

                Date curr_date = new Date();
                Calendar today = Calendar.getInstance();
                today.setTime(curr_date);
                System.out.println("Comparing dates");
                System.out.println(install_cal.getTime());
                System.out.println(today.getTime());
                // -1 means the cutoff is already past, so the prompt is due again and the date is
                // reset first so it does not repeat on every refresh.
                if(install_cal.compareTo(today)==-1){
                    setReviewDatePreference(new Date());
                    initInAppReview();
                    reviewAlert();
                }
            }
        }


    }
    /**
     * Custom dialog with two buttons: the first launches the store review flow when a ReviewInfo
     * is ready, the second closes it and asks for written feedback instead.
     */
    private void reviewAlert()
    {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.review_alertbox);

        Button showReview= (Button) dialog.findViewById(R.id.yes);

        showReview.setOnClickListener(new View.OnClickListener()
        {
            public void onClick( final View v){

                // A click before initInAppReview completes does nothing and leaves the dialog
                // open.
                if(reviewInfo!=null){
                    System.out.println(200);

                    Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(getActivity().getApplicationContext(),"Review Successful",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                // Only a successful flow records that a rating was given.
                                SharedPreferences.Editor editor = app_review_preference.edit();
                                editor.putBoolean("userGaveUsRatingFeedback",true);
                                editor.commit();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(),"Review Unsuccessful",Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();
                        }
                    });


                }
            }
        });
        // Declining the review leads to the feedback question rather than ending the prompt.
        Button notNow = (Button)dialog.findViewById(R.id.not);
        notNow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                feedbackAlert();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Offers the feedback screen; declining just closes the dialog with nothing stored.
     */
    private void feedbackAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Would you mind giving us some feedback?")
                .setPositiveButton("Ok, Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();



    }



    /**
     * Entry point used by UpdateTimeSheet; a ParseException from the review check is reported on
     * the console and does not stop the refresh.
     */
    public void ReviewDialog(){

        try {
            inAppReview();
        } catch (ParseException e) {
            System.out.println("Issue in in app review date parsing");
        }


    }

    /**
     * Converts an MM/dd/yyyy date to local midnight and formats it in UTC: in a zone five hours
     * behind UTC the result ends in "T05:00:00Z". A date that cannot be parsed gives an empty
     * string.
     */
    private String getDateTimeIso8601(String mStartDate) {

        SimpleDateFormat parseFormat = new SimpleDateFormat ("MM/dd/yyyy", Locale.US);
        SimpleDateFormat myFormat = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        String dateTimeISO8601 = "";
        try {
            // Parsed in the device's default zone, so the same typed date maps to different UTC
            // instants on devices in different zones.
            Date dateTime = parseFormat.parse ( mStartDate);
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateTimeISO8601 = myFormat.format ( dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTimeISO8601;
    }
	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its English name.
	 */
	public String getWeekofDay(int weekday) {
		
    	String dayOfTheWeek = "";

		switch (weekday) {
        case Calendar.SUNDAY:
        	 dayOfTheWeek = "Sunday";
             break;
        case Calendar.MONDAY:
        	 dayOfTheWeek = "Monday";
             break;
        case Calendar.TUESDAY:
        	 dayOfTheWeek = "Tuesday";
             break;
        case Calendar.WEDNESDAY:
        	 dayOfTheWeek = "Wednesday";
             break;
        case Calendar.THURSDAY:
        	 dayOfTheWeek = "Thursday";
             break;
        case Calendar.FRIDAY:
        	 dayOfTheWeek = "Friday";
             break;
        case Calendar.SATURDAY:
        	 dayOfTheWeek = "Saturday";
             break;
		}
		// Any value outside SUNDAY to SATURDAY returns an empty string.
		return dayOfTheWeek;
	}
    
}
