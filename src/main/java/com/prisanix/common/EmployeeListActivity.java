/*
 * Hosts the employee list screen: on creation it asks for the notification permission on newer
 * Android versions, locks portrait for one package name, loads the shared User, starts a
 * subscription check and places EmployeeListFragment in the content container. The check sends the
 * user's auth token and employer ID as header data to a licenses endpoint through
 * PrisaNixAsyncTask. Its callback fills the plan fields, the user's provider, plan ID and feature
 * list, then shows an expiry prompt or a connection error. Button handlers open the feedback,
 * schedule and add-employee screens, and logout wipes stored data before going to login.
 */
package com.prisanix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisanix.common.util.Const;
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

// Interacts with the Employees Screen. User can view active employees here and also add a new employee
// Also displays clock in / clock out information
public class EmployeeListActivity extends BaseActivity {
	/**
	 * Shared session object taken in onCreate; checkSubscription reads its auth token and employer
	 * and its callback writes the subscription fields back into it.
	 */
	User mUser;
	private static final String TAG = "EmployeeListActivity";
	private PrisaNixAsyncTask mPrisaNixAsyncTask;
	/**
	 * True only when the reply's message is Success and every required field parses; decides
	 * between the prompt path and the error alert.
	 */
	private boolean mSubscriptionVerify;
	double mAvailableSlots;
	public int EmployeesCount;
	public static String packageName;	 
	private double mMonthlyFee = 0;
	private double mFreeTrialLeft = 0;
	private String mNextBillingDate;
	private String mPlanName;
	private String mPlanDescription;
	private double mMaxEmployeesinPlan;
	private boolean valid;

	// Fragment Lists
	Fragment mEmployeeListFragment;
	

	boolean mShowingEmptyFragment = false;
	private CharSequence mTitle;

	private boolean mViewSubscription = false;

	/**
	 * Holds the server's message when the check fails; showAlert only logs it and shows the user
	 * fixed text.
	 */
	private String mErrorMessage = "";
	
	private  SpinnerDialog mSpinnerDialog;
	
	/**
	 * Registered as a field initializer because result launchers must be registered before the
	 * activity starts; the outcome is only logged.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
		if (isGranted) {
			Log.d("TAG", "isGranted");
		}
	});
	private static final int STATIC_INTEGER_VALUE = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show actionbar logo.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setLogo(R.drawable.ic_launcher);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
		}
		setContentView(R.layout.activity_employee_list);

		// POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
		// versions skip the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED) {
			} else {
				// Directly ask for the permission
				requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
			}
		}
		// The portrait lock applies only to this exact package name, compared case-insensitively;
		// other package names keep the default orientation.
		if(getApplicationContext().getPackageName().equalsIgnoreCase("com.prisanix")){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		packageName =  getApplicationContext().getPackageName();

		System.out.println("!!!!!!!@@@@@@@@@@@@@@ " + packageName);
		mUser = User.getInstance();

		// Verify the employer's subscription
		openSubscription();
 
		// Replace rather than add keeps one list fragment in contentFragment; a failure is
		// reported to LogMetricsService instead of crashing the screen.
		try {
			// Show the employee list fragment
			mEmployeeListFragment = new EmployeeListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction;

				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.contentFragment, mEmployeeListFragment);

				// Commit the transaction
				transaction.commit();
			
		} catch (Exception e) {

			e.printStackTrace();
			String exceptionInfo = "Class: " + e.getClass().toString()
					+ "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace());
			LogMetricsService.LogException(exceptionInfo);
		}
	}

	/**
	 * Returns before the result is known; the outcome arrives later in the async task's callback.
	 */
	public void openSubscription() {
  	mViewSubscription = true;
		checkSubscription();
	}

	public void openFeedback(View buttonView) {
		Intent intentLogin = new Intent(EmployeeListActivity.this,
				SendFeedbackActivity.class);
		startActivity(intentLogin);
	}

	/**
	 * Clears every key in the private preference file (apply writes in the background), drops the
	 * User singleton, and finish removes this screen so back cannot return to it.
	 */
	public void openLogout(View buttonView) {
		// Remove user data from device
		SharedPreferences prefs = getSharedPreferences("prisanix-Pref", MODE_PRIVATE);
		prefs.edit().clear().apply();

		// Clear user data from app
		User.releaseInstance();

		// Go to the login screen
		Intent intentLogin = new Intent(EmployeeListActivity.this,
				LoginActivity.class);
		startActivity(intentLogin);
		finish();
	}

	 
 

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// do nothing when the back button is pressed
		
	}

	/**
	 * Request code 0 matches AddEmployee; other codes, such as 100 from the purchase screen, get
	 * no handling here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
			if (mShowingEmptyFragment) {
				mShowingEmptyFragment = false;
			}
		}
	}

	public void AddEmployee() {
		Intent intentMain = new Intent(getApplicationContext(),
				EmployeeAddActivity.class);
		startActivityForResult(intentMain, 0);
	}
 
	 
	/**
	 * The user always sees the same generic text whatever the server said. BadTokenException is
	 * ignored because the alert can fire after this activity's window is gone.
	 */
	private void showAlert() {
		LogMetricsService.LogException("EmployeeListActivity.ShowAlert "
				+ mErrorMessage);

		try {
			AlertDlgBuilder alertDlgBuilder = new AlertDlgBuilder();
			String _title = "There was an error connecting to the server. Please try again later";
			alertDlgBuilder.ShowAlert(this, _title);
		} catch (WindowManager.BadTokenException e) {

		}
	}
	
	private void StartSubscriptionActivity() {
		Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
		intent.putExtra("purchase_desc", mPlanDescription);
		intent.putExtra("purchase_exceded_employee_count",true );
		intent.putExtra("purchase_name", mPlanName);
		intent.putExtra("monthlyFee", mMonthlyFee);
		intent.putExtra("purchase_nextBilling", mNextBillingDate);
		intent.putExtra("purchase_freeTrialDaysLeft", mFreeTrialLeft);

		startActivityForResult(intent, 100);
	}
	
	/**
	 * Picks the text from the provider stored by the last successful check: three provider values
	 * mean the subscription was made outside the app, the Google Play value asks for an in-app
	 * subscription, and any other value leaves the message empty.
	 */
	public void ShowSubscriptionPromptDlg() {
		String message = "";
		if(mUser.subscriptionProvider.equalsIgnoreCase("BRAINTREEPAYMENTS_SUBSCRIPTION")
				|| mUser.subscriptionProvider.equalsIgnoreCase("PRISANIX_SUBSCRIPTION")
				|| mUser.subscriptionProvider.equalsIgnoreCase("PRISANIX_FREE_TRIAL")) {

				message = "Your prisaNix subscription has expired. Your subscription was made outside the Android app. To fix this please sign into timecard-host.example via a computer and enter your credit card. If you have any questions please send email to support@timecard-host.example.";
			}
			else if(mUser.subscriptionProvider.equalsIgnoreCase("GOOGLE_PLAY_SUBSCRIPTION")) {
				message = "Your prisaNix subscription has expired. Please subscribe to a plan.";
			}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});

		AlertDialog alert = builder.create();
		alert.setTitle("Information");
		alert.setIcon(R.drawable.ic_launcher);  
		
		alert.show();

	}
	

	public void openEmployeeSchedule(View buttonView) {
		Intent myIntent = new Intent(EmployeeListActivity.this,
				ScheduleManagementActivity.class);
		EmployeeListActivity.this.startActivity(myIntent);
	}

	public void openAddEmployee(View buttonView) {
		Intent myIntent = new Intent(EmployeeListActivity.this,
				EmployeeAddActivity.class);
		EmployeeListActivity.this.startActivity(myIntent);
	}


	/**
	 * Sends a GET with a JSON object of header values (auth token, employer ID, accept type) as
	 * the second task argument; the finally block clears the field once execute returns or throws.
	 */
	private void checkSubscription() {
		if (mPrisaNixAsyncTask == null) {
			try {
				 
				
				// Build the JSON string we will send to the server and add the
				// infodata
				JSONObject jsonObject = new JSONObject();
				JSONObject postDataParams = null;
				jsonObject.put("x-prisanix-authtoken", mUser.AuthToken);
				jsonObject.put("x-prisanix-employerid",
						String.valueOf(mUser.employer.getEmployerID()));
				jsonObject.put("accept", "application/json");

				postDataParams = jsonObject;
				// Create the async task and tell the url we are going to use -
				// route in the restful
				mPrisaNixAsyncTask = new PrisaNixAsyncTask(this);
				mPrisaNixAsyncTask.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
					@Override
					public void onPostExecute(String asyncTaskResult) throws JSONException {
						super.onPostExecute(asyncTaskResult);
						
						
						Log.d(TAG, "checkSubscription: =======<<<>>> " + asyncTaskResult);

						// Parsed outside the inner try, so a reply that is not a JSON object
						// leaves by the declared JSONException, skipping the alert and the spinner
						// dismissal.
						JSONObject jObject = new JSONObject(asyncTaskResult);
						try {

							String message = jObject.getString("message");

							if (message.equalsIgnoreCase("Success")) {
								mSubscriptionVerify = true;
								mAvailableSlots =  jObject.getDouble("availableEmployeeSlots");
							
								mUser.subscriptionProvider = jObject.getString("subscriptionProvider");
						
								
								JSONObject subscriptionPlan = jObject
										.getJSONObject("subscriptionPlan");

								mPlanDescription = subscriptionPlan.getString("description");
								
								mNextBillingDate = jObject.getString("nextBillingDate");
								mPlanName = subscriptionPlan.getString("name");
								mUser.SubscriptionID =  subscriptionPlan.getString("andriodPlanName");

								mFreeTrialLeft = jObject.getDouble("freeTrialDaysLeft");

								mMonthlyFee = subscriptionPlan.getDouble("monthlyFee");
								mMaxEmployeesinPlan = subscriptionPlan.getDouble("maximumEmployees");
								valid = jObject.getBoolean("valid");

								// The plan's features are decoded with Gson into the shared
								// Const.enabledFeatures, and featureList takes its own copy so the
								// additions below leave the shared list alone; a missing
								// enabledFeatures key throws and fails the check.
								Type listType = new TypeToken<List<String>>() {}.getType();
								JSONArray jArray = subscriptionPlan.getJSONArray("enabledFeatures");
								List<String> featureList = new ArrayList<>();
								if (jArray != null) {
									Const.enabledFeatures = new Gson().fromJson(jArray.toString(), listType);
									if (Const.enabledFeatures != null) {
										featureList = new ArrayList<>(Const.enabledFeatures);
									}
								}

								// Optional array; only entries whose featurePackageId is TIME_OFF
								// are added, so plan features [A] with packages TIME_OFF and X
								// give [A, TIME_OFF]. A malformed entry is logged and skipped.
								JSONArray featuresPackagesJSONArray = jObject.optJSONArray("featurePackages");
								if(featuresPackagesJSONArray != null && featuresPackagesJSONArray.length() > 0){
									for (int packageCount = 0; packageCount < featuresPackagesJSONArray.length(); packageCount++) {
										try {
											JSONObject feature = featuresPackagesJSONArray.getJSONObject(packageCount);
											String featurePackage = feature.optString("featurePackageId");
											if (!TextUtils.isEmpty(featurePackage)) {
												if(featurePackage.equals("TIME_OFF")){
													featureList.add(featurePackage);
												}
											}
										} catch (JSONException ex) {
											Log.e("JSON Error", ex.getMessage());
										}
									}
								}
								mUser.subscription_enabledFeatures = featureList;
							
							} else {
								mSubscriptionVerify = false;
								mErrorMessage = jObject.getString("message");
							}
						} catch (JSONException e) {
							String exceptionInfo = "Class: "
									+ e.getClass().toString() + "\n"
									+ e.getMessage() + "\n"
									+ Arrays.toString(e.getStackTrace());
							LogMetricsService.LogException(exceptionInfo);
							mSubscriptionVerify = false;

						}

						// Success with valid true shows nothing, success with valid false shows
						// the expiry prompt, and failure shows the generic alert.
						if (mSubscriptionVerify) {
							mViewSubscription = true;
							if(!valid) {
								ShowSubscriptionPromptDlg();
							}
						} else {
							// Show the error to the user
							showAlert();

						}
						if(mSpinnerDialog != null)
                        mSpinnerDialog.dismiss();
					}
				});
				// Start the asynchronous task (passing the url, the header
				// params and the request type)
				mPrisaNixAsyncTask.execute("https://timecard-host.example/api/v1/licenses",
						postDataParams.toString(), "GET");
			} catch (Exception e) {
				// Errors while building the request or starting the task are logged to
				// LogMetricsService and Helper, and no alert is shown.
				e.printStackTrace();
				String exceptionInfo = "Class: " + e.getClass().toString()
						+ "\n" + e.getMessage() + "\n"
						+ Arrays.toString(e.getStackTrace());
				LogMetricsService.LogException(exceptionInfo);

				Helper.logInfo(e.toString());
			} finally {
				mPrisaNixAsyncTask = null;
			}
		}

	}
}
