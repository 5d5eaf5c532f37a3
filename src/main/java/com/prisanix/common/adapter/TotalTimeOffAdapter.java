/*
 * Shows one row per TotalTimeOffs entry with that entry's PTO, sick, holiday and unpaid totals.
 * The totals_layout row holds two alternative sections, and each bind shows exactly one of them.
 * Employers and managers, decided from mUser.UserType and CommanLibrary.isUserisManager, see
 * employer_layout with the employee's name and the bare totals. Every other user sees
 * employee_layout, with each total followed by " hrs" and no name.
 */
package com.prisanix.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.CommanLibrary;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.prisanix.common.model.TotalTimeOffs;

import java.util.ArrayList;

public class TotalTimeOffAdapter extends RecyclerView.Adapter<TotalTimeOffAdapter.TotalTimeOffViewHolder> {

    ArrayList<TotalTimeOffs> totalTimeOffs;
    FragmentActivity activity;
    User mUser;

    /**
     * The list is kept by reference, so changes to it show only after the caller notifies the
     * adapter.
     */
    public TotalTimeOffAdapter(FragmentActivity activity, ArrayList<TotalTimeOffs> totalTimeOffs, User mUser) {
        this.activity = activity;
        this.totalTimeOffs = totalTimeOffs;
        this.mUser = mUser;
    }

    @NonNull
    @Override
    public TotalTimeOffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TotalTimeOffViewHolder(LayoutInflater.from(activity).inflate(R.layout.totals_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TotalTimeOffViewHolder holder, int position) {

        TotalTimeOffs totalTimeOffslist = totalTimeOffs.get(position);


        // Both sections have their visibility set on every bind, because a recycled row may still
        // show the other role's section.
        if ((mUser.UserType.equalsIgnoreCase("employer")) || (new CommanLibrary().isUserisManager())) {
            holder.employee_layout.setVisibility(View.GONE);
            holder.employer_layout.setVisibility(View.VISIBLE);
            // Only the employer section's views are filled in this branch; the employee section's
            // views keep whatever they held before and stay hidden.
            holder.empName.setText(totalTimeOffslist.getEmpName());
            holder.pto_value.setText(totalTimeOffslist.getEmpPTOTotals());
            holder.sick_value.setText(totalTimeOffslist.getEmpSickTotals());
            holder.holiday_value.setText(totalTimeOffslist.getEmpHolidayTotals());
            holder.unpaid_value.setText(totalTimeOffslist.getEmpUnpaidTotals());

        } else {
            holder.employee_layout.setVisibility(View.VISIBLE);
            holder.employer_layout.setVisibility(View.GONE);
            // The total is joined to a literal suffix, so a PTO total of 8 shows as "8 hrs".
            holder.emp_pto_value.setText(totalTimeOffslist.getEmpPTOTotals() + " hrs");
            holder.emp_sick_value.setText(totalTimeOffslist.getEmpSickTotals() + " hrs");
            holder.emp_holiday_value.setText(totalTimeOffslist.getEmpHolidayTotals() + " hrs");
            holder.emp_unpaid_value.setText(totalTimeOffslist.getEmpUnpaidTotals() + " hrs");

        }

    }

    @Override
    public int getItemCount() {
        return totalTimeOffs.size();
    }

    /**
     * Caches the views of both sections at creation, so onBindViewHolder can switch between roles
     * without looking views up again.
     */
    public class TotalTimeOffViewHolder extends RecyclerView.ViewHolder {
        TextView empName, pto_value, sick_value, holiday_value, unpaid_value;
        LinearLayout employee_layout, employer_layout;
        TextView emp_pto_value, emp_sick_value, emp_holiday_value, emp_unpaid_value;

        public TotalTimeOffViewHolder(@NonNull View itemView) {
            super(itemView);
            empName = itemView.findViewById(R.id.empName);
            pto_value = itemView.findViewById(R.id.pto_value);
            sick_value = itemView.findViewById(R.id.sick_value);
            holiday_value = itemView.findViewById(R.id.holiday_value);
            unpaid_value = itemView.findViewById(R.id.unpaid_value);
            employee_layout = itemView.findViewById(R.id.employee_layout);
            employer_layout = itemView.findViewById(R.id.employer_layout);
            emp_pto_value = itemView.findViewById(R.id.emp_pto_value);
            emp_sick_value = itemView.findViewById(R.id.emp_sick_value);
            emp_holiday_value = itemView.findViewById(R.id.emp_holiday_value);
            emp_unpaid_value = itemView.findViewById(R.id.emp_unpaid_value);

        }

    }
}
