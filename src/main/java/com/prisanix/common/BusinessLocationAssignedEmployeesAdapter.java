/*
 * Lists the employees assigned to a business location, showing each name and a primary label only
 * for those flagged primary. The adapter works on the caller's own list, so a tap on a row's
 * remove button deletes the employee from that list, redraws the rows and then calls onRemoved,
 * which a subclass overrides to react.
 */
package com.prisanix.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Employees assigned to a business location; each row's remove button takes the employee off the
 * list it was given.
 */
public class BusinessLocationAssignedEmployeesAdapter extends RecyclerView.Adapter<BusinessLocationAssignedEmployeesAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied: removals here change the list the caller passed in.
     */
    private final List<Employee> mEmployees;

    public BusinessLocationAssignedEmployeesAdapter(Context context, List<Employee> employees) {
        mEmployees = employees;
    }

    /** Called after an employee was removed from the list. */
    protected void onRemoved(Employee employee) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assigned_employee, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Employee employee = mEmployees.get(position);
        holder.name.setText(employee.name);
        holder.primary.setVisibility(employee.isFlagedPrimary ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> {
            // Employee does not override equals, so this removes the bound object itself, not
            // another entry with the same id.
            mEmployees.remove(employee);
            notifyDataSetChanged();
            onRemoved(employee);
        });
    }

    @Override
    public int getItemCount() {
        return mEmployees.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, primary, remove;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.assigned_name);
            primary = view.findViewById(R.id.assigned_primary);
            remove = view.findViewById(R.id.assigned_remove);
        }
    }
}
