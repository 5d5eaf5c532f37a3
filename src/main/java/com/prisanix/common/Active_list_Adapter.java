/*
 * Lists employees by name in a RecyclerView. A tap opens Active_detail_Activity for that row, with
 * its id, row index and the employee object as extras. The list sits in a static field, so every
 * adapter instance reads the list passed to the most recent constructor call. removeItem drops a
 * row from that list and notifies the view.
 */
package com.prisanix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Active_list_Adapter extends RecyclerView.Adapter<Active_list_Adapter.ActiveHolder> {

    Context context;

    Fragment parentFragment;
    /**
     * Static: each constructor call replaces the list seen by every instance, including adapters
     * already attached to a view.
     */
    public static List<com.prisanix.common.model8.Employee> employees;
    boolean reddotvisible;

    public Active_list_Adapter(Context context, Fragment parentFragment, List<com.prisanix.common.model8.Employee> employeeL, boolean reddotvisible) {
        this.context = context;
        Active_list_Adapter.employees = employeeL;
        this.reddotvisible = reddotvisible;
        this.parentFragment = parentFragment;
    }

    @Override
    public ActiveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activelist_view, parent, false);
        return new ActiveHolder(layout);
    }

    @Override
    public void onBindViewHolder(ActiveHolder holder, @SuppressLint("RecyclerView") int position) {
        // The listener reads the holder's current position at click time. The intent then carries
        // that index, which archiving later uses to remove the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPosition = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to a row, for example during a
                // removal, so the tap is ignored.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent iv = new Intent(context, Active_detail_Activity.class);
                // With an empty list the activity starts with no extras at all.
                if (employees.size() > 0) {
                    iv.putExtra("id", employees.get(currentPosition).getId());
                    iv.putExtra("position", currentPosition);
                    // The cast needs the Employee model to implement Parcelable; otherwise it
                    // throws ClassCastException at tap time.
                    iv.putExtra("employee", (Parcelable) employees.get(currentPosition));
                }
                context.startActivity(iv);
            }
        });
        holder.active_name.setText(employees.get(position).getEmployeeName());
    }


    @Override
    public int getItemCount() {
        return employees.size();
    }


    public class ActiveHolder extends RecyclerView.ViewHolder {

        TextView active_name;

        public ActiveHolder(final View itemView) {
            super(itemView);
            active_name = itemView.findViewById(R.id.active_name);
        }
    }

    /**
     * Returns the removed employee, or null when the index is out of range or the removal throws,
     * since the exception is swallowed. notifyItemRemoved updates only that row instead of
     * rebinding the whole list.
     */
    public com.prisanix.common.model8.Employee removeItem(int position) {
        com.prisanix.common.model8.Employee model = null;
        try {
            model = employees.get(position);
            employees.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {

        }
        return model;
    }
}
