/*
 * Static and instance helpers for a network check, a generic error alert, and role tests against
 * the shared User singleton.
 */
package com.prisanix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

public class CommanLibrary {

	User user = User.getInstance();
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False when there is no active network, or when there is one but it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * The dialog cannot be cancelled by back or an outside touch; only its Ok button closes it.
	 */
	static void openErrorAlertDialog(Context context)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setMessage(R.string.dialog_message)
           .setCancelable(false)
           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
               }
           });
        final AlertDialog alert = builder.create();

        alert.show();
    }

	public boolean isUserisManager(){
		// True when the user's authorities array holds either manager role; null authorities give
		// false.
		if(user.userAuthorities != null && (Arrays.asList(user.userAuthorities).contains("ROLE_MANAGER") ||
				Arrays.asList(user.userAuthorities).contains("ROLE_PAYROLL_MANAGER")))
			return true;
		else
			return false;
	}

	public boolean userHasPayrollPermission(){
		// && binds tighter than ||, so either the employer user type (in any case) or the payroll
		// manager role grants permission. For example, UserType "Employer" with null authorities
		// returns true.
		if(user.UserType != null && user.UserType.equalsIgnoreCase("employer") ||
				user.userAuthorities != null && Arrays.asList(user.userAuthorities).contains("ROLE_PAYROLL_MANAGER"))
			return true;
		else
			return false;
	}
}
