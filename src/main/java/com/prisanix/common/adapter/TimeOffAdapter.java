/*
 * Lists time-off requests in a RecyclerView, one row per TimeOffEntity. For employers and
 * managers, a row shows the requesting employee's name, found by id in mEmployeeList, followed by
 * a readable request type. Other users see the type in the name slot instead. The status text is
 * coloured by its value, and the start and end dates are parsed in the request's own time zone and
 * shown as one day or as a range. Tapping a row turns the entity into JSON and passes it to the
 * hosting TimeoffFragment.
 */
package com.prisanix.common.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.CommanLibrary;
import com.prisanix.common.Employee;
import com.prisanix.common.Fragments.TimeoffFragment;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.prisanix.common.model.TimeOffEntity;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeOffAdapter extends RecyclerView.Adapter<TimeOffAdapter.TimeOffViewHolder> {

    FragmentActivity activity;
    List<TimeOffEntity> timeOffEntityList;
    List<Employee> mEmployeeList;
    Fragment timeoffFragment;
    User mUser;


    /**
     * The lists are kept by reference. timeoffFragment must be a TimeoffFragment, because the row
     * click handler casts it to that type.
     */
    public TimeOffAdapter(FragmentActivity activity, List<TimeOffEntity> timeOffEntityList, List<Employee> employeeList, User mUser, Fragment timeoffFragment) {
        this.activity = activity;
        this.timeOffEntityList = timeOffEntityList;
        this.mEmployeeList = employeeList;
        this.mUser = mUser;
        this.timeoffFragment = timeoffFragment;
    }

    @NonNull
    @Override
    public TimeOffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeOffViewHolder(LayoutInflater.from(activity).inflate(R.layout.timeoff_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeOffViewHolder holder, int position) {

        TimeOffEntity timeOffEntitylist = timeOffEntityList.get(position);
        String request_type = "";

        // A user counts as privileged if UserType is "employer" (ignoring case) or CommanLibrary
        // reports a manager; the same test decides the date format further down.
        if ((mUser.UserType.equalsIgnoreCase("employer")) || (new CommanLibrary().isUserisManager())) {
            Employee employee = null;
            // A linear search compares the entity's employee id, as a string and ignoring case,
            // with each Employee.id. The first match wins, and if nothing matches the name view is
            // hidden.
            for (int a = 0; a < mEmployeeList.size(); a++) {
                if (timeOffEntitylist.getEmployeeId().toString().equalsIgnoreCase(mEmployeeList.get(a).id)) {
                    employee = mEmployeeList.get(a);
                    break;
                }
            }

            if (employee != null) {
                holder.empName.setVisibility(View.VISIBLE);
                holder.empName.setText(employee.name);

            } else {
                holder.empName.setVisibility(View.GONE);
            }

            holder.time_off_type.setVisibility(View.VISIBLE);

            // Maps the request-type codes to display text. An unknown code leaves request_type
            // empty, so time_off_type shows just the single space added below. A null type would
            // throw, because a switch on a String dereferences it.
            switch (timeOffEntitylist.getRequestType()) {
                case "PAID_HOLIDAY":
                    request_type = "Paid Holiday";
                    break;
                case "PAID_PTO":
                    request_type = "Paid Pto";
                    break;
                case "PAID_SICK":
                    request_type = "Paid Sick";
                    break;
                case "UNPAID_TIME_OFF":
                    request_type = "Unpaid Time Off";
                    break;
            }

            holder.time_off_type.setText(request_type.concat(" "));

        } else {


            // In the employee view the type text takes the empName slot, and the separate type
            // view is hidden.
            switch (timeOffEntitylist.getRequestType()) {
                case "PAID_HOLIDAY":
                    request_type = "Paid Holiday";
                    break;
                case "PAID_PTO":
                    request_type = "Paid Pto";
                    break;
                case "PAID_SICK":
                    request_type = "Paid Sick";
                    break;
                case "UNPAID_TIME_OFF":
                    request_type = "Unpaid Time Off";
                    break;
            }

            holder.empName.setText(request_type);
            holder.time_off_type.setVisibility(View.GONE);

        }


        // DENIED or CANCELED is red, APPROVED is green, and any other status, such as "PENDING",
        // is dark gray. The colour is set only on API 23 and up, because Context.getColor(int)
        // first appears there; older devices keep the layout's colour or a recycled row's colour.
        if (timeOffEntitylist.getRequestStatus().equalsIgnoreCase("DENIED") || timeOffEntitylist.getRequestStatus().equalsIgnoreCase("CANCELED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.time_off_status.setTextColor(activity.getColor(R.color.quantum_googred));
            }
        } else if (timeOffEntitylist.getRequestStatus().equalsIgnoreCase("APPROVED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.time_off_status.setTextColor(activity.getColor(R.color.quantum_googgreen));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.time_off_status.setTextColor(activity.getColor(R.color.darkGray));
            }

        }
        // The status string is shown exactly as the entity holds it.
        holder.time_off_status.setText(timeOffEntitylist.getRequestStatus());


        try {
            // Replaces each "Z" with "+0000" so the pattern's Z field, which expects a numeric
            // offset, can parse UTC stamps; for example "...T09:00:00Z" becomes
            // "...T09:00:00+0000". The rewrite is stored back on the entity, so later binds and
            // the JSON sent on click carry the new form.
            timeOffEntitylist.setRequestStartDateIso(timeOffEntitylist.getRequestStartDateIso().replaceAll("Z", "+0000"));
            timeOffEntitylist.setRequestEndDateIso(timeOffEntitylist.getRequestEndDateIso().replaceAll("Z", "+0000"));


            // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a bad
            // zone id shifts the dates instead of failing.
            TimeZone Tz = TimeZone.getTimeZone(timeOffEntitylist.getRequestTimeZoneId());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            sdf.setTimeZone(Tz);
            Date input = sdf.parse(timeOffEntitylist.getRequestStartDateIso());
            SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
            output.setTimeZone(Tz);
            // Both dates are rendered as MM/dd/yyyy in the request's zone and compared, so two
            // times on the same calendar day there count as a one-day request.
            String stardate = output.format(input);
            Date input2 = sdf.parse(timeOffEntitylist.getRequestEndDateIso());

            if (stardate.equalsIgnoreCase(output.format(input2))) {

                // Redisplays the date with abbreviated weekday, abbreviated month and two-digit
                // day. Privileged users see it in parentheses after the employee name.
                output = new SimpleDateFormat("EE MMM dd");
                output.setTimeZone(Tz);
                stardate = output.format(input);
                if ((mUser.UserType.equalsIgnoreCase("employer")) || (new CommanLibrary().isUserisManager())) {
                    holder.time_off_date.setText("(" + stardate + ")");
                } else {
                    holder.time_off_date.setText(stardate);
                }


            } else {


                // For a multi-day request the start and end are joined with " - " in the same
                // format, and privileged users again see it in parentheses.
                output = new SimpleDateFormat("EE MMM dd");
                output.setTimeZone(Tz);
                stardate = output.format(input);
                String enddate = output.format(input2);

                if ((mUser.UserType.equalsIgnoreCase("employer")) || (new CommanLibrary().isUserisManager())) {
                    holder.time_off_date.setText("(" + stardate + " - " + enddate + ")");
                } else {
                    holder.time_off_date.setText(stardate + " - " + enddate);
                }


            }


        } catch (ParseException e) {
            // A date that fails to parse ends onBindViewHolder with an unchecked exception rather
            // than leaving the date blank.
            throw new RuntimeException(e);
        }


        // The listener is set again on every bind, so a recycled row always opens the entity now
        // bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Gson gson = new Gson();
                // The entity is serialized after the date rewrite above, so the JSON holds "+0000"
                // offsets instead of "Z".
                String json = gson.toJson(timeOffEntitylist);
                ((TimeoffFragment) timeoffFragment).goToAdd(json);

            }
        });
    }

    @Override
    public int getItemCount() {
        return timeOffEntityList.size();
    }

    public class TimeOffViewHolder extends RecyclerView.ViewHolder {
        TextView empName, time_off_type, time_off_date, time_off_status;

        public TimeOffViewHolder(@NonNull View itemView) {
            super(itemView);
            empName = itemView.findViewById(R.id.empName);
            time_off_type = itemView.findViewById(R.id.time_off_type);
            time_off_date = itemView.findViewById(R.id.time_off_date);
            time_off_status = itemView.findViewById(R.id.time_off_status);
        }
    }
}
