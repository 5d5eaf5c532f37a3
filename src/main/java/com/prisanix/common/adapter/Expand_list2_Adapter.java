/*
 * Feeds an ExpandableListView from a list of ExpandListGroup objects, each of which carries its
 * own list of ExpandListChild rows. Group rows show only the group name. Child rows show a name, a
 * clock-in or clock-out icon chosen from the child's mode, and a "Break In" or "Break Out" label
 * that appears only for break entries. The count and lookup methods all read the same groups list,
 * which addItem changes in place without notifying observers.
 */
package com.prisanix.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanix.common.ExpandListChild;
import com.prisanix.common.ExpandListGroup;
import com.prisanix.common.R;
import com.prisanix.common.User;

import java.util.ArrayList;

public class Expand_list2_Adapter extends BaseExpandableListAdapter {
	private ArrayList<ExpandListGroup> groups;

	private Context context;
	User muser;

	public Expand_list2_Adapter(Context context, ArrayList<ExpandListGroup> groups, User muser) {
		this.context = context;
		this.groups = groups;
		this.muser=muser;
	}


	// Adds a child to the given group, adding the group first if it is not present
	public void addItem(ExpandListChild item, ExpandListGroup group) {
		// contains and indexOf compare through ExpandListGroup.equals, so a group equal to one
		// already held is not added again, and the child is appended to the held group instead.
		if (!groups.contains(group)) {
			groups.add(group);
		}
		int index = groups.indexOf(group);
		// The child list is appended in place and then handed back through setItems, so the group
		// ends up holding the same list with one more entry.
		ArrayList<ExpandListChild> ch = groups.get(index).getItems();
		ch.add(item);
		groups.get(index).setItems(ch);
	}

	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ExpandListChild> chList = groups.get(groupPosition)
				.getItems();
		return chList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the child's position within its group, so they are unique only inside one group.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandListChild child = (ExpandListChild) getChild(groupPosition,
				childPosition);
		// A non-null convertView is a recycled row, so every view below is set on each call to
		// overwrite whatever the previous child left behind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandlist_child_item_2,
					null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
		ImageView clock_image = (ImageView) convertView
				.findViewById(R.id.clock_image);
		ImageView imageView_more_actions=(ImageView) convertView.findViewById(R.id.imageView_more_actions);

		TextView breakInOut=(TextView)convertView.findViewById(R.id.breakInOut);

		// Any mode other than "IN" (ignoring case) gets the clock-out icon, and getMode() must be
		// non-null for toString to work.
		if (child.getMode().toString().equalsIgnoreCase("IN")) {
			clock_image.setImageResource(R.drawable.clockin);

			// The label shows only when the entry type is non-null and equals "BREAK" ignoring
			// case; otherwise it is set to GONE, which also hides a label left on a recycled row.
			if(child.getTimeEntryType()!=null && child.getTimeEntryType().equalsIgnoreCase("BREAK"))
			{
				breakInOut.setVisibility(View.VISIBLE);
				breakInOut.setText("Break In");

			}else
			{
				breakInOut.setVisibility(View.GONE);

			}


		} else {
			clock_image.setImageResource(R.drawable.clockout);

			if(child.getTimeEntryType()!=null && child.getTimeEntryType().equalsIgnoreCase("BREAK"))
			{
				breakInOut.setVisibility(View.VISIBLE);
				breakInOut.setText("Break Out");

			}else
			{
				breakInOut.setVisibility(View.GONE);

			}



		}
		tv.setText(child.getName().toString());
		// The child's tag is attached to the TextView, so code that holds only the view can read
		// it back with getTag.
		tv.setTag(child.getTag());
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<ExpandListChild> chList = groups.get(groupPosition)
				.getItems();
		return chList.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		// Group ids are simply group positions, the same scheme as getChildId.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.expandlist_group_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
		tv.setText(group.getName());
		return convertView;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

}
