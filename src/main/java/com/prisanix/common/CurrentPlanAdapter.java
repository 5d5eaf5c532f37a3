/*
 * Supplies plan rows for a list, each row a map with "title" and "value" keys, and adds a manage
 * button under the last row. The button is disabled while isSubscribe is true. When pressed, it
 * opens ManageSubscriptionActivity for Google Play subscriptions and otherwise shows an
 * informational alert.
 */
package com.prisanix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanix.common.Fragments.interfaces.ManageClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentPlanAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so each new adapter replaces the list that every instance reads.
	 */
	public static ArrayList<HashMap<String, String>> data;
	/**
	 * Holds the row bound most recently in getView.
	 */
	public static HashMap<String, String> currentplan = new HashMap<String, String>();
	private static LayoutInflater inflater = null;
	public boolean isSubscribe;
	public ManageClickListener manageClickListener;

	public CurrentPlanAdapter(Activity a, ArrayList<HashMap<String, String>> d, boolean isSubscribe) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.manageClickListener = manageClickListener;
		this.isSubscribe = isSubscribe;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused when one is given; only a null convertView inflates a new one.
		if (convertView == null)
			vi = inflater.inflate(R.layout.subscription_plan_row, null);

		LinearLayout manageLayout = (LinearLayout) vi.findViewById(R.id.manage_ll);
		TextView title = (TextView) vi.findViewById(R.id.plan_line_title); // title
		TextView valueText = (TextView) vi.findViewById(R.id.plan_line_value); // Value Text

		Button manageButton = (Button) vi.findViewById(R.id.manage_tv); // Manage Button

        currentplan = data.get(position);
        title.setText(currentplan.get("title"));
        valueText.setText(currentplan.get("value"));

        // For example, with three rows only position 2 shows the manage layout. Visibility is set
        // in both branches because recycled rows keep their previous state.
        if(position == (data.size() -1)){
        	manageLayout.setVisibility(View.VISIBLE);
        }else{
        	manageLayout.setVisibility(View.GONE);
        }

        if(isSubscribe) {
        	manageButton.setEnabled(false);
        } else {
        	manageButton.setEnabled(true);
        }
        final User user = User.getInstance();
		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The provider is read at click time, not when the row is bound. Request code 100
				// returns the result to the host activity's onActivityResult.
				if(user.subscriptionProvider.equalsIgnoreCase("GOOGLE_PLAY_SUBSCRIPTION")) {
					Intent intent = new Intent(activity, ManageSubscriptionActivity.class);
					activity.startActivityForResult(intent, 100);
				} else {
					showAlert();
				}
			}
		});

		return vi;
	}

	/**
	 * A plain dialog with only an Ok button, titled with the app name, that closes when Ok is
	 * pressed.
	 */
	private void showAlert() {
	  AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	  alert.setIcon(R.drawable.ic_launcher);                                                          // icon image
	  alert.setTitle(activity.getString(R.string.app_name));  												 // Alert title
	  alert.setMessage(activity.getString(R.string.message));  //Alert body message

	  alert.setPositiveButton("Ok",
              new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, 
	                  int whichButton) {
	          dialog.dismiss();
	      }
	  });
	  alert.show();
	}



}
