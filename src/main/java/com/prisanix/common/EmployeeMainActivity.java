/*
 * Runs the employee home screen once a user with a nonzero employee id and nonempty auth token is
 * present, and otherwise sends the user to login. Three tabs (clock time, schedule, time sheet)
 * each swap a newly built fragment into the R.id.layout container, and gotbreak can swap in a
 * break screen outside the tab flow. Every fragment gets the employee id from the User singleton
 * and the name and email from the launching intent. The toolbar and a popup menu lead to other
 * screens, logout and log tools, and location services run between onResume and onPause.
 */
package com.prisanix.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.prisanix.common.Fragments.BreakFragment;
import com.prisanix.common.util.Const;
import com.prisanix.location.EZFusedLocationManager;
import com.prisanix.location.EZFusedLocationManagerListener;
import com.prisanix.location.EZLocationConfig;
import com.prisanix.util.Helper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Implements the location manager's listener so that a Play services availability result arrives
 * in onComplete.
 */
public class EmployeeMainActivity extends BaseActivity implements EZFusedLocationManagerListener
{
	/**
	 * Request code passed to the Play services error dialog in showErrorDialog; any result that
	 * dialog starts comes back through onActivityResult.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private static final String TAG = "EmployeeMainActivity";

	FrameLayout layout_2;

	/**
	 * The fragment most recently placed in R.id.layout; onCreate, each tab selection and gotbreak
	 * assign a new instance here before replacing the container.
	 */
	public Fragment fragment = null;
	/**
	 * Handed to the pager adapter in setupViewPager; the tab listener builds its own
	 * TimeClock_Fragment instances instead of reusing this one.
	 */
	TimeClock_Fragment timeClockFragment = new TimeClock_Fragment();
	private User mUser;
	/**
	 * Static, so a job code set through setDataTag is shared by every instance of this screen; the
	 * compose action sends it as employee_jobcodelist, and it is null until setDataTag runs.
	 */
	public static String mEmployeeJobcode;
	private Toolbar mToolbar;
	public TabLayout tabLayout;
	private int[] icons = {
			R.drawable.clock, R.drawable.calendar, R.drawable.folder
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layout_2 = findViewById(R.id.layout);
		User userInstance = User.getInstance();

		// Without both a nonzero employee id and a nonempty token, the else branch redirects to
		// login and none of the screen is built.
		if ((userInstance.EmployeeID != 0) && (!userInstance.AuthToken.equals("")))
		{
			String packageName = getApplicationContext().getPackageName();
			// Portrait is forced only when the running package equals com.prisanix, ignoring case.
			if (packageName.equalsIgnoreCase("com.prisanix"))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			setContentView(R.layout.activity_employee_main);

			mUser = User.getInstance();

			// POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip
			// the request entirely.
			if (Build.VERSION.SDK_INT >= 33)
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
				{
					requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
				}
			}

			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setElevation(0);
			}

			// Set up tabs
			tabLayout = findViewById(R.id.tabs_employeeMain);
			// The first tab added becomes selected before the listener below is attached, so no
			// callback fires for it; that is why the time clock fragment is committed by hand here
			// and onResume tints tab 0.
			tabLayout.addTab(tabLayout.newTab()
					.setText("Clock Time")
					.setIcon(R.drawable.clock));
			tabLayout.addTab(tabLayout.newTab()
					.setText("Schedule")
					.setIcon(R.drawable.calendar));
			tabLayout.addTab(tabLayout.newTab()
					.setText("Time Sheet")
					.setIcon(R.drawable.folder));

			// TimeClock
			fragment = new TimeClock_Fragment();

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Name and email come from the launching intent's extras and are null if the caller
			// did not set them; the id comes from the User singleton.
			Bundle args = new Bundle();
			String employeeName = getIntent().getStringExtra("employee_name");
			String employeeEmail = getIntent().getStringExtra("employee_email");
			args.putInt("employee_id", mUser.EmployeeID);
			args.putString("employee_name", employeeName);
			args.putString("employee_email", employeeEmail);
			fragment.setArguments(args);

			fragmentTransaction.replace(R.id.layout,fragment);
			fragmentTransaction.commit();

			// Switching content
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					// The newly selected tab is tinted white here and the tab leaving selection
					// gets unselect_item in onTabUnselected; requireNonNull relies on each tab
					// having an icon, as the three tabs above do.
					int clockColor = ContextCompat.getColor(EmployeeMainActivity.this, R.color.white);
					Objects.requireNonNull(tab.getIcon()).setColorFilter(clockColor, PorterDuff.Mode.SRC_IN);
					// Positions follow the order the tabs were added: 0 clock, 1 schedule, 2 time
					// sheet. Each selection builds a fresh fragment, so state from an earlier
					// visit to a tab is not kept.
					switch (tab.getPosition()) {
						case 0:
							fragment = new TimeClock_Fragment();
							Bundle timeClockBundle = new Bundle();
							String employeeName = getIntent().getStringExtra("employee_name");
							String employeeEmail = getIntent().getStringExtra("employee_email");
							timeClockBundle.putInt("employee_id", mUser.EmployeeID);
							timeClockBundle.putString("employee_name", employeeName);
							timeClockBundle.putString("employee_email", employeeEmail);
							fragment.setArguments(timeClockBundle);
							break;

						case 1:
							fragment = new Schedule_Fragment();
							break;

						case 2:
							Bundle timeSheetBundle = new Bundle();
							fragment = new TimeSheet_Fragment();
							String employeeName2 = getIntent().getStringExtra("employee_name");
							String employeeEmail2 = getIntent().getStringExtra("employee_email");

							// The time sheet range is read from saved preferences, falling back to
							// Helper date strings in MM/dd/yyyy format when a key is absent.
							SharedPreferences prefs = getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
							TimeSheet_Fragment timeSheetFragment;

							timeSheetBundle.putString("from","employeemainscreen");
							timeSheetBundle.putInt("employee_id", mUser.EmployeeID);
							timeSheetBundle.putString("employee_name", employeeName2);
							timeSheetBundle.putString("employee_email", employeeEmail2);

							// The cast holds because fragment was just assigned a
							// TimeSheet_Fragment; the employee id reaches it both through the
							// setter and through the bundle.
							timeSheetFragment = (TimeSheet_Fragment) fragment;
							timeSheetFragment.setEmployeeId(mUser.EmployeeID);
							timeSheetFragment.setStartDate(prefs.getString("timesheet_begin_date", Helper.getCurrentDateString("MM/dd/yyyy")));
							timeSheetFragment.setEndDate(prefs.getString("timesheet_get_end_date", Helper.getCurrentDateString("MM/dd/yyyy", 7)));

							fragment.setArguments(timeSheetBundle);
							break;
						}

					// Replacing removes whatever sits in R.id.layout, including a break screen
					// placed by gotbreak.
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					fragmentTransaction.replace(R.id.layout,fragment);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.commit();
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{
					int clockColor = ContextCompat.getColor(EmployeeMainActivity.this, R.color.unselect_item);
					Objects.requireNonNull(tab.getIcon()).setColorFilter(clockColor, PorterDuff.Mode.SRC_IN);
				}

				// Reselecting does nothing, so the current fragment stays in place, even if it is
				// a break screen.
				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{

				}
			});

			// Only employers with no recorded subscription provider get the subscription check;
			// employees, and employers that already have a provider, skip it.
			if ((userInstance != null) && (userInstance.UserType != null) && userInstance.UserType.equalsIgnoreCase("employer"))
			{
				if ((userInstance.subscriptionProvider == null) || (userInstance.subscriptionProvider.isEmpty()))
				{
					Const.checkSubscription(this);
				}
			}
		}
		else
		{
			// Redirect to login screen if user not found
			Helper.logInfo(this, "About to redirect to LoginActivity.");
			// Zero animations make the jump to login look immediate, and finish removes this
			// screen so back does not return to it.
			overridePendingTransition(0, 0);
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Registered in a field initializer so that registration happens during construction, before
	 * the activity starts, as the result API requires; the result is only logged, and a denial
	 * changes nothing.
	 */
	private ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				if (isGranted) {
					Log.d("TAG", "isGranted");
				}
			});

	public void settitle(String title){
		setTitle(title);
	}

	/**
	 * Puts the break screen in place of the current tab's fragment, passing the last clock-in and
	 * break-in strings plus the same employee details the tabs get. Tab selection is left alone,
	 * so picking another tab later replaces the break screen.
	 */
	public void gotbreak(String lastclockin,String breakin)
	{
		fragment = new BreakFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Bundle b = new Bundle();
		b.putString("lastclockin", lastclockin);
		b.putString("breakin", breakin);

		String employeeName = getIntent().getStringExtra("employee_name");
		String employeeEmail = getIntent().getStringExtra("employee_email");
		b.putInt("employee_id", mUser.EmployeeID);
		b.putString("employee_name", employeeName);
		b.putString("employee_email", employeeEmail);

		fragment.setArguments(b);

		fragmentTransaction.replace(R.id.layout,fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}

	/**
	 * Builds a pager whose clock and time sheet pages share one argument bundle. In personal mode
	 * the schedule page is left out, giving two pages where position 1 is the time sheet;
	 * otherwise there are three and the time sheet is at position 2.
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		// employee ID and name parms
		Bundle bundleMain = new Bundle();
		String empNmae = getIntent().getStringExtra("employee_name");
		String empEmail = getIntent().getStringExtra("employee_email");
		bundleMain.putInt("employee_id", mUser.EmployeeID);
		bundleMain.putString("employee_name", empNmae);
		bundleMain.putString("employee_email", empEmail);

		timeClockFragment.setArguments(bundleMain);

		Schedule_Fragment scheduleFragment = new Schedule_Fragment();

		TimeSheet_Fragment timeSheetFragment;
		SharedPreferences prefs = getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);

		timeSheetFragment = new TimeSheet_Fragment();
		timeSheetFragment.setEmployeeId(mUser.EmployeeID);
		timeSheetFragment.setStartDate(prefs.getString("timesheet_begin_date", Helper.getCurrentDateString("MM/dd/yyyy")));
		timeSheetFragment.setEndDate(prefs.getString("timesheet_get_end_date", Helper.getCurrentDateString("MM/dd/yyyy", 7)));

		timeSheetFragment.setArguments(bundleMain);

		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(timeClockFragment, "Clock Time");
		// don't show schedule if running personal
		if (!mUser.appMode.toLowerCase().equals("personal")) {
			adapter.addFragment(scheduleFragment,"Schedule");
		}
		adapter.addFragment(timeSheetFragment,"Time Sheet");
		viewPager.setAdapter(adapter);
		// With at most three pages, a limit of 3 keeps each page alive once it has been created.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.employee_options_menu, menu);

		menu.findItem(R.id.menu_timeSheet_send).setVisible(false);

		MenuItem shit2 = menu.findItem(R.id.menu_timeSheet_overflow);
		if (shit2 != null)
		{
			shit2.setVisible(true);
		}
		else
		{
			shit2.setVisible(false);
		}

		return true;
	}


	/**
	 * Anchors a popup to v and picks its menu by app mode. Personal users get one of two menus
	 * depending on whether UsernameGenerate equals accountCreated, any other mode gets
	 * individual_overflow_options, and clicks go to popupListener.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(popupListener);
		MenuInflater menuInflater = popup.getMenuInflater();

		User user = User.getInstance();

		// This match on personal is case-sensitive, whereas setupViewPager lowercases appMode
		// before comparing.
		if (user.appMode.equals("personal")) {
			if (!user.UsernameGenerate.equals("accountCreated")) {
				Helper.logInfo(this, "personal, !accountCreated - don't show log options");
				menuInflater.inflate(R.menu.personal_employee_overflow_options, popup.getMenu());
			} else if (user.UsernameGenerate.equals("accountCreated")) {
				Helper.logInfo(this, "personal accountCreated - don't show log options");
				menuInflater.inflate(R.menu.personal_employee_account_created_overflow_options, popup.getMenu());
			}
		}
		else
		{
			Helper.logInfo(this, "business mode - don't show log options");
			menuInflater.inflate(R.menu.individual_overflow_options, popup.getMenu());
		}
		popup.show();
	}

	private PopupMenu.OnMenuItemClickListener popupListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Returns true for each item it handles and false for anything else, so unknown items
			// are reported as not consumed.
			int itemId = menuItem.getItemId();
			if (itemId == R.id.menu_send_feedback)
			{
				Intent intent = new Intent(getApplicationContext(), SendFeedbackActivity.class );
				startActivity(intent);
				return true;
			}
			if (itemId == R.id.menu_logout)
			{
				// commit writes the cleared preferences synchronously before the login screen
				// starts below; the first-time flag is written only after the clear.
				SharedPreferences settings = getSharedPreferences("prisanix-Pref", Context.MODE_PRIVATE);
				settings.edit().clear().commit();
				// Setting the firstTimeUser preference to false
				Helper.setFirstTimeUser(EmployeeMainActivity.this, false);
				// The user singleton is released and initialize runs before login starts, so the
				// old session's user object is dropped first.
				User.releaseInstance();
				initialize();
				Intent intent = new Intent(EmployeeMainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			if (itemId == R.id.menu_login)
			{
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			if (itemId == R.id.menu_createPersonal)
			{
				Intent intent = new Intent(getApplicationContext(), CreatePersonalAccount.class);
				startActivity(intent);
				return true;
			}
			if (itemId == R.id.menu_userInfo)
			{
				Intent intent = new Intent(getApplicationContext(), EmployeePersonalInfo.class);
				startActivity(intent);
				return true;
			}
			if (itemId == R.id.menu_timeSheet_log)
			{
				PrisaNixApp.sendLog(getActivity());
				return true;
			}
			if (itemId == R.id.menu_timeSheet_clear_log)
			{
				PrisaNixApp.clearLog(getActivity());
				return true;
			}
			// Time off opens only when the enabled feature list contains TIME_OFF; a null list or
			// one without that entry shows a purchase prompt that also offers a demo video.
			if (itemId == R.id.timeOff)
			{
				// Only Standard and Premium users can access this feature.
				List<String> enabledFeatures = mUser.subscription_enabledFeatures;
				if ((enabledFeatures != null) && (enabledFeatures.contains("TIME_OFF")))
				{
					Intent intent = new Intent(getActivity(), TimeOffActivity.class);
					startActivity(intent);
				}
				else
				{

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage("Please purchase the Standard or Premium subscription to access this feature");
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, int id)
								{
									dialog.cancel();
								}
							}
					);

					alertDialogBuilder.setNeutralButton("Watch Demo",
							new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, int id)
								{
									Intent intent = new Intent(getActivity(), VideoActivity.class);
									intent.putExtra("videopath", "joblist");
									startActivity(intent);
								}
							}
					);

					final AlertDialog alert = alertDialogBuilder.create();
					alert.setTitle("Alert");
					alert.setIcon(R.drawable.ic_launcher);
					alert.show();
				}
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The toolbar's compose item starts the time entry screen from here; the shown tab takes the result.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layout);
		if (shown != null)
		{
			shown.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Compose sends the employee id, the static job code and a display name that falls back to
		// the email address when empName is empty; its request code 0 comes back through
		// onActivityResult to the shown fragment.
		if (itemId == R.id.menu_timeSheet_compose)
		{
			Intent entryIntent = new Intent(getApplicationContext(), TimeEntryActivity.class);
			entryIntent.putExtra("employee_id", mUser.EmployeeID);
			entryIntent.putExtra("Action", "Create");
			entryIntent.putExtra("employee_jobcodelist", mEmployeeJobcode);
			entryIntent.putExtra("userName",(TextUtils.isEmpty(mUser.empName)) ? mUser.eMailAddress : mUser.empName);

			startActivityForResult(entryIntent, 0);
			return true;
		}
		if (itemId == R.id.menu_timeSheet_send)
		{
			Intent intent = new Intent(getApplicationContext(), EmailTimeSheetActivity.class);
			intent.putExtra("employee_id", mUser.EmployeeID);
			startActivity(intent);
			return true;
		}
		if (itemId == R.id.menu_timeSheet_overflow)
		{
			try {
				// The overflow item's view is looked up by its menu id to anchor the popup, and
				// any exception is logged with its class, message and stack trace instead of
				// propagating. This branch then reaches the superclass call rather than returning
				// true.
				View x = findViewById(R.id.menu_timeSheet_overflow);
				showPopup(x);
			}
			catch(Exception ex)
			{
				LogMetricsService.LogException("Class: " + ex.getClass().toString() + "\n" +
						ex.getMessage() + "\n" +
						Arrays.toString(ex.getStackTrace()));

			}
		}

		return super.onOptionsItemSelected(item);
	}

	public void onMoreActions(View iv)
	{
		openContextMenu(iv);
	}

	// Define a DialogFragment that displays the error dialog
	public static class ErrorDialogFragment extends DialogFragment {

		// Global field to contain the error dialog
		private Dialog mDialog;

		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Returns whatever setDialog stored, so setDialog has to run before show, as it does
			// in onComplete.
			return mDialog;
		}
	}

	protected EZFusedLocationManager getEZFusedLocationManagerInstance()
	{
		// Fetched again on every call with this activity and the root coordinator layout rather
		// than kept in a field; onResume, onPause and onRequestPermissionsResult all go through
		// this method.
		return EZFusedLocationManager.getInstance(this, (CoordinatorLayout) findViewById(R.id.layout_employee_main));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Because the initially selected tab never reaches onTabSelected, tab 0's icon is tinted
		// here when it is the selected one.
		int tabPos = tabLayout.getSelectedTabPosition();
		if (tabPos == 0) {
			tabLayout.getTabAt(0).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
		}

		// Clear pending notices and start location services
		getEZFusedLocationManagerInstance().clearToastsAndSnackbars();
		getEZFusedLocationManagerInstance().startServices();
	}

	@Override
	public void onPause() {

		// Stopping before super.onPause pairs with the start in onResume, so location services run
		// only while this screen is in the foreground.
		EZFusedLocationManager ezFusedLocationManager = getEZFusedLocationManagerInstance();
		ezFusedLocationManager.stopServices();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onComplete(int searchType)
	{
		// A value of 0 means Play services is available; any other value is passed on as a Play
		// services error code.
		switch (searchType) {

			// If Google Play services is available
			case 0:
				Log.d(EZLocationConfig.DEBUG_TAG, "Google Play services is available.");
				break;

			// getFragmentManager is the platform manager, which show needs because
			// ErrorDialogFragment extends android.app.DialogFragment, not the support class.
			default:
				// Get the error code
				int errorCode = searchType;
				// Get the error dialog from Google Play services
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 9000);

				// If Google Play services can provide an error dialog
				if (errorDialog != null)
				{
					// Create a new DialogFragment in which to show the error dialog
					ErrorDialogFragment errorFragment = new ErrorDialogFragment();
					// Set the dialog in the DialogFragment
					errorFragment.setDialog(errorDialog);
					// Show the error dialog in the DialogFragment
					errorFragment.show(getFragmentManager(), "Location Updates");
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Checks the platform fragment manager's back stack, and falls back to the default back
		// behavior when it has no entries.
		if (getFragmentManager().getBackStackEntryCount() > 0)
		{
			getFragmentManager().popBackStack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Keeps pages in two parallel lists that addFragment fills together, so index i gives both a
	 * fragment and its title; pages appear in the order they were added.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter
	{
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position){
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards each permission result to the location manager so it can act on its own
		// requests; the notification permission goes through the launcher instead.
		getEZFusedLocationManagerInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

    void showErrorDialog(int code)
	{
        // Uses REQUEST_CODE_RECOVER_PLAY_SERVICES as the request code, so any result the dialog
        // starts returns through onActivityResult.
        GooglePlayServicesUtil.getErrorDialog(code, this,
                REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    private boolean isRunningPersonalApp()
    {
        // Employer 176 marks the personal app
        User user = User.getInstance();
        boolean isPersonal = (user.employer.getEmployerID() == 176);
        // Records the result in the metrics service as a side effect, so each call refreshes that
        // flag.
        LogMetricsService.setPersonal(isPersonal);
        return isPersonal;
    }


	public void setDataTag(String s)
	{
		// The static field read by the compose action and Const.EmpJobCode both receive the same
		// value, keeping them in step.
		EmployeeMainActivity.mEmployeeJobcode= s;

		Const.EmpJobCode=  s;
	}

	@Override
	public Activity getActivity() {
		// Returns this activity, which the popup listener uses as the context for its intents and
		// dialogs.
		return this;
	}
}
