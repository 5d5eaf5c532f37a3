/*
 * Feeds an expandable list whose groups are header strings and whose children are ShiftAndTimeoff
 * rows, found in a map keyed by those same strings. For each child row, getChildView first picks
 * the start, end and location text (pending values for employers and managers, current ones for
 * everyone else, or request dates for a timeoff). It then builds a one- or two-line label whose
 * layout depends on the user type, the manager check, team_mode and employeenameshow. The employee
 * and location lists can be swapped through the setters and are read again each time a row is
 * drawn.
 */
package com.prisanix.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanix.util.Helper;

import java.util.HashMap;
import java.util.List;

public class ShiftExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Rows per group, keyed by header title; a title with no entry counts as a group with no
     * children.
     */
    private HashMap<String, List<ShiftAndTimeoff>> _listDataChild;
    private List<Employee> _listEmployee;
    /**
     * Compared with "employer" in getChildView; this or the manager check selects pending shift
     * values and the name layout.
     */
    private String _userType;
    List<ScheduleLocation> scheduleLocations;
    /**
     * When true, rows put location or OFF and the times into one label, with no employee name.
     */
    boolean team_mode;
    /**
     * When true, the employer/manager check is skipped for the label, so team_mode alone chooses
     * the layout.
     */
    boolean employeenameshow;

    public ShiftExpandableListAdapter(Context context, List<Employee> employee, String shiftFor, List<String> listDataHeader, HashMap<String, List<ShiftAndTimeoff>> listDataChild, List<Timeoff> timeoff, List<ScheduleLocation> scheduleLocations, boolean team_mode, boolean employeenameshow) {
        this._context = context;
        this._userType = shiftFor;
        this._listEmployee = employee;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
        this.scheduleLocations = scheduleLocations;
        this.team_mode = team_mode;
        this.employeenameshow = employeenameshow;
    }

    /**
     * Replaces the list searched by getEmployeeName; rows show the change when they are next
     * drawn.
     */
    public void setEmployeeList(List<Employee> employee) {
        this._listEmployee = employee;
    }

    /**
     * Replaces the list used to turn location ids into names in getChildView.
     */
    public void setScheduleLocations(List<ScheduleLocation> scheduleLocations) {
        this.scheduleLocations = scheduleLocations;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose title has no map entry reports zero children rather than failing.
        if (this._listDataChild.get(this._listDataHeader.get(groupPosition)) != null)
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Gives null only when there are no headers; otherwise the position goes straight to
        // List.get.
        return this._listDataHeader.size() > 0 ? this._listDataHeader.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.shift_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textView_shift_list_item_group_header);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public ShiftAndTimeoff getChild(int groupPosition, int childPosititon) {
        // Unlike getChildrenCount, this has no null check on the map lookup, so it relies on being
        // asked only for positions below that count.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String shiftdisplayname = "";
        String shifttime = "";
        String locationname = "";

        ShiftAndTimeoff shiftandtimeoff = getChild(groupPosition, childPosition);
        User.getInstance();
        String starttime = "";
        String endtime = "";

        // Checks and get schedule location
        if (shiftandtimeoff != null && shiftandtimeoff.isShift()) {
            // Employers and managers see the pending start, end and location, since those hold the
            // values awaiting approval; other users see the current ones.
            if (this._userType.equals("employer") || new CommanLibrary().isUserisManager()) {
                starttime = Helper.convertISO8601toRegular(shiftandtimeoff.getShift().getPendingStartDateTimeIso8601());
                endtime = Helper.convertISO8601toRegular(shiftandtimeoff.getShift().getPendingEndDateTimeIso8601());

                // The loop does not stop at a match, so if two locations share an id the later
                // one's name is used; with no match locationname stays empty.
                for (int j = 0; j < this.scheduleLocations.size(); j++) {
                    if (this.scheduleLocations.get(j).getId().equals(shiftandtimeoff.getShift().getPendingLocationId())) {
                        locationname = this.scheduleLocations.get(j).getName();
                    }
                }

            } else {
                starttime = Helper.convertISO8601toRegular(shiftandtimeoff.getShift().getStartDateTimeIso8601());
                endtime = Helper.convertISO8601toRegular(shiftandtimeoff.getShift().getEndDateTimeIso8601());
                for (int i = 0; i < this.scheduleLocations.size(); i++) {
                    if (this.scheduleLocations.get(i).getId().equals(shiftandtimeoff.getShift().getLocationId())) {
                        locationname = this.scheduleLocations.get(i).getName();
                    }
                }
            }
        }

        // Set shift name and time on each row
        if (shiftandtimeoff != null && shiftandtimeoff.isShift()) {
            // Traced for employeenameshow false: an employer or manager outside team mode gets
            // "Name\nLocation" plus a separate "start - end" line, while team mode or a
            // non-manager gets "Location\nstart - end" with no time line.
            if (!this.employeenameshow) {
                if (this._userType.equals("employer") || new CommanLibrary().isUserisManager()) {
                    if (this.team_mode) {
                        shiftdisplayname = locationname + "\n" + starttime + " - " + endtime;
                    } else {
                        shiftdisplayname = getEmployeeName(shiftandtimeoff.getShift().getEmployeeId()) +
                                "\n" + locationname;
                        shifttime = starttime + " - " + endtime;
                    }
                } else {
                    shiftdisplayname = locationname + "\n" + starttime + " - " + endtime;
                }
            } else {
                // Here the manager check is skipped, so even a plain employee sees the employee
                // name when team_mode is false.
                if (this.team_mode) {
                    shiftdisplayname = locationname + "\n" + starttime + " - " + endtime;
                } else {
                    shiftdisplayname = getEmployeeName(shiftandtimeoff.getShift().getEmployeeId()) +
                            "\n" + locationname;
                    shifttime = starttime + " - " + endtime;
                }
            }
        } else {
            // Any row not flagged as a shift is drawn as a timeoff, so its getTimeoff must be set.
            String timeoffstart = Helper.convertISO8601toRegular(shiftandtimeoff.getTimeoff().getRequestStartDateIso());
            String timeoffend = Helper.convertISO8601toRegular(shiftandtimeoff.getTimeoff().getRequestEndDateIso());
            if (!this.employeenameshow) {
                if (this._userType.equals("employer") || new CommanLibrary().isUserisManager()) {
                    if (this.team_mode) {
                        // An all-day request shows "All Day" in place of the converted start and
                        // end.
                        shiftdisplayname = "OFF" + "\n" + ((shiftandtimeoff.getTimeoff().getAllDay()) ? "All Day" : timeoffstart + " - " + timeoffend);
                    } else {
                        shiftdisplayname = getEmployeeName(shiftandtimeoff.getTimeoff().getEmployeeId()) +
                                "\n" + "OFF";
                        shifttime = (shiftandtimeoff.getTimeoff().getAllDay()) ? "All Day" : timeoffstart + " - " + timeoffend;
                    }
                } else
                    shiftdisplayname = "OFF" + "\n" + ((shiftandtimeoff.getTimeoff().getAllDay()) ? "All Day" : timeoffstart + " - " + timeoffend);
            } else {
                if (this.team_mode) {
                    shiftdisplayname = "OFF" + "\n" + ((shiftandtimeoff.getTimeoff().getAllDay()) ? "All Day" : timeoffstart + " - " + timeoffend);
                } else {
                    shiftdisplayname = getEmployeeName(shiftandtimeoff.getTimeoff().getEmployeeId()) +
                            "\n" + "OFF";
                    shifttime = (shiftandtimeoff.getTimeoff().getAllDay()) ? "All Day" : timeoffstart + " - " + timeoffend;
                }
            }
        }

        // Creates inflater view and sets shifts
        View v = convertView;

        // Reuses the recycled row view when given one, so every field below must be set on each
        // call to clear old values.
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.shift_list_item, null);
        }

        TextView displayItemName = (TextView) v.findViewById(R.id.textView_shift_list_name);
        TextView displayItemTime = (TextView) v.findViewById(R.id.textView_shift_list_item);
        ImageView imageView_next_arrow = (ImageView) v.findViewById(R.id.imageView_next);

        displayItemName.setText(shiftdisplayname);
        // A separate time line is shown only when the name line holds the employee name
        if (!TextUtils.isEmpty(shifttime)) {
            // The time line and the arrow swap places: a separate time line hides the arrow, and a
            // one-line label shows it.
            displayItemTime.setVisibility(TextView.VISIBLE);
            imageView_next_arrow.setVisibility(ImageView.INVISIBLE);
            displayItemTime.setText(shifttime);
        } else {
            displayItemTime.setVisibility(TextView.GONE);
            imageView_next_arrow.setVisibility(ImageView.VISIBLE);
        }

        return v;
    }
    /**
     * Compares each employee's string id with the decimal text of empId, so 42 matches "42" but
     * not "042". A null, empty or unmatched list yields the placeholder, and when several
     * employees match, the last one wins.
     */
    private String getEmployeeName(int empId) {
        String employeeName = "-- Name unavailable --";

        if (_listEmployee != null && _listEmployee.size() > 0) {
            for (Employee employee : this._listEmployee) {
                if (employee.id.equals(Integer.toString(empId))) {
                    employeeName = employee.name;
                }
            }
        }
        return employeeName;
    }
}
