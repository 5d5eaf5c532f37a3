/*
 * Binds a list of Employee objects to rows showing the name and a clocked-in or clocked-out icon
 * and label, with the current job in parentheses when one is set. The adapter keeps the caller's
 * list itself, so its count follows that list's size.
 */
package com.prisanix.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The EmployeeListAdapter controls the views for EmployeeItems in the list view
 */
public class EmployeeListAdapter extends BaseAdapter {

	private ArrayList<Employee> data;

	public EmployeeListAdapter(Activity activity, ArrayList<Employee> employees) {
		data = employees;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the Employee; callers must index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given and inflates employee_list_row only when it is null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.employee_list_row, null);
		}
		
		// Find the fields in the row
		TextView employeeName = (TextView) vi.findViewById(R.id.employee_name);
		ImageView clockInImageViewThumb = (ImageView) vi.findViewById(R.id.clockInImageView);
		TextView clockInTextView = (TextView) vi.findViewById(R.id.clockInTextView);
		
		// A position past the list's end returns the row untouched, so a recycled row keeps its
		// earlier text.
		if (position < data.size()) {
			
            Employee employee = data.get(position);
            boolean isClockedIn = employee.isClockedIn;
			employeeName.setText(employee.name);
			String currentJob = employee.currentJob;

			LinearLayout clockInPanel = (LinearLayout) vi.findViewById(R.id.clockInPanel);
			// A clocked-out employee with job Cashier shows the gray icon and "Clocked Out
			// (Cashier)"; a null or empty job drops the parentheses.
			if (!isClockedIn) {
				clockInImageViewThumb.setImageResource(R.drawable.clockedout_light_gray);
	        	
				if (!TextUtils.isEmpty(currentJob)) {
					clockInTextView.setText("Clocked Out (" + currentJob + ")");
	        	}
	        	else {
	        		clockInTextView.setText("Clocked Out");        		
	        	}
			}
			else {
				clockInImageViewThumb.setImageResource(R.drawable.clockedin_green);
				
	        	if (!TextUtils.isEmpty(currentJob)) {
	        		clockInTextView.setText("Clocked In (" + currentJob + ")");
	        	}
	        	else {
	        		clockInTextView.setText("Clocked In");        		
	        	}
				
			}
		}

		return vi;
	}

}
