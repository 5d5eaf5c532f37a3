/*
 * Keeps the employer's subscription state in static fields, shows the subscription dialogs, and
 * offers email, phone and header helpers. checkSubscription stores the caller's context and
 * requests the license record asynchronously. When the reply arrives it fills the static plan
 * fields and the user's feature list. ShowSubscriptionPromptDlg and StartSubscriptionActivity read
 * those fields and the stored context, so they depend on a successful check having completed
 * first. The validation and header methods keep no state.
 */
package com.prisanix.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.prisanix.common.LogMetricsService;
import com.prisanix.common.PurchaseActivity;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.prisanix.util.PrisaNixAsyncTask;
import com.prisanix.util.PrisaNixAsyncTaskListener;
import com.prisanix.util.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Const {
    /**
     * Matches three digits, a run of dashes, spaces or dots, three more digits, another such run,
     * then four digits, as in "555-123-4567" or "555.123.4567". The {3}+ form is a possessive
     * fixed count and matches like {3}.
     */
    public static final Pattern PHONE1 = Pattern
            .compile("([0-9]{3}+[\\- \\.]+[0-9]{3}+[\\- \\.]+[0-9]{4})");
    /**
     * Adds a character class before and after the area code, so "(555) 123-4567" matches; ") "
     * counts as a run from the closing class.
     */
    public static final Pattern PHONE2 = Pattern
            .compile("([\\( \\.]+[0-9]{3}+[\\) \\.]+[0-9]{3}+[\\- \\.]+[0-9]{4})");
    /**
     * Exactly ten digits when used with matches(), as in "5551234567".
     */
    public static final Pattern PHONE3 = Pattern.compile("([0-9]{10})");
    private static double mMonthlyFee;
    private static double mFreeTrialLeft;
    private static String mNextBillingDate;
    private static String mPlanName;
    private static String mPlanDescription;
    private static boolean mViewSubscription = false;
    private static boolean mSubscriptionVerify;
    /**
     * Captured by checkSubscription and reused by every dialog and by the purchase screen launch.
     * It stays referenced in this static field after that call.
     */
    private static Context context;
    private static double mAvailableSlots;
    private static double mMaxEmployeesinPlan;
    /**
     * Features listed on the plan itself. Unlike the user's list, it never receives the TIME_OFF
     * package entry.
     */
    public static List<String> enabledFeatures = new ArrayList<>();
    private static String mErrorMessage = "";
    public static String EmpJobCode;

    /**
     * The request runs asynchronously, so this method returns before any field changes. The
     * headers are passed to the task as a JSON string, together with the URL and the method name.
     */
    public static void checkSubscription(final Context context) {
        Const.context = context;
        mViewSubscription = true;

        try {
            final User mUser = User.getInstance();

            JSONObject headers = new JSONObject();
            headers.put("x-prisanix-authtoken", mUser.AuthToken);
            headers.put("x-prisanix-employerid", String.valueOf(mUser.employer.getEmployerID()));
            headers.put("accept", "application/json");

            String url = "https://timeclock.example/api/v1/licenses";
            PrisaNixAsyncTask async = new PrisaNixAsyncTask(Const.context);

            async.setOnPrisaNixAsyncTaskListener(new PrisaNixAsyncTaskListener() {
                @Override
                public void onPostExecute(String result) throws JSONException {
                    super.onPostExecute(result);
                    // This parse is outside the inner try, so a non-JSON result throws out of
                    // onPostExecute instead of clearing mSubscriptionVerify.
                    JSONObject jo = new JSONObject(result);
                    try {
                        // Only a message equal to "Success", ignoring case, updates the fields.
                        // Any other message marks the subscription unverified and leaves the
                        // earlier values as they were.
                        if (jo.getString("message").equalsIgnoreCase("Success")) {
                            mSubscriptionVerify = true;
                            // The get calls throw JSONException when a key is missing. That lands
                            // in the catch below and marks the check failed, but fields assigned
                            // before the missing key keep their new values.
                            mAvailableSlots = jo.getDouble("availableEmployeeSlots");

                            mUser.subscriptionProvider = jo.getString("subscriptionProvider");

                            JSONObject jo3 = jo.getJSONObject("subscriptionPlan");
                            mPlanDescription = jo3.getString("description");
                            mNextBillingDate = jo.getString("nextBillingDate");
                            mPlanName = jo3.getString("name");
                            mUser.SubscriptionID = jo3.getString("andriodPlanName");
                            mFreeTrialLeft = jo.getDouble("freeTrialDaysLeft");

                            mMonthlyFee = jo3.getDouble("monthlyFee");
                            mMaxEmployeesinPlan = jo3.getDouble("maximumEmployees");

                            Type stringList = new TypeToken<List<String>>() {
                            }.getType();
                            JSONArray enabledFeaturesArray = jo3.getJSONArray("enabledFeatures");
                            List<String> tempEnabledFeatures = new ArrayList<>();
                            // Copying into a fresh list keeps the static enabledFeatures unchanged
                            // when TIME_OFF is appended below.
                            if (enabledFeaturesArray != null) {
                                enabledFeatures = new Gson()
                                        .fromJson(enabledFeaturesArray.toString(), stringList);
                                if (enabledFeatures != null) {
                                    tempEnabledFeatures = new ArrayList<>(enabledFeatures);
                                }
                            }

                            // the TIME_OFF feature package counts as an enabled feature
                            JSONArray featurePackagesArray = jo.optJSONArray("featurePackages");
                            // optJSONArray returns null when the key is absent, so the loop is
                            // skipped. Example: with plan features ["A"] and packages TIME_OFF and
                            // X, the user ends with ["A", "TIME_OFF"], while enabledFeatures stays
                            // ["A"].
                            if (featurePackagesArray != null && featurePackagesArray.length() > 0) {
                                for (int index = 0; index < featurePackagesArray.length(); index++) {
                                    try {
                                        // A malformed entry is logged and skipped, so the
                                        // remaining packages are still checked.
                                        JSONObject item = featurePackagesArray.getJSONObject(index);
                                        String featurePackageId = item.optString("featurePackageId");

                                        if (!TextUtils.isEmpty(featurePackageId) && featurePackageId.equals("TIME_OFF")) {
                                            tempEnabledFeatures.add(featurePackageId);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("JSON Error", e.getMessage());
                                    }
                                }
                            }

                            // Replaces the user's feature list as a whole on each successful
                            // check.
                            mUser.subscription_enabledFeatures = tempEnabledFeatures;
                        } else {
                            mSubscriptionVerify = false;
                        }

                    } catch (JSONException e) {
                        LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
                        mSubscriptionVerify = false;
                    }
                }
            });
            async.execute(url, headers.toString(), "GET");
        } catch (Exception e) {
            e.printStackTrace();
            LogMetricsService.LogException("Class: " + e.getClass().toString() + "\n" + e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            Helper.logInfo(e.toString());
        }

    }

    /**
     * Logs the stored error text, then shows a modal error dialog on the stored context. Because
     * setCancelable(false) is set, only OK closes it.
     */
    private static void showAlert() {
        LogMetricsService.LogException(mErrorMessage);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(Const.context);
        builder1.setMessage(
                        "There was an error connecting to the server. Please try again later")
                .setCancelable(false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.setTitle("Error");
        alert11.setIcon(R.drawable.ic_launcher);
        alert11.show();
    }

    public static void ShowSubscriptionPromptDlg() {
        String msText = "You have reached the maximum number of employees for this account. Would you like to upgrade your subscription?";
        // mPlanName is set only by a successful checkSubscription; before that it is null and this
        // line throws. Plans named "Free", ignoring case, get the extra trial sentence.
        if (mPlanName.equalsIgnoreCase("Free"))
            msText = "You have reached the maximum number of employees for this account. Would you like to upgrade your subscription? It's free for 30 days!";

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Const.context);
        builder1.setMessage(msText)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // YES closes the prompt and opens the purchase screen; NO only closes it.
                        StartSubscriptionActivity();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.setTitle("Information");
        alert11.setIcon(R.drawable.ic_launcher);
        alert11.show();
    }

    private static void StartSubscriptionActivity() {
        // Passes the cached plan details as extras. No new-task flag is set, so the stored context
        // must be an Activity for startActivity to succeed.
        Intent activity = new Intent(Const.context, PurchaseActivity.class);
        activity.putExtra("purchase_desc", mPlanDescription);
        activity.putExtra("purchase_exceded_employee_count", true);
        activity.putExtra("purchase_name", mPlanName);
        activity.putExtra("monthlyFee", mMonthlyFee);
        activity.putExtra("purchase_nextBilling", mNextBillingDate);
        activity.putExtra("purchase_freeTrialDaysLeft", mFreeTrialLeft);
        Const.context.startActivity(activity);
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
                && !target.subSequence(target.length()-3, target.length()).toString().equals("con");
    }
    public static boolean isValidEmailRegex(String target) {
        String emailreg =  "(?i)^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        return !TextUtils.isEmpty(target) && target.matches(emailreg);
    }

    /**
     * Empty input counts as valid, so an optional field may stay blank. Any other input must be an
     * email address.
     */
    public static boolean isValidEmailNotUserName(CharSequence target) {
        return TextUtils.isEmpty(target) || android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Accepts text that fully matches an email address or any of the three phone layouts.
     */
    public static boolean isValidEmailOrPhone(CharSequence target) {
        return !TextUtils.isEmpty(target) &&
                (android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches() ||
                        PHONE1.matcher(target).matches() ||
                        PHONE2.matcher(target).matches() ||
                        PHONE3.matcher(target).matches());
    }

    /**
     * Adds a content-type entry that checkSubscription's own headers lack. If a put fails, the
     * partly filled object is still returned.
     */
    public static JSONObject headers(String token, String employerId){
        JSONObject headers = null;
        try {
            headers = new JSONObject();
            headers.put("x-prisanix-authtoken", token);
            headers.put("x-prisanix-employerid", employerId);
            headers.put("Content-type", "application/json");
            headers.put("Accept", "application/json");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }
}
